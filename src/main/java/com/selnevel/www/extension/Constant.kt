/*
 * Groups the integer codes by the field they fill, one nested object per field. Values repeat
 * across groups (TemplateType.WM is 2 while SubjectType.WM is 4), so a code has meaning only
 * together with its group.
 */
package com.selnevel.www.extension

/**
 * Codes the app shares with its server. Plain vals (not const) so that Java reads them through INSTANCE getters.
 */
object Constant {
    /** operType of a fee item: new, changed or removed. */
    object Type {
        val ADD = 1
        val EDIT = 2
        val DELETE = 3
    }

    /** Kind of advice (objectType 1 检验, 2 检查, 3 诊疗, 4 西药, 5 中药). */
    object SubjectType {
        val CHECKOUT = 1
        val INSPECT = 2
        val TREATMENT = 3
        val WM = 4
        val TCM = 5
    }

    /** templateType of a prescription template. */
    object TemplateType {
        val WM = 2
        val TCM = 3
    }

    /** Where a template was opened from. */
    object TemplateFromType {
        val HISTORY = 1
        val LIST = 2
    }

    /** buyType of an inquiry order. */
    object InquiryType {
        val CALL = 11
        val CONCENIENT = 12
        val VIDEO = 15
    }

    /** Which service a setting dialog edits. */
    object ServiceSetType {
        val TEXT = 1
        val TEL = 2
    }

    /** What is shared with patients (objType). */
    object SharePatientType {
        /**
         * INQUIRY shares the value 1 with ServiceSetType.TEXT and TemplateFromType.HISTORY; only
         * the field that is read tells them apart.
         */
        val INQUIRY = 1
        val ARTICLE = 2
        val SERVICE = 3
        val NEWS = 4
    }
}
