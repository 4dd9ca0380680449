// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM client: connection state and an in-memory message store kept per signed-in user
 * (each user's conversations and messages). A private message is stored for the sender and
 * delivered into the receiver's store; a group message into the store of every member the
 * replacement server's group has. The notifications the app's server sends (contacts, groups)
 * are fetched from that server when the user connects and when the conversation list is read.
 * Callbacks arrive on the main looper.
 * <p>
 * Besides the SDK calls, plain public methods let a caller (e.g. a test) drive what the service
 * would do: {@link #registerToken}, {@link #setConnectionStatus}, {@link #receiveMessage} and
 * {@link #receiveTypingStatus}.
 */
public class RongIMClient {

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /**
     * The SDK's ErrorCode has many more values, each with a numeric code; this stub only ever
     * reports these two.
     */
    public enum ErrorCode {
        /** Message, content, type or target missing. */
        PARAMETER_ERROR,
        /** Not connected. */
        RC_NET_CHANNEL_INVALID
    }

    public interface ConnectionStatusListener {

        /**
         * The SDK's status enum has more states, such as CONNECTING and NETWORK_UNAVAILABLE; this
         * stub only ever moves between these three.
         */
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    /** One stored message; copies of one sent message in several users' stores share a link. */
    private static class Entry {
        String owner;
        long link;
        Message message;
    }

    /** One conversation of one user. */
    private static class State {
        String owner;
        Conversation.ConversationType type;
        String targetId;
        boolean visible;
        boolean top;
        int unread;
        boolean mentioned;
        Conversation.ConversationNotificationStatus notificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
    }

    private static RongIMClient instance = new RongIMClient();
    private static final Map<String, String> tokenUsers = new HashMap<String, String>();
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener onReceiveMessageListener;
    private static TypingStatusListener typingStatusListener;

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String currentUserId;
    private String currentToken;
    private int lastMessageId;
    private long lastLink;
    private final List<Entry> entries = new ArrayList<Entry>();
    private final Map<String, State> states = new LinkedHashMap<String, State>();
    private final List<Runnable> storeObservers = new ArrayList<Runnable>();

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * A process start: an empty store, disconnected. Listeners and registered tokens stay.
     */
    public static void init() {
        instance = new RongIMClient();
    }

    /**
     * Tells the service which user a token belongs to. A token never registered stands for the
     * user whose id it is.
     */
    public static void registerToken(String token, String userId) {
        synchronized (tokenUsers) {
            tokenUsers.put(token, userId);
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static <T> void success(final ResultCallback<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    /**
     * An empty token is refused with onTokenIncorrect; any other signs in its user.
     */
    public void connect(final String token, final ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                    return;
                }
                // No server checks the token, unlike the SDK. Any non-empty token connects, so
                // onError is never called here, and onTokenIncorrect comes only for an empty
                // token.
                String userId;
                synchronized (tokenUsers) {
                    userId = tokenUsers.containsKey(token) ? tokenUsers.get(token) : token;
                }
                synchronized (RongIMClient.this) {
                    currentUserId = userId;
                    currentToken = token;
                }
                setConnectionStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                callback.onSuccess(userId);
                notifyStoreObservers();
                pull();
            }
        });
    }

    public void logout() {
        synchronized (this) {
            currentUserId = null;
            currentToken = null;
        }
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        notifyStoreObservers();
    }

    /**
     * Sets the connection status and tells the connection status listener, e.g.
     * KICKED_OFFLINE_BY_OTHER_CLIENT when the account signs in elsewhere.
     */
    public void setConnectionStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        synchronized (this) {
            status = newStatus;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(newStatus);
                }
            }
        });
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /**
     * Null until connected.
     */
    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        send(message, callback, false);
    }

    /**
     * The media stays where its URI points (nothing to upload to), so the send completes at once.
     */
    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        send(message, callback, true);
    }

    /**
     * The message is never sent anywhere. This call writes it straight into the stores of the
     * sender and the receivers, so delivery is finished before any callback runs. pushContent and
     * pushData are dropped by both public send methods, so nothing is pushed.
     */
    private void send(Message message, final IRongCallback.ISendMessageCallback callback, final boolean media) {
        final Message sent = copy(message);
        final ErrorCode error;
        JSONArray members = null;
        if (message != null && message.getConversationType() == Conversation.ConversationType.GROUP) {
            members = CloudConnection.call("/imcloud/group/members", currentToken, "groupId", message.getTargetId());
        }
        synchronized (this) {
            if (message == null || message.getContent() == null || message.getConversationType() == null
                    || TextUtils.isEmpty(message.getTargetId())) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED || currentUserId == null) {
                error = ErrorCode.RC_NET_CHANNEL_INVALID;
            } else {
                error = null;
            }
            if (error != null) {
                if (sent != null) {
                    sent.setSentStatus(Message.SentStatus.FAILED);
                }
            } else {
                sent.setMessageId(++lastMessageId);
                if (TextUtils.isEmpty(sent.getSenderUserId())) {
                    sent.setSenderUserId(currentUserId);
                }
                sent.setMessageDirection(Message.MessageDirection.SEND);
                sent.setSentStatus(Message.SentStatus.SENT);
                sent.setSentTime(System.currentTimeMillis());
                long link = ++lastLink;
                add(currentUserId, link, copy(sent));
                state(currentUserId, sent.getConversationType(), sent.getTargetId()).visible = true;
                // 单聊消息同时投递到对方的消息库
                if (sent.getConversationType() == Conversation.ConversationType.PRIVATE
                        && !sent.getTargetId().equals(currentUserId)) {
                    Message delivered = copy(sent);
                    delivered.setMessageId(++lastMessageId);
                    delivered.setMessageDirection(Message.MessageDirection.RECEIVE);
                    delivered.setTargetId(currentUserId);
                    add(sent.getTargetId(), link, delivered);
                    State other = state(sent.getTargetId(), Conversation.ConversationType.PRIVATE, currentUserId);
                    other.visible = true;
                    other.unread++;
                }
                // 群消息投递到每个群成员的消息库
                for (int i = 0; members != null && i < members.length(); i++) {
                    String member = members.optString(i);
                    if (member.equals(currentUserId)) {
                        continue;
                    }
                    Message delivered = copy(sent);
                    delivered.setMessageId(++lastMessageId);
                    delivered.setMessageDirection(Message.MessageDirection.RECEIVE);
                    add(member, link, delivered);
                    State other = state(member, Conversation.ConversationType.GROUP, sent.getTargetId());
                    other.visible = true;
                    other.unread++;
                    other.mentioned |= mentions(sent.getContent(), member);
                }
            }
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        callback.onError(sent, error);
                        return;
                    }
                    callback.onAttached(sent);
                    // A media send reports one step, at 100 percent, right after onAttached. The
                    // SDK instead reports upload progress while the upload runs.
                    if (media) {
                        ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(sent, 100);
                    }
                    callback.onSuccess(sent);
                }
            });
        }
        if (error == null) {
            notifyStoreObservers();
        }
    }

    /**
     * A message arriving for the signed-in user: stored as received and unread, then handed to
     * the receive listener. Ignored when nobody is signed in.
     */
    public void receiveMessage(Message message) {
        final Message received;
        synchronized (this) {
            if (currentUserId == null || message == null || message.getConversationType() == null
                    || TextUtils.isEmpty(message.getTargetId())) {
                return;
            }
            received = copy(message);
            received.setMessageId(++lastMessageId);
            received.setMessageDirection(Message.MessageDirection.RECEIVE);
            if (received.getSentStatus() == null) {
                received.setSentStatus(Message.SentStatus.SENT);
            }
            if (received.getSentTime() == 0) {
                received.setSentTime(System.currentTimeMillis());
            }
            add(currentUserId, ++lastLink, copy(received));
            State state = state(currentUserId, received.getConversationType(), received.getTargetId());
            state.visible = true;
            state.unread++;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (onReceiveMessageListener != null) {
                    // left is always 0 here. The SDK passes the number of messages still to come
                    // in the same batch.
                    onReceiveMessageListener.onReceived(received, 0);
                }
            }
        });
        notifyStoreObservers();
    }

    /**
     * Stores the notifications the app's server sent to the signed-in user as received messages.
     */
    private void pull() {
        JSONArray notices = CloudConnection.call("/imcloud/message/pull", currentToken, null, null);
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject notice = notices.optJSONObject(i);
            JSONObject fields = notice.optJSONObject("content");
            String objectName = notice.optString("objectName");
            MessageContent content;
            if ("RC:ContactNtf".equals(objectName)) {
                ContactNotificationMessage contact = ContactNotificationMessage.obtain(fields.optString("operation"),
                        fields.optString("sourceUserId"), fields.optString("targetUserId"), fields.optString("message"));
                contact.setExtra(fields.optString("extra", null));
                content = contact;
            } else if ("RC:InfoNtf".equals(objectName)) {
                InformationNotificationMessage information = InformationNotificationMessage.obtain(fields.optString("message"));
                information.setExtra(fields.optString("extra", null));
                content = information;
            } else {
                content = GroupNotificationMessage.obtain(fields.optString("operatorUserId"), fields.optString("operation"),
                        fields.optString("data"), fields.optString("message"));
            }
            Message message = Message.obtain(notice.optString("targetId"),
                    Conversation.ConversationType.valueOf(notice.optString("conversationType")), content);
            message.setSenderUserId(notice.optString("senderId"));
            message.setSentTime(notice.optLong("sentTime"));
            receiveMessage(message);
        }
    }

    /**
     * Whether a text mentions everyone or this user.
     */
    private static boolean mentions(MessageContent content, String userId) {
        MentionedInfo info = content.getMentionedInfo();
        return info != null && (info.getType() == MentionedInfo.MentionedType.ALL
                || info.getMentionedUserIdList() != null && info.getMentionedUserIdList().contains(userId));
    }

    /**
     * Someone typing in a conversation; a null content type means the typing stopped.
     */
    public void receiveTypingStatus(final Conversation.ConversationType type, final String targetId, String userId, String typingContentType) {
        final List<TypingStatus> typingStatusSet = new ArrayList<TypingStatus>();
        if (typingContentType != null) {
            typingStatusSet.add(new TypingStatus(userId, typingContentType, System.currentTimeMillis()));
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (typingStatusListener != null) {
                    typingStatusListener.onTypingStatusChanged(type, targetId, typingStatusSet);
                }
            }
        });
    }

    /**
     * The conversation, or null when the signed-in user has none with this target.
     */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Conversation conversation = null;
        synchronized (this) {
            State state = states.get(key(currentUserId, type, targetId));
            if (state != null && state.visible) {
                conversation = toConversation(state);
            }
        }
        success(callback, conversation);
    }

    /**
     * The signed-in user's conversations, pinned ones first, then the latest first.
     */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        pull();
        List<Conversation> list = new ArrayList<Conversation>();
        synchronized (this) {
            for (State state : states.values()) {
                if (state.visible && state.owner.equals(currentUserId)) {
                    list.add(toConversation(state));
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        success(callback, list);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus notificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
        synchronized (this) {
            State state = states.get(key(currentUserId, type, targetId));
            if (state != null) {
                notificationStatus = state.notificationStatus;
            }
        }
        success(callback, notificationStatus);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus notificationStatus,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            if (currentUserId != null) {
                state(currentUserId, type, targetId).notificationStatus = notificationStatus;
            }
        }
        success(callback, notificationStatus);
        notifyStoreObservers();
    }

    /**
     * Pinning a conversation the user does not have yet creates it.
     */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        synchronized (this) {
            if (currentUserId != null) {
                State state = state(currentUserId, type, targetId);
                state.top = isTop;
                if (isTop) {
                    state.visible = true;
                }
            }
        }
        success(callback, true);
        notifyStoreObservers();
    }

    /**
     * Deletes the conversation's messages; the conversation stays.
     */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Iterator<Entry> it = entries.iterator();
            while (it.hasNext()) {
                if (belongs(it.next(), type, targetId)) {
                    it.remove();
                }
            }
            State state = states.get(key(currentUserId, type, targetId));
            if (state != null) {
                state.unread = 0;
                state.mentioned = false;
            }
        }
        success(callback, true);
        notifyStoreObservers();
    }

    /**
     * Removes the conversation from the list; its messages stay and a new message brings it back.
     */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            State state = states.get(key(currentUserId, type, targetId));
            if (state != null) {
                state.visible = false;
                state.top = false;
                state.unread = 0;
                state.mentioned = false;
            }
        }
        success(callback, true);
        notifyStoreObservers();
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Iterator<Entry> it = entries.iterator();
            while (it.hasNext()) {
                Entry entry = it.next();
                if (entry.owner.equals(currentUserId)) {
                    for (int id : messageIds) {
                        if (entry.message.getMessageId() == id) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
        success(callback, true);
        notifyStoreObservers();
    }

    /**
     * The message becomes a recall notice, in the sender's store and wherever it was delivered.
     */
    public void recallMessage(Message message, String pushContent) {
        // pushContent is ignored. If the signed-in user's store has no message with this id, the
        // call simply returns and nothing reports it.
        synchronized (this) {
            Entry recalled = null;
            for (Entry entry : entries) {
                if (entry.owner.equals(currentUserId) && entry.message.getMessageId() == message.getMessageId()) {
                    recalled = entry;
                    break;
                }
            }
            if (recalled == null) {
                return;
            }
            RecallNotificationMessage notice = new RecallNotificationMessage(currentUserId,
                    System.currentTimeMillis(), recalled.message.getObjectName());
            for (Entry entry : entries) {
                if (entry.link == recalled.link) {
                    entry.message.setContent(notice);
                    entry.message.setObjectName("RC:RcNtf");
                }
            }
        }
        notifyStoreObservers();
    }

    /**
     * Up to count messages of the conversation older than oldestMessageId (-1: from the latest),
     * the latest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> all = messagesOf(type, targetId);
        int start = 0;
        if (oldestMessageId > 0) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getMessageId() == oldestMessageId) {
                    start = i + 1;
                }
            }
        }
        int end = (int) Math.min(all.size(), (long) start + count);
        success(callback, new ArrayList<Message>(all.subList(Math.min(start, end), end)));
    }

    /**
     * Messages of the conversation whose text (or file name) holds the keyword, sent before
     * beginTime (0: any time), the latest first, at most count (0: all).
     */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime,
                               ResultCallback<List<Message>> callback) {
        List<Message> found = new ArrayList<Message>();
        for (Message message : messagesOf(type, targetId)) {
            String text = null;
            if (message.getContent() instanceof TextMessage) {
                text = ((TextMessage) message.getContent()).getContent();
            } else if (message.getContent() instanceof FileMessage) {
                text = ((FileMessage) message.getContent()).getName();
            }
            if (text != null && text.contains(keyword) && (beginTime <= 0 || message.getSentTime() < beginTime)) {
                found.add(message);
                if (count > 0 && found.size() == count) {
                    break;
                }
            }
        }
        success(callback, found);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean changed = false;
        synchronized (this) {
            State state = states.get(key(currentUserId, type, targetId));
            if (state != null && state.unread > 0) {
                state.unread = 0;
                state.mentioned = false;
                changed = true;
            }
        }
        success(callback, true);
        if (changed) {
            notifyStoreObservers();
        }
    }

    /**
     * Run on the main looper after every change to the store or to what it shows (used by the kit's screens).
     */
    public synchronized void addStoreObserver(Runnable observer) {
        storeObservers.add(observer);
    }

    public synchronized void removeStoreObserver(Runnable observer) {
        storeObservers.remove(observer);
    }

    public void notifyStoreObservers() {
        final List<Runnable> observers;
        synchronized (this) {
            observers = new ArrayList<Runnable>(storeObservers);
        }
        for (Runnable observer : observers) {
            post(observer);
        }
    }

    private static String key(String owner, Conversation.ConversationType type, String targetId) {
        return owner + "|" + type + "|" + targetId;
    }

    private State state(String owner, Conversation.ConversationType type, String targetId) {
        String key = key(owner, type, targetId);
        State state = states.get(key);
        if (state == null) {
            state = new State();
            state.owner = owner;
            state.type = type;
            state.targetId = targetId;
            states.put(key, state);
        }
        return state;
    }

    private void add(String owner, long link, Message message) {
        Entry entry = new Entry();
        entry.owner = owner;
        entry.link = link;
        entry.message = message;
        entries.add(entry);
    }

    private boolean belongs(Entry entry, Conversation.ConversationType type, String targetId) {
        return entry.owner.equals(currentUserId) && entry.message.getConversationType() == type
                && entry.message.getTargetId().equals(targetId);
    }

    /**
     * Copies of the signed-in user's messages in a conversation, the latest first.
     */
    private synchronized List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<Message>();
        for (Entry entry : entries) {
            if (belongs(entry, type, targetId)) {
                list.add(copy(entry.message));
            }
        }
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                if (a.getSentTime() != b.getSentTime()) {
                    return Long.compare(b.getSentTime(), a.getSentTime());
                }
                return b.getMessageId() - a.getMessageId();
            }
        });
        return list;
    }

    private Conversation toConversation(State state) {
        Conversation conversation = new Conversation();
        conversation.setConversationType(state.type);
        conversation.setTargetId(state.targetId);
        conversation.setTop(state.top);
        conversation.setUnreadMessageCount(state.unread);
        // The mention flag is a boolean, so this gives 1 or 0, while the SDK's mentioned count
        // counts each unread mention. Two unread messages that both mention the user still show 1
        // here.
        conversation.setMentionedCount(state.mentioned ? 1 : 0);
        conversation.setNotificationStatus(state.notificationStatus);
        List<Message> messages = messagesOf(state.type, state.targetId);
        if (!messages.isEmpty()) {
            Message latest = messages.get(0);
            conversation.setLatestMessageId(latest.getMessageId());
            conversation.setLatestMessage(latest.getContent());
            conversation.setObjectName(latest.getObjectName());
            conversation.setSenderUserId(latest.getSenderUserId());
            conversation.setSentTime(latest.getSentTime());
        }
        return conversation;
    }

    private static Message copy(Message message) {
        if (message == null) {
            return null;
        }
        Message copy = new Message();
        copy.setConversationType(message.getConversationType());
        copy.setTargetId(message.getTargetId());
        copy.setMessageId(message.getMessageId());
        copy.setMessageDirection(message.getMessageDirection());
        copy.setSenderUserId(message.getSenderUserId());
        copy.setSentStatus(message.getSentStatus());
        copy.setSentTime(message.getSentTime());
        copy.setContent(message.getContent());
        copy.setObjectName(message.getObjectName());
        return copy;
    }
}
