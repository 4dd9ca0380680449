// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The kit's in-memory cache of user and group info. A miss asks the app's provider, and its
 * answer is kept when the provider was registered with caching.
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

    public synchronized void setUserInfo(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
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

    public synchronized void setGroupInfo(Group group) {
        groups.put(group.getId(), group);
    }
}
