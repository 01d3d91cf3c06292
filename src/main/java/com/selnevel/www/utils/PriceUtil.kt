/*
 * Adds up the fees of a doctor's advice across its herbal (TCM), western drug, check, inspection
 * and project sections, and also sends those sections to a server price calculation whose result
 * fills the price views. Herbal prescriptions are priced locally by getTcmTotalPriceText: it
 * multiplies the per-dose item sum from getTotalPrice2 by the dose count, then adds the decoction
 * and service fees. The other sections add each item's totalPrice. Local totals build up as a
 * Float and go to DataUtlis.showPrice as text. calcPrice instead turns every section into
 * OrdMobilePrescription objects, changing the herbal ones in place, and lets the server response
 * drive the views.
 */
package com.selnevel.www.utils

import android.content.Context
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.adapter.MedicinePriceAdapter
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.widget.RuolinTextView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain
import java.util.ArrayList
import java.util.HashMap

object PriceUtil {
    /**
     * A null adviseData or a null section is skipped, so an empty advice passes "0.0" to
     * showPrice. Herbal prescriptions add integer totals, while the other sections add
     * item.totalPrice straight into the Float sum.
     */
    fun getAllTotalPrice(adviseData: DoctorAdviseDetail?): String {
        //获取总价
        var totalPrice = 0F
        //中药
        adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.forEach {
            val prescription = it.ordMobilePrescription
            // A herbal entry with a null tcmList still adds its decoction and service fees,
            // because getTcmTotalPriceText adds them even when the item sum is 0.
            val tcmList = it.tcmList ?: arrayListOf()
            totalPrice += getTcmTotalPriceText(prescription, tcmList)
        }
        //西药
        adviseData?.ordWmResDto?.ordWmFeeResDtoList?.forEach {
            val prescriptions = it.wmList ?: arrayListOf()
            prescriptions.forEach { item ->
                totalPrice += item.totalPrice
            }
        }
        //检验
        adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.forEach {
            val checkList = it.checkList ?: arrayListOf()
            checkList.forEach { item ->
                totalPrice += item.totalPrice
            }
        }
        //检查
        adviseData?.ordInspectResDto?.inspectList?.forEach {
            val inspectList = it.inspectList ?: arrayListOf()
            inspectList.forEach { item ->
                totalPrice += item.totalPrice
            }
        }
        //诊疗
        adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.forEach {
            val projectList = it.projectList ?: arrayListOf()
            projectList.forEach { item ->
                totalPrice += item.totalPrice
            }
        }
        return DataUtlis.showPrice(totalPrice.toString())
    }

