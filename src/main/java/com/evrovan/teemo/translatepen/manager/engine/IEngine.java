/*
 * Declares engine operations to init, start, stop, take short sample buffers and release.
 */
package com.evrovan.teemo.translatepen.manager.engine;

public interface IEngine {

    void init();

    void start();

    void stop();

    void buffer(short[] shorts);

    void release();
}
