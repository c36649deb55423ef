/*
 * Throttles clicks through the shared App.clickTime: a click is accepted, and its time stored,
 * only when more than timeout milliseconds passed since the last accepted one.
 */
package com.mivador.kz.helper;

import com.mivador.kz.App;

/**
 * 通用类
 */
public class AppHelper {
    /**
     * 按钮防止快速点击
     *
     * @param timeout 间隔（毫秒）
     * @return 距上次点击未超过间隔时返回 true
     */
    public static boolean clickInterval(int timeout) {
        boolean beLessThan = false;
        if (Math.abs(System.currentTimeMillis() - App.clickTime) > timeout) {
            App.clickTime = System.currentTimeMillis();
        } else
            beLessThan = true;
        return beLessThan;
    }
}
