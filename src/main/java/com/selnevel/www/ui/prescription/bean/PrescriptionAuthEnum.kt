/*
 * Maps each prescription auth kind to its string type code, "1" or "2".
 */
package com.selnevel.www.ui.prescription.bean

enum class PrescriptionAuthEnum(val type:String) {
    WM("1"),//西医
    TCM("2")//中医
}
