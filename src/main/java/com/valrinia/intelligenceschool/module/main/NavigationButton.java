/*
 * Represents one tab of the bottom bar and inflates its icon, title and dot views. setup binds the
 * tab to a fragment class and derives its tag. The navigation bar stores the fragment it creates
 * here through setFragment and reuses it on later visits.
 */
package com.valrinia.intelligenceschool.module.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 * 选项卡按钮组件
 */
public class NavigationButton extends FrameLayout {
    private ImageView icon;
    private TextView title;
    private Class<?> fragmentClass;
    private Fragment fragment = null;
    private String tag;

    private View dot;

    public NavigationButton(Context context) {
        super(context);
        initView();
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NavigationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.nav_bottom_item, this, true);

        icon = (ImageView) findViewById(R.id.nav_iv_icon);
        title = (TextView) findViewById(R.id.nav_tv_title);
        dot = findViewById(R.id.nav_tv_dot);
    }

    /**
     * The selected state is passed on to the icon and title so their selector resources change
     * along with the tab.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setSelected(selected);
        title.setSelected(selected);
    }

    /**
     * This must run before getClx or getTag is used, because both return values set only here.
     */
    public void setup(int iconId, int titleId, Class<?> clx) {

        icon.setImageResource(iconId);
        title.setText(titleId);
        fragmentClass = clx;
        // The tag is the fully qualified class name, for example
        // com.valrinia.intelligenceschool.module.main.ui.HomeFragment for the home tab.
        tag = fragmentClass.getName();
    }

    public Class<?> getClx() {
        return fragmentClass;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This override replaces View.getTag, returning the fragment tag string instead of any object
     * set through setTag.
     */
    @Override
    public String getTag() {
        return tag;
    }

}
