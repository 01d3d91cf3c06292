/*
 * Pairs a visit template's id with its name, leaving out the other template fields.
 */
package com.selnevel.www.ui.visit.bean

data class VisitList(
    val visitTemplateId: String,
    val visitTemplateName: String
)
