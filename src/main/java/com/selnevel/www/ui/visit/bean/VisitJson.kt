/*
 * Holds one visit template record: ids, timestamps, state and type strings, plus its template
 * entries.
 */
package com.selnevel.www.ui.visit.bean

import java.io.Serializable

/**
 * Only templateJson is a var holding a mutable list, so entries can be replaced or edited after
 * construction; Serializable allows Java serialization.
 */
data class VisitJson(
    val brandId: String,
    val createTime: String,
    val creater: String,
    val doctorId: String,
    val hospitalDepartId: String,
    val state: String,
    val templateDateType: String,
    var templateJson: MutableList<TemplateInfo>,
    val updateTime: String,
    val updater: String,
    val visitTemplateId: String,
    val visitTemplateName: String,
    val visitTemplateType: String
) : Serializable
