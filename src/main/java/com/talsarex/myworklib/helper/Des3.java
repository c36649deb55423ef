package com.talsarex.myworklib.helper;

/**
 * 3DES helper. The app only constructs it; no key or cipher call is used anywhere.
 */
public class Des3 {
}
