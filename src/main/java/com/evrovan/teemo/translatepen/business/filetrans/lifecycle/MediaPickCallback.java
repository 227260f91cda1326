/*
 * Merges DialogVisibilityListener and AudioLoadListener so that one object serves both.
 */
package com.evrovan.teemo.translatepen.business.filetrans.lifecycle;

import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick.AudioLoadListener;

public interface MediaPickCallback extends DialogVisibilityListener, AudioLoadListener {
}
