// Stand-in for RongCloud IMKit's RongUserInfoManager (not served by any registry): user info from a cache, else from the app's provider.
package io.rong.imkit.userinfo;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    /**
     * This map lives only in memory for the process. In IMKit, isCacheUserInfo makes the manager
     * keep the provider's results in a local database.
     */
    private final Map<String, UserInfo> cache = new HashMap<>();
    private UserDataProvider.UserInfoProvider provider;
    private boolean cacheProvided;

    private RongUserInfoManager() {
    }

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** Replaces the provider; with isCacheUserInfo, what it returns is cached under the returned info's id. */
    public synchronized void setUserInfoProvider(UserDataProvider.UserInfoProvider provider, boolean isCacheUserInfo) {
        this.provider = provider;
        this.cacheProvided = isCacheUserInfo;
    }

    public synchronized void refreshUserInfoCache(UserInfo info) {
        if (info != null && info.getUserId() != null) cache.put(info.getUserId(), info);
    }

    /** The cached info for userId, else the provider's answer (null without a provider or for a null id). */
    public UserInfo getUserInfo(String userId) {
        UserDataProvider.UserInfoProvider p;
        synchronized (this) {
            if (userId == null) return null;
            UserInfo cached = cache.get(userId);
            if (cached != null || provider == null) return cached;
            p = provider;
        }
        UserInfo info = p.getUserInfo(userId);
        synchronized (this) {
            if (info != null && info.getUserId() != null && cacheProvided && p == provider) cache.put(info.getUserId(), info);
        }
        return info;
    }
}
