/*
 * Declares a single-method callback that acts on one item of type T.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.function;

@FunctionalInterface
public interface ItemConsumer<T> {
    // 定义一个方法为给定的T做操作
    void act(T item);
}
