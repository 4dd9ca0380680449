// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * The kit's context (the application's), and what the app registered with {@link RongIM}.
 */
public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    /**
     * Null until RongIM.init.
     */
    public static RongContext getInstance() {
        return instance;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return RongIM.conversationBehaviorListener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return RongIM.conversationListBehaviorListener;
    }

    public RongIM.UserInfoProvider getUserInfoProvider() {
        return RongIM.userInfoProvider;
    }

    public boolean getUserInfoCacheEnabled() {
        return RongIM.cacheUserInfo;
    }

    public RongIM.GroupInfoProvider getGroupInfoProvider() {
        return RongIM.groupInfoProvider;
    }

    public boolean getGroupInfoCacheEnabled() {
        return RongIM.cacheGroupInfo;
    }

    /**
     * The registered provider for this content class, or null.
     */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return RongIM.messageTemplates.get(type);
    }
}
