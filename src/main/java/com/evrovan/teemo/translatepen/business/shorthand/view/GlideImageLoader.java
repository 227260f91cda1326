/*
 * Declares an empty public class with no fields or methods.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

public class GlideImageLoader {
}
