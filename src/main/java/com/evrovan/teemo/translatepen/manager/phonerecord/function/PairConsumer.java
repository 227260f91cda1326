package com.evrovan.teemo.translatepen.manager.phonerecord.function;

/**
 * 函数式接口，只定义一个抽象方法，接收两个参数
 */
@FunctionalInterface
public interface PairConsumer<T,V> {
    // 定义一个方法为给定的T和V做操作
    void act(T left, V right);
}