    /**
     * Example: item totals 120 and 80 with amount "3" give 200 × 3 = 600; adding decoctionFee "50"
     * and serviceFee "10" gives 660. A missing or empty amount or fee counts as 0. A fee that is
     * not an integer string, such as "5.5", makes toInt throw, and the whole prescription then
     * returns 0.
     */
    fun getTcmTotalPriceText(
        ordMobilePrescription: OrdMobilePrescription,
        tcmList: List<OrdMobileTcmFeeDetailDto>
    ): Int {
        try {
            val amount = if (ordMobilePrescription.amount.isNullOrEmpty()) "0" else ordMobilePrescription.amount ?: "0"
            val price = getTotalPrice2(amount, tcmList)
            val originPrice = price + (if (ordMobilePrescription.decoctionFee.isNullOrEmpty()) "0" else ordMobilePrescription.decoctionFee!!).toInt()
            return originPrice + (if (ordMobilePrescription.serviceFee.isNullOrEmpty()) "0" else ordMobilePrescription.serviceFee!!).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0

    }

    /**
     * Returns 0 when amount is not an integer string, so the caller still adds the fees on top of
     * a zero drug price.
     */
    private fun getTotalPrice2(amount: String, list: List<OrdMobileTcmFeeDetailDto>): Int {
        try {
            var total = 0
            list.forEach {
                total += it.totalPrice
            }
            return total * amount.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     *中药总价
     */
    fun getTcmTotalPrice(ordTcmFeeResDtoList: ArrayList<OrdMobileTcmDto>): String {
        var totalPrice = 0F
        try {
            // The try wraps the whole loop, so an exception thrown while iterating stops the
            // adding, and the sum gathered so far is still formatted.
            ordTcmFeeResDtoList.forEach {
                val prescription = it.ordMobilePrescription
                val tcmList = it.tcmList ?: arrayListOf()
                totalPrice += getTcmTotalPriceText(prescription, tcmList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return DataUtlis.showPrice(totalPrice.toString())
    }

    /**
     *单个处方的总价
     */
    fun getTcmSingleTotalPrice(list: List<OrdMobileTcmFeeDetailDto>): Int {
        try {
            // Unlike getTcmTotalPriceText, this sums one prescription's items once, with no
            // multiplication by amount and no decoction or service fees.
            var total = 0
            list.forEach {
                total += it.totalPrice
            }
            return total
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }


    /**-----------------------------计算所有类型金额与价格汇总---------------------------- */
    fun calcPrice(
        context: Context, adviseData: DoctorAdviseDetail?,
        layout_price: LinearLayout,
        tv_total_price: RuolinTextView,
        layout_drug: RecyclerView
    ) {
        // The request list is ordered herbal, western, project, check, inspection. Each non-herbal
        // fee group becomes a new OrdMobilePrescription that carries only its own detail list.
        val ordMobilePrescriptionDtoList = arrayListOf<OrdMobilePrescription>()
        // Herbal prescriptions are changed in place on adviseData: their item list is attached and
        // blank decoction and service fees are set to "0", so anyone reading adviseData later sees
        // these changes.
        adviseData?.ordTcmResDto?.ordTcmFeeResDtoList?.forEach { fee ->
            fee.ordMobilePrescription.ordMobileTcmFeeDetailDtoList = fee.tcmList
            if (fee.ordMobilePrescription.decoctionFee.isNullOrEmpty())
                fee.ordMobilePrescription.decoctionFee = "0"
            if (fee.ordMobilePrescription.serviceFee.isNullOrEmpty())
                fee.ordMobilePrescription.serviceFee = "0"
            ordMobilePrescriptionDtoList.add(fee.ordMobilePrescription)
        }
        adviseData?.ordWmResDto?.ordWmFeeResDtoList?.forEach { fee ->
            val wmFee = OrdMobilePrescription()
            wmFee.ordMobileWmFeeDetailDtoList = fee.wmList
            ordMobilePrescriptionDtoList.add(wmFee)
        }
        adviseData?.ordProjectResDto?.ordProjectFeeResDtoList?.forEach { fee ->
            val projectFee = OrdMobilePrescription()
            projectFee.ordMobileProjectFeeDetailDtoList = fee.projectList
            ordMobilePrescriptionDtoList.add(projectFee)
        }
        adviseData?.ordCheckResDto?.ordCheckFeeResDtoList?.forEach { fee ->
            val checkFee = OrdMobilePrescription()
            checkFee.ordMobileAdviceFeeDetailDtoList = fee.checkList
            ordMobilePrescriptionDtoList.add(checkFee)
        }
        adviseData?.ordInspectResDto?.inspectList?.forEach { fee ->
            val inspectFee = OrdMobilePrescription()
            inspectFee.ordMobileInspectFeeDetailDtoList = fee.inspectList
            ordMobilePrescriptionDtoList.add(inspectFee)
        }
        // Gson serializes the request body as JSON of the form {"ordMobilePrescriptionDtoList":
        // [...]}, including the fields of each OrdMobilePrescription.
        val paramsMap = HashMap<String, Any>()
        paramsMap["ordMobilePrescriptionDtoList"] = ordMobilePrescriptionDtoList
        ApiManager.apiService.calcPrice(
            Gson().toJson(paramsMap).toRequestBody(
                "application/json;charset=utf-8".toMediaType()
            )
        ).subscribeOnMain(context, false, {
            // A null total becomes the string "null" before formatting. The price layout is hidden
            // when showPrice returns an empty string, and the text then falls back to "¥0".
            layout_price.isVisible = DataUtlis.showPrice(it.data?.totalPrice.toString()).isNotEmpty()
            tv_total_price.text =
                "¥" + if (DataUtlis.showPrice(it.data?.totalPrice.toString())
                        .isEmpty()
                ) "0" else DataUtlis.showPrice(it.data?.totalPrice.toString())

            // Each response replaces the adapter with two rows, drug fee and freight fee, and each
            // row falls back to "0" when its formatted value is empty.
            layout_drug.adapter =
                MedicinePriceAdapter(
                    context,
                    arrayListOf(
                        OrdPreviewPageDto.PriceDetail(
                            "药费",
                            "￥" + if (DataUtlis.showPrice(it.data?.medicalFee.toString())
                                    .isEmpty()
                            ) "0" else DataUtlis.showPrice(it.data?.medicalFee.toString())
                        ),
                        OrdPreviewPageDto.PriceDetail(
                            "快递费",
                            "￥" + if (DataUtlis.showPrice(it.data?.freightFee.toString())
                                    .isNotEmpty()
                            ) DataUtlis.showPrice(it.data?.freightFee.toString()) else "0"
                        )
                    )
                )
        })
    }
}
