/*
 * Serializable pair of an optional nullable id and a required name.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

data class DiagnosisBean(
        val diseaseId:String? = null,
        val diseaseName:String
):Serializable
