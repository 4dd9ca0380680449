/*
 * Searches the messages of one conversation for a keyword and lists the hits with sender, time and
 * text. The first keyword and its results may arrive ready-made in the intent. After that, each
 * edit of the search box starts a new RongIMClient search. currentKeyword marks the newest query,
 * so late replies for older text are dropped. MessageAdapter reads the outer messages field
 * directly, so each step replaces that list and then calls notifyDataSetChanged.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.module.communication.message.EleedaSearchConversationResult;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 查找聊天记录：在一个会话的消息中按关键字搜索（searchConversationResult 指定会话，
 * filterString / filterMessages 为初始关键字和结果）
 */
public class SearchChattingDetailActivity extends BaseBackActivity {

    private EditText searchEdit;
    private TextView emptyView;
    private ListView messageListView;
    private Conversation conversation;
    /**
     * This list is never null: it starts empty and is only replaced by non-null lists.
     */
    private List<Message> messages = new ArrayList<Message>();
    private MessageAdapter adapter;
    /**
     * 最近一次搜索的关键字，旧的搜索结果晚到时丢弃
     */
    private String currentKeyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_chatting_detail;
    }

    @Override
    protected void initView() {
        searchEdit = (EditText) findView(R.id.etSearch);
        emptyView = (TextView) findView(R.id.tvEmpty);
        messageListView = (ListView) findView(R.id.lvMessages);
    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);
        // This extra is required. Its conversation supplies the type and target id for every
        // search, and its title goes in the header.
        EleedaSearchConversationResult searchResult = getIntent().getParcelableExtra("searchConversationResult");
        conversation = searchResult.getConversation();
        tvCenter.setText(searchResult.getTitle());

        adapter = new MessageAdapter(this);
        messageListView.setAdapter(adapter);

        currentKeyword = getIntent().getStringExtra("filterString");
        ArrayList<Message> filterMessages = getIntent().getParcelableArrayListExtra("filterMessages");
        // Without supplied results, the list starts empty.
        if (filterMessages != null) {
            messages = filterMessages;
        }
        // The box is filled before the text watcher is attached, so restoring the keyword does not
        // start a second search for results that were already supplied. The empty notice is only
        // decided when a keyword came in.
        if (!TextUtils.isEmpty(currentKeyword)) {
            searchEdit.setText(currentKeyword);
            // Places the cursor after the restored text.
            searchEdit.setSelection(currentKeyword.length());
            emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        }
        adapter.notifyDataSetChanged();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so "  abc " searches for "abc", and a box holding only
                // spaces counts as empty.
                search(s.toString().trim());
            }
        });
    }

    /**
     * Records the keyword before querying, so the callbacks can check whether they still answer
     * the latest text.
     */
    private void search(final String keyword) {
        currentKeyword = keyword;
        // An empty keyword clears the list and hides the empty notice without sending a query.
        if (TextUtils.isEmpty(keyword)) {
            messages = new ArrayList<Message>();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            return;
        }
        RongIMClient.getInstance().searchMessages(conversation.getConversationType(), conversation.getTargetId(),
                keyword, 0, 0, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> result) {
                        // Example: typing "ab" and then "abc" sends two searches. If the reply for
                        // "ab" arrives last, currentKeyword is already "abc", so that reply is
                        // ignored and the list never shows hits for old text.
                        if (!keyword.equals(currentKeyword)) {
                            return;
                        }
                        // A null result counts as no hits and shows the empty notice.
                        messages = result == null ? new ArrayList<Message>() : result;
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (!keyword.equals(currentKeyword)) {
                            return;
                        }
                        // On failure the list is cleared and a toast is shown instead of the empty
                        // notice.
                        messages = new ArrayList<Message>();
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        Toast.makeText(SearchChattingDetailActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Binds one row per entry of the outer messages list, looking up the sender's name and
     * portrait on each bind.
     */
    private class MessageAdapter extends BaseAdapter {

        private Context context;
        /**
         * Turns sentTime, in epoch milliseconds, into a year-month-day and 24-hour minute string
         * in the device's default time zone.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        MessageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and every view is set on each call, so a reused row keeps nothing
            // from its previous message.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.communication_search_message_item, parent, false);
            }
            SelectableRoundedImageView portraitView = (SelectableRoundedImageView) convertView.findViewById(R.id.ivPortrait);
            TextView nameView = (TextView) convertView.findViewById(R.id.tvName);
            TextView timeView = (TextView) convertView.findViewById(R.id.tvTime);
            TextView contentView = (TextView) convertView.findViewById(R.id.tvContent);

            Message message = messages.get(position);
            String senderId = message.getSenderUserId();
            // 发送者：好友的备注名，其次融云缓存的用户名，都没有时显示编号
            String name = senderId;
            String portraitUrl = null;
            // Sender lookup follows the same order as the name: the raw id, then the cached Rong
            // user, then a friend record, which overwrites both.
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(senderId);
            if (userInfo != null) {
                name = userInfo.getName();
                portraitUrl = AppDataManager.getInstance().getPortraitUri(userInfo);
            }
            Friend friend = AppDataManager.getInstance().getFriendByUserId(senderId);
            if (friend != null) {
                name = friend.isExitsDisplayName() ? friend.getDisplayName() : friend.getName();
                portraitUrl = AppDataManager.getInstance().getPortraitUri(friend);
            }
            nameView.setText(name);
            timeView.setText(format.format(new Date(message.getSentTime())));
            // Only text and file messages show content: the message text or the file name. Any
            // other content type shows a blank line.
            if (message.getContent() instanceof TextMessage) {
                contentView.setText(((TextMessage) message.getContent()).getContent());
            } else if (message.getContent() instanceof FileMessage) {
                contentView.setText(((FileMessage) message.getContent()).getName());
            } else {
                contentView.setText("");
            }
            Glide.with(context)
                    .load(portraitUrl)
                    .placeholder(R.drawable.communication_default_avater)
                    .error(R.drawable.communication_default_avater)
                    .dontAnimate()
                    .into(portraitView);
            return convertView;
        }
    }
}
