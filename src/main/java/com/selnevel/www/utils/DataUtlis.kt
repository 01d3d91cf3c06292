/*
 * Builds fixed option lists and formats values for screens: joining lists, copying to the
 * clipboard, home tiles, picker items, usage choices with a preselected entry, title options from
 * a global lookup, price text scaled by 10000, a code-to-number table and a date offset back from
 * now. The object holds no state; every call builds a new list, map or string.
 */
package com.selnevel.www.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import cn.hutool.core.date.DateField
import cn.hutool.core.date.DateUtil
import com.selnevel.www.R
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.home.bean.HomeTagBean
import com.selnevel.www.ui.prescription.bean.Part
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.ui.prescription.bean.UseWayBean
import java.text.DecimalFormat
import java.util.Date

object DataUtlis {

    /**
     * Names are joined with "、" in the map's insertion order.
     */
    fun getInspectDialogList(map: LinkedHashMap<String, Part>): String {
        val list = ArrayList<String>()
        map.values.forEach {
            list.add(it.name)
        }
        return list.joinToString("、")
    }

    /**
     * Joins with commas, so ["a","b"] gives "a,b"; null gives "" and an empty list gives "".
     */
    fun caseLisToString(stringList: List<String>?): String? {
        if (stringList == null) {
            return ""
        }
        val result = StringBuilder()
        var flag = false
        for (string in stringList) {
            if (flag) {
                result.append(",")
            } else {
                flag = true
            }
            result.append(string)
        }
        return result.toString()
    }

    /**
     * Same as caseLisToString but separates with semicolons.
     */
    fun caseLisToString2(stringList: List<String>?): String? {
        if (stringList == null) {
            return ""
        }
        val result = StringBuilder()
        var flag = false
        for (string in stringList) {
            if (flag) {
                result.append(";")
            } else {
                flag = true
            }
            result.append(string)
        }
        return result.toString()
    }

    fun copy(activity: Context, copyStr: String): Boolean {
        return try {
            //获取剪贴板管理器
            val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", copyStr)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            // Any failure in getting the service or setting the clip returns false instead of
            // throwing.
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 首页界面的数据
     */
    fun getHomeData(): ArrayList<HomeTagBean> {
        return arrayListOf(
            HomeTagBean("快捷开方", R.mipmap.ic_home_more_management, 0),
            HomeTagBean("发布公告", R.mipmap.ic_home_notice, 0),
            HomeTagBean("科普文章", R.mipmap.ic_home_article, 0),
            HomeTagBean("开方记录", R.mipmap.ic_home_order_record, 0),
            HomeTagBean("处方模板", R.mipmap.ic_home_prescription, 0),
            HomeTagBean("问诊单", R.mipmap.ic_home_service_set, 0),

            HomeTagBean("家庭医生", R.mipmap.ic_home_family_doc, 0),
            HomeTagBean("医生团队", R.mipmap.ic_home_doctor_team, 0)
        )
    }

    fun getOptions1Items(): List<String> {
        val list = ArrayList<String>()
        // Produces the strings "1" through "366".
        for (i in 1 until 367) {
            list.add(i.toString())
        }
        return list
    }

    fun getOptions2Items(): ArrayList<String> {
        return arrayListOf("日", "周", "月", "年")
    }

    fun getRcMessageData() = arrayListOf("开西/成药", "开中草药", "诊疗", "电话沟通")

    fun getRcMessageVideoData() = arrayListOf("开西/成药", "开中草药", "诊疗", "视频沟通")

    fun getRcMessageData2() = arrayListOf("开西/成药", "开中草药", "诊疗")

    fun getUseWayData(remark: String?): List<UseWayBean> {
        val arrayList = arrayListOf(
            UseWayBean("无"),
            UseWayBean("先煎"),
            UseWayBean("后下"),
            UseWayBean("单煎"),
            UseWayBean("包煎"),
            UseWayBean("烊化"),
            UseWayBean("冲服"),
            UseWayBean("劈开"),
            UseWayBean("打碎"),
            UseWayBean("外用"),
            UseWayBean("煎汤代水饮"))
        // A new list is built on each call. The entry whose name equals remark is marked selected;
        // with a null or unmatched remark, none are.
        return arrayList.map { a ->
            if (remark != null && remark == a.name) {
                a.isSelect = true
            }
            a
        }.toList()
    }

    fun occupationData(): ArrayList<ProdUnitBean> {
        val titleData = GlobalParam.getProd("DOCTOR_TITLE")
        // Copies the global list, so changes to the result do not touch the shared data.
        return ArrayList(titleData)
    }

    fun showPrice(price: String): String {//分转元保留2位小数
        var money = ""
        try {
            // The value is divided by 10000 and formatted to two places: "123456" gives "12.35".
            // Zero or unparsable input gives "".
            val isZero = price.toDouble() / 10000
            if (isZero != 0.0) {
                val format = DecimalFormat("0.00")
                val num = price.toDouble() / 10000
                money = format.format(num)
            }
        } catch (e: Exception) {
        }

        return money
    }

    fun showPriceAllowZero(price: String): String {//分转元保留2位小数
        var money = ""
        try {
            val isZero = price.toDouble() / 10000
            // Unlike showPrice, zero yields "0.00". Unparsable input still gives "".
            if (isZero != 0.0) {
                val format = DecimalFormat("0.00")
                val num = price.toDouble() / 10000
                money = format.format(num)
            } else {
                money = "0.00"
            }
        } catch (e: Exception) {
        }

        return money
    }

    /**
     * Whole multiples drop the decimals: 20000 gives "2", while 12345 gives "1.23".
     */
    fun showPriceEdit(money: Int) =
        if (money % 10000 == 0) (money / 10000).toString() else DecimalFormat("0.00").format(
            money.toDouble() / 10000
        )


    /**
     * Fixed table from numeric codes to numbers. Looking up a key not listed returns null.
     */
    fun frequencyValue(): HashMap<Int, Float> {
        val map = HashMap<Int, Float>()
        map[11] = 1f
        map[12] = 2f
        map[13] = 3f
        map[14] = 4f
        map[15] = 5f
        map[21] = 0.14f
        map[22] = 0.29f
        map[23] = 0.43f
        map[30] = 48f
        map[31] = 24f
        map[32] = 12f
        map[33] = 6f
        map[34] = 4.8f
        map[35] = 4f
        map[36] = 3f
        map[37] = 2f
        map[38] = 8f
        map[41] = 1f
        map[42] = 0.5f
        map[43] = 0.2f
        map[44] = 0.1f
        map[45] = 0.33f
        map[46] = 0.07f
        map[51] = 1f
        map[52] = 1f
        map[61] = 1f
        map[62] = 1f
        map[63] = 1f
        map[64] = 0.25f
        map[65] = 16f
        map[66] = 7f
        map[67] = 0.03f
        map[68] = 1f
        map[69] = 1.5f
        map[70] = 0.86f
        map[71] = 0.71f
        map[72] = 0.86f
        return map
    }

    /**
     * 年纪转出生
     */
    fun dateToBirthday(year: Int, month: Int, day: Int): Date {
        val date = Date()
        // Steps back from now by years, then months, then days: 30, 2, 5 gives the date 30 years,
        // 2 months and 5 days ago.
        val date1 = DateUtil.offset(date, DateField.YEAR, 0 - year)
        val date2 = DateUtil.offset(date1, DateField.MONTH, 0 - month)
        val date3 = DateUtil.offset(date2, DateField.DAY_OF_MONTH, 0 - day)
        return date3
    }
}
