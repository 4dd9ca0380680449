/*
 * Provides the bottom navigation bar: four NavigationButtons, each bound to a fragment class,
 * switch fragments inside a container that the host supplies. setup must be called before any tab
 * is tapped, because it stores the FragmentManager, container id and listener that selectTab and
 * switchFragment use. setup also clears leftover fragments and selects the home tab. The study tab
 * does not swap fragments; it opens ParentStudyActivity instead. The other tabs go through
 * selectTab, which tracks the current tab in selectedButton and detaches or attaches fragments so
 * each one is created once and then reused.
 */
package com.valrinia.intelligenceschool.module.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.listener.OnNavigationListener;
import com.valrinia.intelligenceschool.module.main.ui.FriendNewsFragment;
import com.valrinia.intelligenceschool.module.main.ui.HomeFragment;
import com.valrinia.intelligenceschool.module.main.ui.MineFragment;
import com.valrinia.intelligenceschool.module.main.ui.StudyCenterFragment;
import com.valrinia.intelligenceschool.module.parentstudy.ui.ParentStudyActivity;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import java.util.List;

/**
 * 底部导航栏
 */

public class NavFragment extends LinearLayout implements View.OnClickListener {
    /**
     * 页卡内容 ，底部标签
     **/
    private NavigationButton navHome, navFriendNews, navStudy, navMine;
    /**
     * This is the context passed to setup; it is used to instantiate fragments and is separate
     * from the view's own context.
     */
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private OnNavigationListener listener;
    /**
     * The button currently selected; it is null until setup selects home. It tells switchFragment
     * which fragment to detach.
     */
    private NavigationButton selectedButton;

    public NavFragment(Context context) {
        super(context);
        init();
    }

    public NavFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        // attachToRoot is true, so the buttons are children of this layout and the returned view
        // is this layout itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nav_bottom_fragment, this, true);

        navHome = (NavigationButton) view.findViewById(R.id.nav_item_a);
        navFriendNews = (NavigationButton) view.findViewById(R.id.nav_item_b);
        navStudy = (NavigationButton) view.findViewById(R.id.nav_item_c);
        navMine = (NavigationButton) view.findViewById(R.id.nav_item_d);

        navHome.setOnClickListener(this);
        navFriendNews.setOnClickListener(this);
        navStudy.setOnClickListener(this);
        navMine.setOnClickListener(this);

        navHome.setup(R.drawable.main_home_icon_selector, R.string.main_home, HomeFragment.class);
        navFriendNews.setup(R.drawable.main_friendnews_icon_selector, R.string.main_friendnews, FriendNewsFragment.class);
        navStudy.setup(R.drawable.main_studycenter_icon_selector, R.string.main_studycenter,
                StudyCenterFragment.class);
        navMine.setup(R.drawable.main_mine_icon_selector, R.string.main_mine, MineFragment.class);

        updateFriendNewsVisibility();
    }

    /**
     * Hides the friend-news tab while the app's version code exceeds the stored
     * "version_code_key". With no stored value the default 0 is used, so version 12 hides the tab;
     * once 12 is stored, it shows.
     */
    public void updateFriendNewsVisibility() {
        Integer local_version_code = (Integer) PreferenceUtils.getValue(
                getContext(), "version_code_key", 0);
        if (DensityUtil.getVersionCode() > local_version_code.intValue()) {
            navFriendNews.setVisibility(View.GONE);
        } else {
            navFriendNews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NavigationButton newSet = (NavigationButton) v;
        // The study tab is never selected, so the previously selected tab stays highlighted after
        // the activity opens.
        if (newSet == navStudy) {
            Intent intent = new Intent(getContext(), ParentStudyActivity.class);
            getContext().startActivity(intent);
            return;
        }
        selectTab(newSet);
    }

    /**
     * 启动 模块
     *
     * @param context         Activity
     * @param fragmentManager 碎片管理的碎片
     * @param containerId     要切换的容器layout的ID
     * @param listener        导航监听器
     */
    public void setup(Context context, FragmentManager fragmentManager,
                      int containerId, OnNavigationListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;

        // Removing fragments the manager already holds stops stale instances from staying in the
        // container, because each button's fragment reference starts out null.
        removeAllFragments();
        selectTab(navHome);
    }

    /**
     * 删除所有碎片
     */
    private void removeAllFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        // With no fragments present, nothing is committed.
        if (transaction == null || fragments == null || fragments.size() == 0) {
            return;
        }
        boolean doCommit = false;
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
            doCommit = true;
        }
        if (doCommit) {
            transaction.commit();
            // Runs the removal immediately instead of leaving it queued for a later pass of the
            // main thread.
            fragmentManager.executePendingTransactions();
        }
    }

    private void selectTab(NavigationButton tab) {
        NavigationButton oldTab = null;
        if (selectedButton != null) {
            oldTab = selectedButton;
            // Tapping the current tab again changes no fragment and only notifies the listener.
            if (oldTab == tab) {
                notifyReselected(oldTab);
                return;
            } else {
                oldTab.setSelected(false);
            }
        }
        tab.setSelected(true);
        switchFragment(oldTab, tab);
        // selectedButton is updated only after switching, so switchFragment still receives the
        // previous tab as oldTab.
        selectedButton = tab;
    }

    private void notifyReselected(NavigationButton tab) {
        OnNavigationListener listener = this.listener;
        if (listener != null) {
            listener.onReselect(tab);
        }
    }

    /**
     * 转换碎片
     */
    private void switchFragment(NavigationButton oldTab, NavigationButton newTab) {
        // detach keeps a fragment in the manager but removes its view, and attach brings it back,
        // so a tab's fragment keeps its instance across switches.
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (oldTab != null) {
            if (oldTab.getFragment() != null) {
                fragmentTransaction.detach(oldTab.getFragment());
            }
        }
        if (newTab != null) {
            if (newTab.getFragment() == null) {
                // The first visit to a tab creates its fragment from the class name with no
                // arguments. It is added under the button's tag, which is that class's name.
                Fragment fragment = Fragment.instantiate(context, newTab
                        .getClx().getName(), null);
                fragmentTransaction.add(containerId, fragment,
                        newTab.getTag());
                newTab.setFragment(fragment);
            } else {
                fragmentTransaction.attach(newTab.getFragment());
            }
        }
        // commit is asynchronous, so the switch takes effect on a later pass of the main thread,
        // not on return.
        fragmentTransaction.commit();
    }

    /**
     * If home is already selected, this triggers onReselect instead of a switch.
     */
    public void reselectHome() {
        selectTab(navHome);
    }
}
