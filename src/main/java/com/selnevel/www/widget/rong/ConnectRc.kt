/*
 * Wraps the RongIM client for logging in and opening chats. connect hands the token to RongIM. On
 * success it saves the returned user id through GlobalParam, registers a user-info provider for
 * the logged-in user, and pushes the same profile into the cache. startChat swaps in a provider
 * for the chat target and then opens a group conversation. startChatGroup opens the same kind of
 * conversation but stops first on a null or empty target id. Each setUserInfoProvider call
 * replaces the previous provider, so calling startChat after connect drops the self-profile
 * provider.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.util.NetURL
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.CustomToast

import io.rong.imkit.RongIM
import io.rong.imkit.userinfo.RongUserInfoManager
import io.rong.imkit.userinfo.UserDataProvider
import io.rong.imkit.utils.RouteUtils
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo

object ConnectRc {
    fun connect(token: String?, userBean: LoginBean) {
        RongIM.connect(
            token, object : RongIMClient.ConnectCallback() {
                // Runs once the server accepts the token. userid is this session's IM id and is
                // stored so later code can read it from GlobalParam.
                override fun onSuccess(userid: String) {
                    GlobalParam.saveTargetId(userid)
                    Log.i("ConnectRc", "" + userid.toString())
                    if (userBean != null) {
                        // Lookups for the logged-in user return their own profile; other ids
                        // return null.
                        RongUserInfoManager.getInstance().setUserInfoProvider(object : UserDataProvider.UserInfoProvider{
                            // The display name is the srcUser name with a role label in front:
                            // type 2 gets the assistant label, and every other type gets the
                            // doctor label.
                            override fun getUserInfo(userId: String?): UserInfo? {
                                if (userId != userBean.ryUserId) return null
                                return UserInfo(
                                    userBean.ryUserId,
                                    if (userBean.srcUser.type != 2) "医生-" + userBean.srcUser.name else "医助-" + userBean.srcUser.name,
                                    Uri.parse(
                                        if (userBean.srcUser.headImgUrl != null) {
                                            // Avatar rule: an absolute http or https URL is used
                                            // as is. A relative path such as /upload/a.png becomes
                                            // NetURL.API_HOST followed by /upload/a.png. A null
                                            // path uses a fixed default image.
                                            if (userBean.srcUser.headImgUrl.startsWith("http://") || userBean.srcUser.headImgUrl.startsWith("https://")) {
                                                userBean.srcUser.headImgUrl
                                            } else {
                                                NetURL.API_HOST + userBean.srcUser.headImgUrl
                                            }
                                        } else "https://static.example/upload/doctor/big/2021/08/09/b79f9c8e03254c4c80a0fc88316788cd.png"
                                    )
                                )
                            }
                        },true)
                        //刷新用户信息缓存
                        RongUserInfoManager.getInstance().refreshUserInfoCache(
                            UserInfo(
                                userBean.ryUserId,
                            if (userBean.srcUser.type != 2) "医生-" + userBean.srcUser.name else "医助-" + userBean.srcUser.name,
                            Uri.parse(
                                if (userBean.srcUser.headImgUrl != null) {
                                    // Same name and avatar rules as the provider above, so cached
                                    // and looked-up profiles agree. A change to one block must be
                                    // copied into the other.
                                    if (userBean.srcUser.headImgUrl.startsWith("http://") || userBean.srcUser.headImgUrl.startsWith("https://")) {
                                        userBean.srcUser.headImgUrl
                                    } else {
                                        NetURL.API_HOST + userBean.srcUser.headImgUrl
                                    }
                                } else "https://static.example/upload/doctor/big/2021/08/09/b79f9c8e03254c4c80a0fc88316788cd.png"
                            )
                        ))
                    }
                }

                // Failures are only logged. Nothing here retries or informs the caller or the
                // user.
                override fun onError(errorCode: RongIMClient.ConnectionErrorCode?) {
                    Log.i("ConnectRc", "" + errorCode)
                }

                override fun onDatabaseOpened(code: RongIMClient.DatabaseOpenStatus?) {

                }
            })
    }

    /**
     * targetId is both the id the new provider answers for and the conversation that gets opened.
     * title and url become that id's display name and avatar.
     */
    fun startChat(
        context: Context?,
        targetId: String?,
        title: String?,
        url: String?,
        bundle: Bundle? = null
    ) {
        // Replaces any earlier provider, including the one set in connect, so a lookup of this
        // targetId answers with this title and url and other ids return null.
        RongUserInfoManager.getInstance().setUserInfoProvider(object : UserDataProvider.UserInfoProvider {
            override fun getUserInfo(userId: String): UserInfo? {
                NLog.e("targetId:   ",userId)
                if (userId != targetId) return null
                return UserInfo(targetId, title, Uri.parse(url))

            }
        },true )

        // The provider is set before routing, so lookups made while the conversation screen loads
        // can already resolve the target.
        RouteUtils.routeToConversationActivity(
            context,
            Conversation.ConversationType.GROUP,
            targetId,
            bundle
        )
    }

    /**
     * Unlike startChat, this leaves whatever user-info provider is currently registered in place.
     */
    fun startChatGroup(
        context: Context?,
        targetId: String?,
        title: String?,
        url: String?,
        bundle: Bundle? = null
    ) {
        // A null or empty id shows a toast asking the user to contact support and returns without
        // opening any conversation.
        if (targetId.isNullOrEmpty()) {
            CustomToast(context,"暂时无法接诊，请联系客服人员！").show()
            return
        }
        RouteUtils.routeToConversationActivity(
            context,
            Conversation.ConversationType.GROUP,
            targetId,
            bundle
        )
    }
}
