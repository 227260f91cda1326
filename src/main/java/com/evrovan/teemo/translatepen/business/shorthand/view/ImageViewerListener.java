/*
 * Package-private callbacks that the image adapter calls on a long press and on a tap.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

interface ImageViewerListener {

    void onMoreRequested();

    void onClick();
}
