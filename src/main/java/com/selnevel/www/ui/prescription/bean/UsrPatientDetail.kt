/*
 * Serializable record of a patient detail entry, linking user, doctor and payment ids.
 */
package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * Only buyType and inquiryOrdCreateDate are var, so the other fields stay fixed after
 * construction; equality compares all ten.
 */
data class UsrPatientDetail(val patientDetailId: String,
                            val userId: String,
                            val doctorId: String,
                            val description: String,
                            val enclosure: String,
                            val supplementData: String,
                            val ordPayId: String,
                            var buyType: String,
                            val createDate: Long,
                            var inquiryOrdCreateDate: Long) : Serializable
