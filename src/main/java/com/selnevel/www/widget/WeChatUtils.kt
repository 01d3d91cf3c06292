/*
 * Shares content to WeChat through the open SDK: text, an image given by file path or Bitmap, or a
 * web link. shareToWx picks a media object from the type code and the runtime type of data, and
 * builds a thumbnail when one is needed. It then hands off to share, which fills a WXMediaMessage
 * and sends a SendMessageToWX request through MyApplication.api. Callers obtain the single
 * instance from getInstance; the instance keeps no state beyond the thumbnail size.
 */
package com.selnevel.www.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.utils.BitmapUtils
import com.selnevel.www.utils.Util
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.File

class WeChatUtils private constructor() {
    /**
     * Side length in pixels of the square thumbnail made for images shared by path.
     */
    private val THUMB_SIZE = 150

    /**
     * Only TEXT, IMAGE and WEB have branches, so VOICE, VIDEO and unknown types do nothing. In
     * TEXT and IMAGE, data of the wrong type is silently skipped. In WEB, a non-String value
     * throws ClassCastException at the cast. scene is copied into the request without mapping.
     */
    fun shareToWx(type: Int, data: Any, title: String, message: String, scene: Int = 0) {
        when (type) {
            SendType.TEXT -> {        //文本
                if (data is String) {
                    val textObj = WXTextObject()
                    textObj.text = data
                    share(textObj, title, message, null, scene)
                }
            }
            SendType.IMAGE -> {        //图片
                if (data is String) {
                    val path: String = data
                    val file = File(path)
                    // A path to a missing file returns without sharing anything.
                    if (!file.exists()) {
                        return
                    }
                    val imgObj = WXImageObject()
                    imgObj.setImagePath(path)
                    val bmp = BitmapFactory.decodeFile(path)
                    // Scaled to 150x150 whatever the source aspect ratio. The full bitmap is then
                    // recycled because only the thumbnail and the path are used afterward.
                    val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
                    bmp.recycle()
                    share(imgObj, title, message, thumbBmp, scene)
                } else if (data is Bitmap) {
                    val imgObj = WXImageObject(data)
                    // The image object is built from the caller's bitmap before that bitmap is
                    // recycled, so the caller must not use it after this call.
                    val thumbBmp = Bitmap.createScaledBitmap(data, 300, 400, true)
                    data.recycle()
                    share(imgObj, title, message, thumbBmp, scene)
                }
            }
            SendType.WEB -> {        //网页
                val webObj = WXWebpageObject()
                webObj.webpageUrl = data as String
                // Web shares always use the app's share logo as their thumbnail.
                val drawable = MyApplication.application.resources.getDrawable(R.drawable.ic_share_logo)
                val bmp = BitmapUtils.drawable2Bitmap(drawable)
                share(webObj, title, message, bmp, scene)
            }
        }
    }

    private fun share(mediaObject: WXMediaMessage.IMediaObject, title: String?, description: String?, thumb: Bitmap?, scene: Int): Boolean {
        val msgObj = WXMediaMessage(mediaObject)
        // A null title or description leaves that message field unset.
        if (title != null) {
            msgObj.title = title
        }
        if (description != null) {
            msgObj.description = description
        }
        if (thumb != null) {
            msgObj.thumbData = Util.bmpToByteArray(thumb, true)
        }
        var req = SendMessageToWX.Req()
        // The current time in milliseconds serves as the transaction id that tags this request.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msgObj
        req.scene = scene
        // The send result is returned here, but shareToWx discards it.
        return MyApplication.api!!.sendReq(req)
    }

    /**
     * Maps scene 0 to chat and 1 to timeline, and falls back to chat for any other value. The
     * transaction id is prefixed with "img".
     */
    private fun initReq(msg: WXMediaMessage, scene: Int) {
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = when (scene) {
            0 -> SendMessageToWX.Req.WXSceneSession
            1 -> SendMessageToWX.Req.WXSceneTimeline
            else -> SendMessageToWX.Req.WXSceneSession
        }
        MyApplication.api!!.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // With type "img" at millis 12345 the id is "img12345"; a null type gives just "12345".
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    object SendType {
        const val TEXT = 1
        const val IMAGE = 2
        /**
         * The codes are not in declaration order: WEB is 5, while VOICE and VIDEO take 3 and 4.
         */
        const val WEB = 5
        const val VOICE = 3
        const val VIDEO = 4
    }

    companion object {

        private var instance: WeChatUtils? = null

        /**
         * 获取单例
         *
         * @return
         */
        fun getInstance(): WeChatUtils {
            // The instance is created lazily on the first call and reused after that.
            if (instance == null) {
                synchronized(this) {
                    instance = WeChatUtils()
                }
            }
            return instance!!
        }
    }

}
