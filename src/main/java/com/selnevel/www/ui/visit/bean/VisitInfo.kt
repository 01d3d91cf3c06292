/*
 * Carries a visit template's type, name, ids, article URL, isRel value and template JSON string in
 * serializable form.
 */
package com.selnevel.www.ui.visit.bean

import java.io.Serializable

/**
 * Its three var fields feed equals and hashCode too.
 */
data class VisitInfo(val templateDateType: String,
                     val visitTemplateType: String,
                     val visitTemplateName: String,
                     val visitTemplateId: String,
                     val articleUrl: String,
                     var privateTemplateId: String,
                     val parentTemplateId: String,
                     var isRel: Int,
                     var templateJson: String):Serializable{

}
