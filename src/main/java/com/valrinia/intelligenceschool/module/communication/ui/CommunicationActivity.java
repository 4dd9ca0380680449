/*
 * Hosts a two-page pager, with the conversation list at index 0 and contacts at index 1, and two
 * tab labels kept in step with it through selectTab. initView finds the views and publishes the
 * pager in the static field. initData then builds both pages, highlights the first tab and may
 * open a chat straight away from intent extras. Tab clicks move the pager, page changes move the
 * highlight, and onDestroy lets go of the static reference.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.communication.adapter.ConversationAdapter;
import com.valrinia.intelligenceschool.module.communication.fragment.ContactsFragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校沟通主界面：第0页会话列表，第1页通讯录；带 targetId 打开时直接进入该会话
 */
public class CommunicationActivity extends BaseBackActivity implements View.OnClickListener {

    /**
     * 会话列表/通讯录的翻页控件，RongManager 关闭聊天界面时切回会话列表
     */
    public static ViewPager viewPager;

    /**
     * 本界面的翻页控件（静态字段可能已换成后打开的界面的）
     */
    private ViewPager pager;
    private TextView conversationTab;
    private TextView contactsTab;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_communication;
    }

    @Override
    protected void initView() {
        pager = (ViewPager) findView(R.id.vpCommunication);
        // Each new instance overwrites the static field in initView, so it holds the pager of the
        // latest screen to start. The private copy lets onDestroy tell whether the static field
        // still belongs to this screen.
        viewPager = pager;
        conversationTab = (TextView) findView(R.id.tvConversationTab);
        contactsTab = (TextView) findView(R.id.tvContactsTab);
        conversationTab.setOnClickListener(this);
        contactsTab.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.communication_title);
        errorLayout.setErrorType(4);

        ConversationListFragment conversationListFragment = new ConversationListFragment();
        // Rows are drawn by the app's own ConversationAdapter instead of the library default.
        conversationListFragment.setAdapter(new ConversationAdapter(this));
        // 系统会话（好友、群申请）聚合为一行，点击打开 SubConversationListActivity
        conversationListFragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true").build());
        // The list order fixes the page indices that selectTab and onClick rely on: index 0 is the
        // conversation list and index 1 is the contacts page.
        final List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(conversationListFragment);
        fragments.add(new ContactsFragment());

        // The adapter serves the two prebuilt fragments from the list, so the pager has exactly
        // two pages.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The highlight is set by hand here because the listener above runs only when the page
        // changes, not for page 0, which is already showing.
        selectTab(0);

        Intent intent = getIntent();
        // 系统会话推送：停在会话列表
        if (intent.getBooleanExtra("systemconversation", false)) {
            pager.setCurrentItem(0);
        }
        // 从用户详情、群组列表进入：打开对应会话
        String targetId = intent.getStringExtra("targetId");
        Conversation.ConversationType conversationType =
                (Conversation.ConversationType) intent.getSerializableExtra("mConversationType");
        // Both the id and the type must be present, or the screen just shows the list. A missing
        // "title" extra is passed on as null.
        if (!TextUtils.isEmpty(targetId) && conversationType != null) {
            RongIM.getInstance().startConversation(this, conversationType, targetId, intent.getStringExtra("title"));
        }
    }

    /**
     * Each position selects at most one label: 0 the conversation tab, 1 the contacts tab, and any
     * other value clears both.
     */
    private void selectTab(int position) {
        conversationTab.setSelected(position == 0);
        contactsTab.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConversationTab:
                pager.setCurrentItem(0);
                break;
            case R.id.tvContactsTab:
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field is cleared only while it still points at this screen's pager. Closing
        // an older screen therefore does not wipe the pager of a newer one that is still open.
        if (viewPager == pager) {
            viewPager = null;
        }
    }
}
