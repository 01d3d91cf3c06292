/*
 * Shows a three-column grid of PictureBean items held in pictureList, which is handed to a
 * PictureAdapter built with the image limit. init must run before getAdapter, onActivityResult or
 * setPictureList, because getAdapter casts the current adapter and a null one fails the cast.
 */
package com.selnevel.www.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.base.adapter.PictureAdapter
import com.selnevel.www.base.bean.PictureBean

class PictureRecyclerView : RecyclerView  {
    var MAX_IMAGE_COUNT=9
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    val pictureList = ArrayList<PictureBean>()

    fun init(){
        init(MAX_IMAGE_COUNT)
    }

    fun init( maxImage:Int) {
        // The limit goes to the adapter only when it is built here, so changing MAX_IMAGE_COUNT
        // later does not reach it.
        MAX_IMAGE_COUNT=maxImage
        layoutManager = GridLayoutManager(context, 3)
        adapter = PictureAdapter(context, pictureList,MAX_IMAGE_COUNT)
    }

    override fun getAdapter(): PictureAdapter {
        return super.getAdapter() as PictureAdapter
    }

    fun onActivityResult(resultCode: Int, data: List<PictureBean>?) {
        when(resultCode){
            Activity.RESULT_OK-> {
                // Results go to the front of the list; null data adds nothing, and any code other
                // than RESULT_OK is ignored.
                pictureList.addAll(0,data ?: mutableListOf())
                adapter.notifyItemRangeChanged(0,adapter.itemCount)
            }

        }
    }

    fun setPictureList(str:String){
        // Unlike onActivityResult, this adds at the end of the list.
        pictureList.add(PictureBean(str))
        adapter.notifyItemRangeChanged(0,adapter.itemCount)
    }


}
