// Stand-in for RongCloud IMKit's UserDataProvider (not served by any registry): the app-supplied user-info lookup.
package io.rong.imkit.userinfo;

import io.rong.imlib.model.UserInfo;

/**
 * The list of conversation types has only three here; IMKit's has more, such as CHATROOM and
 * SYSTEM.
 */
public class UserDataProvider {
    private UserDataProvider() {
    }

    public interface UserInfoProvider {
        /** The user's info, or null when unknown. */
        UserInfo getUserInfo(String userId);
    }
}
