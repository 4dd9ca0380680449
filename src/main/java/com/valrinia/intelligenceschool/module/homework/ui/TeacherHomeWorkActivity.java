/*
 * Builds a teacher's homework screen with two tabs, one for homework the teacher has sent and one
 * for notices the teacher has received. A toolbar icon opens the homework editor in publish mode.
 * The tabs come from a fragment pager adapter, and the received tab gets a custom view carrying an
 * unread dot. The dot is exposed as a public field so a fragment can change it too, and a count
 * request here shows or hides it once.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.module.homework.adapter.HomeWorkViewPagerAdapter;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.module.homework.ui.fragment.TeacherReceivedFragment;
import com.valrinia.intelligenceschool.module.homework.ui.fragment.TeacherSendFragment;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师的作业通知：“学生作业”为自己发布的作业，“我的通知”为收到的通知，未读时标签上显示红点
 */
public class TeacherHomeWorkActivity extends BaseBackActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * “我的通知”标签上的未读红点，TeacherReceivedFragment 也会更新它
     */
    public View unreadView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_homework;
    }

    @Override
    protected void initView() {
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.homework_notice);
        errorLayout.setErrorType(4);
        //发布作业
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.friendnews_edit);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherHomeWorkActivity.this, EditHomeWorkActivity.class);
                // The type extra tells the editor to open in publish mode.
                intent.putExtra("type_homework", EditHomeWorkActivity.TYPE_PUBLISH);
                startActivity(intent);
            }
        });

        // The fragment order matches the adapter's titles: sent homework, then received notices.
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new TeacherSendFragment());
        fragments.add(new TeacherReceivedFragment());
        viewPager.setAdapter(new HomeWorkViewPagerAdapter(getSupportFragmentManager(), fragments));
        // Tabs are created from the adapter here, so getTabAt(1) below only works after this call.
        tabLayout.setupWithViewPager(viewPager);

        // The received tab gets a custom view holding the title and the red dot.
        TabLayout.Tab receivedTab = tabLayout.getTabAt(1);
        // The custom layout must contain a view with id ivUnread, or the lookup below returns
        // null.
        receivedTab.setCustomView(R.layout.teacher_homework_received_tab);
        unreadView = receivedTab.getCustomView().findViewById(R.id.ivUnread);

        // Called after unreadView is set, since the success callback writes to it.
        loadUnreadCount();
    }

    /**
     * 获取未读通知数量，显示或隐藏红点
     */
    private void loadUnreadCount() {
        // Without an initialized session no request is made and the dot keeps its layout default.
        if (UserSession.getInstance().isInitialized()) {
            new HomeWorkApi().getUnreadCount(new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The count arrives as a string and is parsed; a non-numeric value throws
                    // NumberFormatException. "0" hides the dot while keeping its space; "3" shows
                    // it.
                    int unread = Integer.parseInt(((StringResponse) data).data);
                    unreadView.setVisibility(unread == 0 ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void onError(Integer code, String msg) {
                }
            });
        }
    }
}
