/*
 * Loads the user's patient invitation QR pages into a ViewPager2 and lets the user save or share
 * the page shown as an image. initData fetches the codes and builds PatientPageAdapter. The
 * adapter's page callback stores the current page view in `view` and shows that entry's brand
 * name. Saving, the two WeChat buttons and the share menu item all render that stored view with
 * createViewBitmap. While `view` is still null, saving and the menu item show a toast, and the
 * WeChat buttons do nothing.
 */
package com.selnevel.www.ui.home.invitation

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.selnevel.www.R
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.adapter.PatientPageAdapter
import com.selnevel.www.ui.home.bean.PatientQrCodeBean
import com.selnevel.www.utils.PhotoUtils
import com.selnevel.www.utils.StatusBarUtil
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.ShareDialog
import com.selnevel.www.widget.WeChatUtils
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * description 邀请患者入住
 */
class InvitationPatientActivity : BaseActivity() {
    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, InvitationPatientActivity::class.java))
        }
    }

    private var mAdapter: PatientPageAdapter? = null
    /**
     * This holds the page view last reported by the adapter callback. It stays null until the
     * first callback, and every save or share action depends on it.
     */
    private var view: View? = null
    override fun attachLayoutRes(): Int = R.layout.activity_invitation_patient

    override fun initView() {
        setStatusBarIcon(this, true)
        StatusBarUtil.setPaddingSmart(this, findViewById<Toolbar>(R.id.base_toolbar))
    }

    override fun initData() {
        super.initData()
        // On success, a null data field leaves the pager without an adapter. On error, an empty
        // message falls back to the request_fail string.
        ApiManager.apiService.getQrCode().subscribeOnMain(
                this,
                false,
                onSuccess = {
                    it.data?.run {
                        initPageAdapter(this)
                    }
                },
                onError = {
                    CustomToast(this, if (it.isEmpty()) getString(R.string.request_fail) else it).show()
                })
    }

    private fun initPageAdapter(list: List<PatientQrCodeBean>) {
        mAdapter = PatientPageAdapter(this,
                findViewById<LinearLayout>(R.id.group_ll_dots),
                findViewById<ViewPager2>(R.id.view_pager),
                list,
                { position, view ->
                    this.view = view
                    findViewById<TextView>(R.id.tv_mechanism_name).text = list[position]?.brandName ?: ""
                })
        // The adapter is attached to the same ViewPager2 that was passed into it.
        findViewById<ViewPager2>(R.id.view_pager).adapter = mAdapter
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.btn_save_pic).setOnClickListener {
            view?.run {
                // The button is disabled while the bitmap is drawn and saved, and then re-enabled
                // whether the save succeeded or failed.
                it.isEnabled = false
                val isSave = PhotoUtils.saveBitmap2Gallery(this@InvitationPatientActivity, this.createViewBitmap())
                this@InvitationPatientActivity.findViewById<TextView>(R.id.btn_save_pic).isEnabled = true
                CustomToast(this@InvitationPatientActivity, if (isSave) "保存成功" else "保存失败").show()
            } ?: CustomToast(this@InvitationPatientActivity, "暂无名片二维码").show()
        }
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { onBackPressed() }
        // Moments sharing differs from the chat share below only by the trailing argument 1. Both
        // pass empty strings for the remaining text arguments.
        findViewById<TextView>(R.id.btn_share_pengyouquan).setOnClickListener {
            view?.run {
                WeChatUtils
                        .getInstance()
                        .shareToWx(2, this.createViewBitmap(), "", "", 1)
            }
        }
        findViewById<TextView>(R.id.btn_share_wechat).setOnClickListener {
            view?.run {
                WeChatUtils
                        .getInstance()
                        .shareToWx(2, this.createViewBitmap(), "", "")
            }
        }
    }

    /**
     * This draws the view's current content into a new bitmap of the same size. ARGB_8888 uses 4
     * bytes per pixel, so an 800×1200 view needs 3,840,000 bytes. The view must already be laid
     * out, because createBitmap rejects a width or height of 0.
     */
    private fun View.createViewBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return bitmap
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_friend, menu)
        // Returning true makes the share menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // If `view` is null, the toast shows and true is returned to consume the event. Otherwise
        // the dialog is shown, and the result of super is returned.
        when (item!!.itemId) {
            R.id.action_share -> {
                view?.run {
                    val dialog = ShareDialog(this@InvitationPatientActivity, "邀请患者扫描您的二维码，在家随时问诊")
                    dialog.setSendType(2)
                    dialog.setShareContent(this.createViewBitmap())
                    dialog.show()
                } ?: run {
                    CustomToast(this@InvitationPatientActivity, "暂无名片二维码").show()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
