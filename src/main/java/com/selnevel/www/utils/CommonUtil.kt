/*
 * Static helpers for UI, device and text tasks: unit conversion, status-bar height, random
 * colours, a reflective clean-up of the input method manager, process-name lookup, dialing,
 * storage paths, age and price formatting, phone masking, input checks, contact lookup,
 * query-string parsing and reading asset files. Every function is stateless and independent of the
 * others, so they can be called in any order. Most of them swallow their own exceptions and return
 * an empty or fallback value instead.
 */
package com.selnevel.www.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.regex.Pattern

/**
 * 公共工具类
 */
object CommonUtil {
    /**
     * dp转px
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        // The result is truncated, not rounded. At density 1.5, 3dp gives 4.5, which becomes 4 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics
        ).toInt()
    }

    /**
     * sp转px
     */
    fun sp2px(context: Context, spValue: Float): Int {
        // Unlike dp2px, the SP unit also applies the user's font scale, so the same value can give
        // more pixels when large text is enabled.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics
        ).toInt()
    }

    /**
     * 获取状态栏高度
     * @return 状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the platform's own dimension resource by name, since apps have no public
        // constant for it.
        val resourceId =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        result = context.resources.getDimensionPixelSize(resourceId)
        return result
    }

    /**
     * Each channel is drawn from 0 to 189, so no channel reaches full brightness.
     */
    fun randomColor(): Int {
        val random = Random()
        val red = random.nextInt(190)
        val green = random.nextInt(190)
        val blue = random.nextInt(190)
        return Color.rgb(red, green, blue)
    }

    /**
     * 修复InputMethodManager 内存泄露问题
     */
    fun fixInputMethodManagerLeak(context: Context) {
        // Three fields of the manager are read by reflection and cleared when they hold a View
        // belonging to the given context. This lets that context be released.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val arr = arrayOf(
            "mCurRootView",
            "mServedView",
            "mNextServedView"
        )
        var f: Field? = null
        var obj_get: Any? = null
        for (i in 0..2) {
            val param = arr[i]
            try {
                f = imm.javaClass.getDeclaredField(param)
                if (!f.isAccessible) {
                    f.isAccessible = true
                }
                obj_get = f.get(imm)
                if (obj_get != null && obj_get is View) {
                    val v_get = obj_get as View?
                    if (v_get!!.context === context) {
                        f.set(imm, null)
                    } else {
                        // As soon as one field holds a view from another context, the loop stops
                        // and the remaining fields are left untouched.
                        return
                    }
                }
            } catch (e: Throwable) {
                // A missing field or access failure is only logged, and the loop moves on to the
                // next name.
                e.printStackTrace()
            }
        }
    }

    fun getProcessName(pid: Int): String {
        var reader: BufferedReader? = null
        try {
            // The cmdline file separates arguments with NUL characters. Trimming every char up to
            // ' ' strips trailing NULs and whitespace.
            reader = BufferedReader(FileReader("/proc/" + pid + "/" + "cmdline"))
            var processName: String = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        // Reached only after an exception. The reader is closed in finally on both paths.
        return ""
    }

    /**
     * 调用拨号界面
     *
     * @param phone 电话号码
     */
    fun callPhone(context: Context, phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        val dialog =
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"));
        // NEW_TASK lets the dialer start from a non-Activity context.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }

    fun getPhotoSavePath(context: Context): String? {
        // App-specific external directory; the result is null when that storage is not available.
        return context.getExternalFilesDir(null)?.absolutePath
    }

    fun getPhotoSavePath(context: Context, type: String?): String? {
        return context.getExternalFilesDir(type)?.absolutePath
    }

    /**
     * 根据年，月，日算出年纪
     */
    fun getAge(year: String?, month: String?, day: String?): String {
        // Null arguments count as "0", and each part is parsed with toInt. Under one year the
        // result is months plus days: "0","3","5" gives "3个月5天". Under 14 it is years plus months:
        // "5","2","9" gives "5岁2个月". Otherwise it is years alone: "20" gives "20岁". Zero parts are
        // omitted.
        var age = ""
        var year_str = ""
        var month_str = ""
        var day_str = ""
        if ((year ?: "0").toInt() != 0) {
            year_str = "" + (year ?: "0").toInt() + "岁"
        }
        if ((month ?: "0").toInt() != 0) {
            month_str = "" + (month ?: "0").toInt() + "个月"
        }
        if ((day ?: "0").toInt() != 0) {
            day_str = "" + (day ?: "0").toInt() + "天"
        }
        if ((year ?: "0").toInt() < 1) {
            age = month_str + day_str
        } else if ((year ?: "0").toInt() < 14) {
            age = year_str + month_str
        } else {
            age = year_str
        }
        return age
    }

    /**
     * 根据出生日期算出age
     */
    @Throws(Exception::class)
    fun getAgeByBirth(birthDay: Date): Int {
        val cal = Calendar.getInstance()

        if (cal.before(birthDay)) {
            throw IllegalArgumentException(
                "The birthDay is before Now." + "It's unbelievable!"
            )
        }

        val calTimeStamp = birthDay.time

        val nowTimeStamp = cal.timeInMillis

        // Returns -1 when the birth date lies later than now.
        if (calTimeStamp > nowTimeStamp) {
            return -1
        }

        val yearNow = cal.get(Calendar.YEAR)
        val monthNow = cal.get(Calendar.MONTH)
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH)

        cal.time = birthDay
        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH)
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)

        // The age is the raw year difference, less one if this year's birthday has not yet come.
        // Born 2000-06-10 and now 2024-06-09 gives 23.
        var age = yearNow - yearBirth
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--
            } else {
                age--
            }
        }
        println("age:$age")
        return age
    }

    /**
     * 获取价格的小数点
     */
    fun getPriceDecimal(priceStr: String): String? {
        var priceStr = priceStr
        try {
            val bigDecimal = BigDecimal(priceStr)
            // Rounds half-up to two places and keeps only the last two characters, the fraction
            // digits: "12.345" becomes "12.35", giving "35". Unparsable input yields "00".
            val bigDecimalStr = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toString()
            priceStr = bigDecimalStr.substring(bigDecimalStr.length - 2, bigDecimalStr.length)
        } catch (e: Exception) {
            e.printStackTrace()
            priceStr = "00"
        }

        return priceStr
    }

    /**
     * 获取加密手机号
     */
    fun getEncryPhone(phone: String): String {
        // Only 11-character input is masked. Characters 3 to 6 become stars: "abcdefghijk" gives
        // "abc****hijk". Any other length gives "".
        if (phone.length != 11) {
            return ""
        }
        val sb = StringBuilder(phone)
        sb.replace(3, 7, "****")
        return sb.toString()
    }

    /**
     * 判断是否有数字
     */
    fun hasDigit(content: String?): Boolean {

        var flag = false

        // Matches when the text contains at least one digit anywhere.
        val p = Pattern.compile(".*\\d+.*")

        val m = p.matcher(content)

        if (m.matches()) flag = true

        return flag

    }

    /**
     * 判断是否为6到15位的字母和数字组合
     */
    fun hasLetter(content: String?): Boolean {
        var flag = false

        // Requires 6 to 15 letters or digits that are neither all digits nor all letters: "abc123"
        // passes, "123456" and "abcdef" fail.
        val p = Pattern.compile("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,15}\$")

        val m = p.matcher(content)

        if (m.matches()) flag = true

        return flag

    }

    /**
     * 截取文本中特定字符之前字符串
     */
    fun textCut(text: String?, character: String?): String? {
        // Returns the part before the first occurrence of character, so "a-b-c" with "-" gives
        // "a". When text is null, empty, or lacks the character, it comes back unchanged.
        if (text != "" && text != null) {
            if (text.indexOf(character!!) != -1) {
                return text.substring(0, text.indexOf(character!!))
            }
        }
        return text
    }

    /**
     * 获取联系人电话和姓名
     * arr[0]是联系人
     * arr[1]是电话
     */
    fun getPhoneContacts(context: Context, uri: Uri): Array<String?>? {
        val contact = arrayOfNulls<String>(2)
        val resolver = context.contentResolver

        // Reads the display name and id from the first row of the picked contact. The id is then
        // used to query the first phone number.
        val cursor = resolver.query(uri, null, null, null, null) ?: return null
        cursor.moveToFirst()
        contact[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

        val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
        val cursorPhone = resolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null
        )
        if (cursorPhone != null && cursorPhone.moveToFirst()) {
            contact[1] = ""
            val temporary =
                cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            // Spaces and hyphens are removed from the number, so "12 34-56" becomes "123456".
            // contact[1] stays null when the contact has no phone row.
            val temporaryArray = temporary.split(" ", "-")
            for (i in temporaryArray.indices) {
                contact[1] = contact[1] + temporaryArray[i]
            }
        }
        cursorPhone!!.close()
        cursor.close()

        return contact
    }

    /**
     * 解析字段
     */
    fun getGroupData(url : String):HashMap<String,String>{
        val map : HashMap<String, String> = HashMap()
        try {
            // "a=1&b=2" gives {a=1, b=2}, and a repeated key keeps its last value. A segment
            // without "=" throws, which stops parsing and keeps only the pairs read so far.
            val strArr = url.split("&")
            strArr.forEach {
                map[it.split("=")[0]] = it.split("=")[1]
            }
        } catch (e: Exception) {
        }
        return map
    }

    fun replaceSpace(str: String): String {
        // Removes every whitespace character, including tabs and newlines, not only spaces.
        val regex = Regex("\\s")
        return str.replace(regex, "")
    }

    fun getJson(context: Context, fileName: String?): String {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf =
                BufferedReader(InputStreamReader(assetManager.open(fileName!!)))
            // Lines are joined without separators, so the asset's line breaks are dropped. A read
            // failure returns whatever was read before it.
            var line = bf.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = bf.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return stringBuilder.toString()
    }

}
