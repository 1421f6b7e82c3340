/*
 * A final class with a private constructor: no other class can create or extend it.
 */
package com.velnelia.zypangolinAd;

/**
 * 模块内对 ZypangolinAdDelegate 静态成员(广告集合、回调、工具方法)的简写
 */
final class T extends ZypangolinAdDelegate {

    private T() {
    }
}
