/*
 * Lets a fragment take part in back-key handling.
 */
package com.talsarex.myworklib.helper;

public interface FragmentBackHandler {
    //fragment里返回键逻辑判断
    boolean onBackPressed();
}
