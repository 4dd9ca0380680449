/*
 * Holds one process-wide ContextInitializer, created lazily by getInstance, and keeps the context
 * passed to init. Each init call replaces the previous context.
 */
package com.valrinia.intelligenceschool.common;

import android.content.Context;

/**
 * 全局context持有者，单例
 */
public class ContextInitializer {

    private static ContextInitializer instance;

    private Context context;

    private ContextInitializer() {
    }

    public static ContextInitializer getInstance() {
        if (instance == null) {
            instance = new ContextInitializer();
        }
        return instance;
    }

    /**
     * 初始化context
     * @param context
     */
    public void init(Context context) {
        this.context = context;
    }
}
