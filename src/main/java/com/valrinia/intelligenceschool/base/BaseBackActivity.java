/*
 * Base for screens with a title bar. onCreate sets the shared title layout, inflates the subclass
 * layout into the content area, binds the title widgets and then calls initView followed by
 * initData. The back icon finishes the screen. Taps on the right-hand text go to onRightTextClick,
 * and a tap on the error layout in its retry state goes to onRequestServerFailed.
 */
package com.valrinia.intelligenceschool.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToggleButton;

public abstract class BaseBackActivity extends BaseActivity
{
    /**
     * Bound in initTitleView during onCreate and null before that.
     */
    protected TextView tvLeft;
    protected TextView tvRight;
    protected TextView tvCenter;
    protected ToggleButton toggleButton;
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected LinearLayout layoutContent;
    protected EmptyLayout errorLayout;

    /**
     * This layout is inflated into the content area below the title bar; it does not replace the
     * whole window content.
     */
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

        setContentView(R.layout.base_title_activity);
        addContentView();
        initTitleView();

        // The hooks run after the title widgets are bound, so subclasses can use tvCenter,
        // errorLayout and the other fields inside them.
        initView();
        initData();
    }

    private void addContentView()
    {
        ViewGroup.MarginLayoutParams contentParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout contentLayout = findView(R.id.layoutContent);
        // Inflating with a null root drops the layout's own root parameters, so the match-parent
        // parameters here make it fill the content area.
        contentLayout.addView(getContentView(), contentParams);
    }

    /**
     * Adds a custom view to the title bar's content slot with match-parent size. Call it only
     * after onCreate has set the title layout.
     */
    protected void setTitleContentView(View view)
    {
        ViewGroup.MarginLayoutParams contentParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout llyTitleContent = findView(R.id.llyTitleContentView);
        llyTitleContent.addView(view, contentParams);
    }

    private View getContentView()
    {
        return View.inflate(this, getLayoutId(), null);
    }

    private void initTitleView()
    {
        tvLeft = findView(R.id.tvLeft);
        tvRight = findView(R.id.tvRight);
        tvCenter = findView(R.id.tvTitle);
        toggleButton = findView(R.id.toggleButton);
        ivLeft = findView(R.id.ivLeft);
        ivRight = findView(R.id.ivRight);
        layoutContent = findView(R.id.layoutContent);
        errorLayout = findView(R.id.errorLayout);

        // Below KitKat, BaseActivity leaves the status bar opaque, so the placeholder under it is
        // hidden to avoid an empty gap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View statusBarView = findViewById(R.id.statusBarView);
            statusBarView.setVisibility(View.GONE);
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
                // Only error state 1 reacts to a tap. It switches the layout to type 2 and then
                // asks the subclass to retry the request; taps in other states are ignored.
                if (errorLayout.getErrorState() == 1) {
                    errorLayout.setErrorType(2);
                    onRequestServerFailed();
                }
            }
        });
    }

    /**
     * A screen's title (setTitle) is shown in the title bar.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        // Also writes the title into tvCenter, so it must be called after onCreate has bound that
        // field.
        super.setTitle(title);
        tvCenter.setText(title);
    }

    protected void setCenterText(int resId)
    {
        tvCenter.setText(resId);
    }

    protected void setCenterText(String str)
    {

    }

    //右边文字被点击时调用
    protected void onRightTextClick(TextView view)
    {
    }

    //点击错误页面重试时调用
    protected void onRequestServerFailed()
    {
    }
}
