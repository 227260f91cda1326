/*
 * Declares an empty public class with no fields or methods.
 */
package com.evrovan.teemo.translatepen.manager.audiosource;

public class SystemRecordSource {
}
