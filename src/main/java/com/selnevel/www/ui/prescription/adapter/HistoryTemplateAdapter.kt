/*
 * Shows past prescriptions, each an OrdMobileTcmDto or an OrdMobileWmDto, and lets the user toggle
 * any number of them as selected. Selection lives only in selectMap, keyed by prescriptionOrdId.
 * Each click changes the map and then rebinds every row so the check icons follow it.
 * getMedicineData then flattens the medicine lists of the selected prescriptions.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView

/**
 * Items are star-projected, so each row's type is only checked when it is bound; items of any
 * other type get no binding.
 */
class HistoryTemplateAdapter(val context: Context, val userName: String?, var list: java.util.ArrayList<*>?) :
    RecyclerView.Adapter<HistoryTemplateAdapter.ViewHolder>() {
    /**
     * Only set by clicks on TCM rows, and it holds the last-clicked prescription whether that
     * click selected or deselected it.
     */
    var selectBean: OrdMobilePrescription? = null

    /**
     * A LinkedHashMap keeps insertion order, so medicines come out grouped in the order
     * prescriptions were first selected; deselecting and reselecting moves an entry to the end.
     */
    private val selectMap by lazy { LinkedHashMap<String, List<Any>>() }

    /**
     * Selecting A with 2 medicines, then B with 3, yields 5 entries, with A's two first.
     */
    fun getMedicineData(): List<Any> {
        val list = arrayListOf<Any>()
        for ((_, value) in selectMap) {
            list.addAll(value)
        }
        return list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_template_recycler, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)

        // A null item is bound as an empty TCM prescription
        if (info is OrdMobileTcmDto?) {
            with(holder.itemView) {
                findViewById<BoldTextView>(R.id.tv_template_name).text =
                    DataUtlis.caseLisToString(info?.ordMobileDiagnosis?.preDiagnosis2?.map { it.diseaseName }?.toList())
                findViewById<TextView>(R.id.tv_template_content).text =
                    DataUtlis.caseLisToString(info?.tcmList?.map {
                        // Builds "name (remark) singleDose unit"; the parenthesised remark is left
                        // out when it is null or empty.
                        it.genericName + (if (it.remark.isNullOrEmpty()) "" else " (${it.remark})") + " ${it.singleDose} ${ProdUnitDataUtil.getTcmProdUnit(it.doseUnit)}"
                    }?.toList())
                findViewById<ImageView>(R.id.selector_template).isSelected =
                    selectMap.containsKey(info?.ordMobilePrescription?.prescriptionOrdId)

                setOnClickListener {
                    selectBean = info?.ordMobilePrescription

                    // Same id present means deselect, absent means select with this row's tcmList;
                    // both id and tcmList must be non-null when selecting.
                    if (selectMap.containsKey(info?.ordMobilePrescription?.prescriptionOrdId)) {
                        info?.ordMobilePrescription?.prescriptionOrdId?.let { selectMap.remove(it) }
                    } else {
                        selectMap[info?.ordMobilePrescription?.prescriptionOrdId!!] = info?.tcmList!!
                    }

                    // Rebinding all rows is what refreshes the isSelected state.
                    notifyDataSetChanged()
                }
            }
        } else if (info is OrdMobileWmDto) {
            with(holder.itemView) {
                // These records carry no diagnosis, so the title is the adapter's userName plus a
                // fixed suffix.
                findViewById<BoldTextView>(R.id.tv_template_name).text = "${userName}的处方"
                findViewById<TextView>(R.id.tv_template_content).text =
                    DataUtlis.caseLisToString(info.wmList?.map { it.feeName }?.toList())
                findViewById<ImageView>(R.id.selector_template).isSelected =
                    selectMap.containsKey(info.prescriptionOrdId)

                setOnClickListener {
                    if (selectMap.containsKey(info.prescriptionOrdId)) {
                        info.prescriptionOrdId?.let { selectMap.remove(it) }
                    } else {
                        // A missing wmList is stored as an empty list, so the row still counts as
                        // selected.
                        selectMap[info.prescriptionOrdId ?: ""] = info.wmList ?: arrayListOf<Any>()
                    }

                    notifyDataSetChanged()
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
