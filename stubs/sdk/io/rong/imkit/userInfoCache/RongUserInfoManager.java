// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The kit's in-memory cache of user and group info. A miss asks the app's provider, and its
 * answer is kept when the provider was registered with caching. A changed entry redraws the
 * kit's screens.
 */
public class RongUserInfoManager {
    private static RongUserInfoManager instance = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    private final Map<String, Group> groups = new HashMap<String, Group>();

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    /**
     * A process start: an empty cache.
     */
    public static void init() {
        instance = new RongUserInfoManager();
    }

    public UserInfo getUserInfo(String userId) {
        synchronized (this) {
            if (users.containsKey(userId)) {
                return users.get(userId);
            }
        }
        RongContext context = RongContext.getInstance();
        if (context == null || context.getUserInfoProvider() == null) {
            return null;
        }
        UserInfo userInfo = context.getUserInfoProvider().getUserInfo(userId);
        if (userInfo != null && context.getUserInfoCacheEnabled()) {
            setUserInfo(userInfo);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        UserInfo old;
        synchronized (this) {
            old = users.put(userInfo.getUserId(), userInfo);
        }
        if (old == null || !String.valueOf(old.getName()).equals(String.valueOf(userInfo.getName()))) {
            RongIMClient.getInstance().notifyStoreObservers();
        }
    }

    public Group getGroupInfo(String groupId) {
        synchronized (this) {
            if (groups.containsKey(groupId)) {
                return groups.get(groupId);
            }
        }
        RongContext context = RongContext.getInstance();
        if (context == null || context.getGroupInfoProvider() == null) {
            return null;
        }
        Group group = context.getGroupInfoProvider().getGroupInfo(groupId);
        if (group != null && context.getGroupInfoCacheEnabled()) {
            setGroupInfo(group);
        }
        return group;
    }

    public void setGroupInfo(Group group) {
        Group old;
        synchronized (this) {
            old = groups.put(group.getId(), group);
        }
        if (old == null || !String.valueOf(old.getName()).equals(String.valueOf(group.getName()))) {
            RongIMClient.getInstance().notifyStoreObservers();
        }
    }
}
