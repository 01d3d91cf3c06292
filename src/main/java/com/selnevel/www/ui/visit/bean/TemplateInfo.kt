/*
 * Holds one visit template's reminder, send date, date type, order, articles and visit forms as a
 * serializable value.
 */
package com.selnevel.www.ui.visit.bean

import java.io.Serializable

data class TemplateInfo(val taskReminder: String,
                        var sendDate: String,
                        var dateType: String,
                        val taskOrder: String,
                        val article: List<ArticleBean>,
                        val visitForm: List<VisitFormBean>):Serializable{

}
