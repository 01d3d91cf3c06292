/*
 * Callback that merges a fetched TreatmentDetailBean into one inspection group and writes that
 * group back into the activity's advice data at index. For each inspection item it collects the
 * parts whose feeDetailOrdId matches and then looks up the preselected parts by itemId.
 */
package com.selnevel.www.ui.prescription.activity

import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.ui.prescription.bean.OrdInspectResDto
import com.selnevel.www.ui.prescription.bean.Part
import com.selnevel.www.ui.prescription.bean.TreatmentDetailBean

class InitDataLambda(
    private val inspect: OrdInspectResDto,
    private val index: Int,
    private val activity: DoctorAdviseActivity
) : (BaseBean<TreatmentDetailBean>) -> Unit {
    override fun invoke(it: BaseBean<TreatmentDetailBean>) {
        val bean = it.data!!
        val inspectList = inspect.inspectList!!
        // 这里开嘱+关联医技检查
        if (inspectList.isNotEmpty()) {
            inspectList.forEach {
                val list = arrayListOf<Part>()
                // Example: if two ordMobileInspect entries share this item's feeDetailOrdId, both
                // become Parts, in their original order.
                bean.ordMobileInspect.forEach { bean ->
                    if (it.feeDetailOrdId == bean.feeDetailOrdId) {
                        list.add(Part(bean.partId, bean.partName))
                    }
                }
                it.ordInspectAdviceParts = list
                // associateBy keeps the last entry when inspectAdviceId is duplicated.
                val map =
                    bean.pmcInspectAdvices.associateBy(keySelector = { it.inspectAdviceId },
                        valueTransform = { it.parts })
                // When the map is empty, the item keeps its previous selection; otherwise an
                // itemId absent from the map sets the selection to null.
                if (map.isNotEmpty()) {
                    it.selectOrdInspectAdviceParts =
                        map[it.itemId]
                }
            }
            // This write happens only when inspectList is non-empty, so an empty group is never
            // stored back.
            activity.adviseData!!.ordInspectResDto.inspectList.set(index, inspect)
        }
    }
}
