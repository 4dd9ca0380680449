/*
 * Single callback a host implements to learn which bottom-bar button was tapped again.
 */
package com.valrinia.intelligenceschool.listener;

import com.valrinia.intelligenceschool.module.main.NavigationButton;

/**
 * 底部导航栏回调：再次点击已选中的选项卡时通知宿主
 */
public interface OnNavigationListener {

    /**
     * Receives the button that was already selected when it was tapped.
     */
    void onReselect(NavigationButton navigationButton);
}
