/*
 * Title-bar base for the mall screens. It builds the same shared title layout and content area as
 * the other title-bar base, then restyles the title bar with its own back icon, title colour and
 * background colour. Its hooks run initData before initView. The back, right-text and error-layout
 * taps behave the same way.
 */
package com.valrinia.intelligenceschool.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToggleButton;

public abstract class BaseEmallBackActivity extends BaseActivity
{
    /**
     * Bound in initTitleView during onCreate. The title text here is tvTitle rather than tvCenter.
     */
    protected TextView tvLeft;
    protected TextView tvRight;
    protected TextView tvTitle;
    protected ToggleButton toggleButton;
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected LinearLayout layoutContent;
    protected EmptyLayout errorLayout;

    protected abstract int getLayoutId();

    protected void initData()
    {
    }

    protected void initView()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_title_activity);
        addContentView();
        initTitleView();
        // initData runs before initView here, which is the reverse of BaseBackActivity. Data setup
        // must not rely on anything that initView assigns.
        initData();
        initView();
    }

    private void addContentView()
    {
        ViewGroup.MarginLayoutParams contentParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout contentLayout = findView(R.id.layoutContent);
        // Inflated with a null root and added with match-parent parameters, so the subclass layout
        // fills the content area.
        contentLayout.addView(getContentView(), contentParams);
    }

    private View getContentView()
    {
        return View.inflate(this, getLayoutId(), null);
    }

    private void initTitleView()
    {
        tvLeft = findView(R.id.tvLeft);
        tvRight = findView(R.id.tvRight);
        tvTitle = findView(R.id.tvTitle);
        toggleButton = findView(R.id.toggleButton);
        ivLeft = findView(R.id.ivLeft);
        ivRight = findView(R.id.ivRight);
        layoutContent = findView(R.id.layoutContent);
        errorLayout = findView(R.id.errorLayout);

        View statusBarView = findViewById(R.id.statusBarView);

        // The restyling overwrites the shared layout's defaults after the widgets are found, so
        // these values decide how the bar looks.
        ivLeft.setImageResource(R.drawable.icon_emall_back);
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.text_black));
        View view = findViewById(R.id.rlBaseTitle);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.emall_base_title_color));

        // Below KitKat the status bar is not translucent, so the status-bar placeholder is removed
        // from the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusBarView).setVisibility(View.GONE);
        }

        ivLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRightTextClick(tvRight);
            }
        });
        errorLayout.setOnLayoutClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only error state 1 switches to type 2 and triggers a retry; taps in other states
                // do nothing.
                if (errorLayout.getErrorState() == 1) {
                    errorLayout.setErrorType(2);
                    onRequestServerFailed();
                }
            }
        });
    }

    protected void onRequestServerFailed()
    {
    }

    protected void onRightTextClick(TextView textView)
    {
    }
}
