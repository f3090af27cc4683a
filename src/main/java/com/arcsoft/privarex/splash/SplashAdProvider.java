/*
 * Contract for a source that supplies splash ad data and can dismiss it.
 */
package com.arcsoft.privarex.splash;

public interface SplashAdProvider {
    SplashAdInfo getAdInfo(); // 获取广告数据

    void dismiss(); // 关闭广告
}
