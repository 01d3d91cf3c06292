/*
 * Shows a full-screen, swipeable gallery of the image paths passed in the launch intent, starting
 * at a chosen index. launch packs the list, start index and type into extras, and the lazy
 * properties read them back on first use. initView sets the counter text and then builds the
 * pager. Each page inflates a zoomable photo view, loads http/https paths with Glide and other
 * paths with loadImage, and shows a save button only when type is not LOCAL. A page-change
 * listener keeps the "n/total" counter in step with the visible page.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.selnevel.www.R
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.extension.loadImage
import com.selnevel.www.utils.PhotoUtils
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.activity_picture_look.*

class PictrueDetailActivity : BaseActivity() {

    companion object {
        const val LOCAL = 0
        private const val URL = 1
        /**
         * pos and type have defaults, so a call with only a list opens at the first image in LOCAL
         * mode, with no save button.
         */
        fun launch(context: Context, pictureList: java.util.ArrayList<String>, pos: Int = 0, type: Int = LOCAL) {
            context.startActivity(
                Intent(context, PictrueDetailActivity::class.java)
                    .putStringArrayListExtra("pictureList", pictureList)
                    .putExtra("pos", pos)
                    .putExtra("type", type)
            )
        }
    }

    // Read lazily from the intent the first time it is touched; getCount, the counter label and
    // every page all share this one list.
    internal val mPictureList: ArrayList<String> by lazy {
        intent.getStringArrayListExtra("pictureList")
    }

    private val pos: Int by lazy {
        intent.getIntExtra("pos", 0)
    }

    internal val type: Int by lazy {
        intent.getIntExtra("type", LOCAL)
    }

    override fun initView() {
        val window = window
        val decorView = window.decorView
        // Lets the layout extend under the status and navigation bars so the pictures can fill the
        // screen.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // pos is zero-based while the label is one-based: opening at pos 2 of 5 images shows
        // "3/5".
        tv_index.text = (pos + 1).toString() + "/" + mPictureList.size
        initViewPage()
    }

    override fun initListener() {
        super.initListener()
        iv_back.setOnClickListener { finish() }
    }

    private fun initViewPage() {
        view_pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return mPictureList.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val contentView: View = LayoutInflater.from(this@PictrueDetailActivity).inflate(R.layout.layout_preview, container, false)
                val photoView = contentView.findViewById<PhotoView>(R.id.photo_view)
                val tv_save = contentView.findViewById<TextView>(R.id.tv_save)
                // Guards the index; if position is past the end of the list, the page is still
                // added but left empty.
                if (mPictureList.size > position) {
                    val imagePath = mPictureList[position]
                    // remote images go through Glide, everything else through the local loader
                    if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                        Glide.with(this@PictrueDetailActivity)
                            .load(imagePath)
                            .into(photoView)
                    } else {
                        photoView.loadImage(imagePath)
                    }
                    // Any type other than LOCAL, including the URL value 1, makes the save button
                    // visible.
                    if (type == LOCAL) {
                        tv_save.visibility = View.GONE
                    } else {
                        tv_save.visibility = View.VISIBLE
                        // The click saves the same path this page displays, and the toast text
                        // depends on whether saveFile2Gallery reported success.
                        tv_save.setOnClickListener {
                            tv_save.isEnabled = false
                            val result = PhotoUtils.saveFile2Gallery(this@PictrueDetailActivity, imagePath)
                            tv_save.isEnabled = true
                            CustomToast(this@PictrueDetailActivity, if (result) "保存成功" else "保存失败").show()
                        }
                    }
                }
                // The inflated view itself is returned as the page key, which is why
                // isViewFromObject compares the view with the key and destroyItem casts the key
                // back to a View.
                container.addView(contentView)
                return contentView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tv_index.text = (position + 1).toString() + "/" + mPictureList.size
            }
        })
        // Set after the adapter and listener are attached so the pager opens on the requested
        // image.
        view_pager.currentItem = pos
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_picture_look
    }
}
