package com.valrinia.intelligenceschool.base;

import android.os.Bundle;

/**
 * Base for screens without the shared title bar. The subclass layout is the whole content view.
 */
public abstract class BaseContentActivity extends BaseActivity
{
    protected abstract int getLayoutId();

    protected void initView()
    {
    }

    protected void initData()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // initView runs before initData.
        initView();
        initData();
    }
}
