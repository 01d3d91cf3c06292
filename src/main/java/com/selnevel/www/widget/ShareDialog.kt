/*
 * Shows a full-width sharing sheet at the bottom of the screen, with the share targets laid out in
 * a grid. Callers set the payload through the setters before a target is tapped. A tap dismisses
 * the sheet and, for the two WeChatUtils targets, passes the stored payload to shareToWx. It then
 * tells the optional ShareDialogOnClickListener which share type was tapped. The item list is
 * fixed at construction: either the caller's list or the companion's default list.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.base.bean.ShareItemInfo

class ShareDialog : Dialog {


    private val mContentView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_choose_friend, null)
    }
    private var mTitle: String? = null
    private var shareTitle = ""
    /**
     * Typed Any and passed unchanged to shareToWx, together with shareType.
     */
    private var shareText: Any = ""
    private var shareDescription = ""
    private var shareType = 1
    private var mShareItemList: List<ShareItemInfo>
    constructor(context: Context, title: String, shareItems: List<ShareItemInfo>) : super(
        context,
        R.style.DhDialogStyle
    ) {
        setContentView(mContentView)
        window!!.let {
            it.setGravity(Gravity.BOTTOM)
            val attributes = it.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.y = 0
            it.attributes = attributes
        }
        mContentView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        this.mShareItemList = shareItems
        this.mTitle = title
        // initData reads mShareItemList and mTitle, so it must run after both are assigned.
        initData()
    }

    constructor(context: Context, title: String) : this(context, title, getBaseShareItemList())

    fun setIconTitle(shareTitle: String): Dialog {
        return this
    }

    /**
     * Each setter returns the dialog typed as Dialog, so show() can follow it, but another
     * ShareDialog setter cannot follow without a cast.
     */
    fun setSendType(type: Int): Dialog {
        this.shareType = type
        return this
    }
    fun setShareTitle(title: String): Dialog {
        this.shareTitle = title
        return this
    }

    fun setShareDescription(description:String):Dialog {
        this.shareDescription = description
        return this
    }

    fun setShareContent(content: Any): Dialog {
        shareText = content
        return this
    }

    private var mShareDialogOnClickListener: ShareDialogOnClickListener? = null

    fun setShareDialogOnClickListener(shareClickListener: ShareDialogOnClickListener): Dialog {
        mShareDialogOnClickListener = shareClickListener
        return this
    }

    fun initData() {
        val title = mContentView.findViewById<TextView>(R.id.tv_title)
        title.text = if (mTitle == null) "" else mTitle
        mContentView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            GridLayoutManager(context, if (mShareItemList.size <= 5) mShareItemList.size else 5)
        mContentView.findViewById<RecyclerView>(R.id.recycler_view).adapter =
            ShareItemAdapter { info ->
                dismiss()
                // Only SHARE_WECHAT and SHARE_MOMENT start a share, and each passes its own code
                // as the last argument. Other types do nothing here, but every tapped type still
                // reaches the listener below.
                when (info.shareType) {
                    SHARE_WECHAT -> {
                        WeChatUtils.getInstance().shareToWx(shareType, shareText, shareTitle, shareDescription,SHARE_WECHAT)
                    }
                    SHARE_MOMENT -> {
                        WeChatUtils.getInstance().shareToWx(shareType, shareText, shareTitle, shareDescription,SHARE_MOMENT)
                    }
                    else -> {

                    }
                }
                mShareDialogOnClickListener?.onShareItemClick(info.shareType)
            }
    }

    /**
     * An inner class, so it reads the outer dialog's mShareItemList and context directly and calls
     * the callback with the item that was tapped.
     */
    inner class ShareItemAdapter(val callback: (ShareItemInfo) -> Unit) :
        RecyclerView.Adapter<ShareItemAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return mShareItemList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_share, parent, false)
            )
        }

        val data =
            "https://image.baidu.com/search/detail?ct=503316480&z=0&ipn=d&word=%E4%BA%8C%E7%99%BE%E4%BA%94%E5%9B%BE%E7%89%87&hs=2&pn=0&spn=0&di=67210&pi=0&rn=1&tn=baiduimagedetail&is=0%2C0&ie=utf-8&oe=utf-8&cl=2&lm=-1&cs=1933529048%2C2731381790&os=490172050%2C3523475439&simid=3537436621%2C304041927&adpicid=0&lpn=0&ln=30&fr=ala&fm=&sme=&cg=&bdtype=0&oriquery=%E4%BA%8C%E7%99%BE%E4%BA%94%E5%9B%BE%E7%89%87&objurl=http%3A%2F%2Fimg.jpjww.com%2Fimg%2Fe1e583c8b2cbc029.jpg&fromurl=ippr_z2C%24qAzdH3FAzdH3Frtv_z%26e3B3r3oo_z%26e3Bv54AzdH3FpAzdH3Fr2m1sjq23jb1q2wj3u52ljajq26jyj52x1z1g2m1z1_z%26e3Bip4s&gsm=1&islist=&querylist="


        /**
         * Appends the current time in milliseconds to the type, or returns the time alone when the
         * type is null. For example, "img" at 1000 ms gives "img1000".
         */
        private fun buildTransaction(type: String?): String {
            return if (type == null) System.currentTimeMillis()
                .toString() else type + System.currentTimeMillis()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val info = mShareItemList[position]
            holder.itemView.findViewById<ImageView>(R.id.iv_share_icon)
                .setImageResource(info.shareRes)
            holder.itemView.findViewById<TextView>(R.id.iv_share_title).text =
                info.shareTitle
            // A new listener is set on each bind, so a recycled row reports the item it is
            // currently showing.
            holder.itemView.setOnClickListener {
                callback(info)
            }
        }

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }


    interface ShareDialogOnClickListener {
        fun onShareItemClick(shareType: Int)
    }

    companion object {
        /**
         * Share-type codes compared against ShareItemInfo.shareType. Only the first two appear in
         * the default list and in initData's branches.
         */
        const val SHARE_WECHAT = 0 //微信
        const val SHARE_MOMENT = 1 //朋友圈
        const val SHARE_QQ = 2 // qq
        const val SHARE_QZONE = 3 //空间
        const val SHARE_FRIEND_LIST = 4 //通讯录朋友列表


        /**
         * Builds a new list on each call, so a caller that changes it does not affect other
         * dialogs.
         */
        fun getBaseShareItemList(): ArrayList<ShareItemInfo> {
            return arrayListOf(
                ShareItemInfo("微信", R.mipmap.ic_invitation_wechat, SHARE_WECHAT),
                ShareItemInfo("朋友圈", R.mipmap.ic_invitation_pengyouquan, SHARE_MOMENT)
            )
        }
    }
}
