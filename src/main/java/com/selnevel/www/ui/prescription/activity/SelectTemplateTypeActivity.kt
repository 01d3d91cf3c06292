/*
 * Shows a menu of template kinds and opens the template screen for the one tapped. The toolbar
 * getters style the base screen, and launch starts it with no extras. initListener wires each of
 * five buttons to TemplateActivity with its own type code and the flag true.
 */
package com.selnevel.www.ui.prescription.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

class SelectTemplateTypeActivity : BaseUiActivity() {
    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarTitle(): String {
        return "选择模板类型"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    SelectTemplateTypeActivity::class.java
                )
            )
        }
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_select_template_type
    }

    /**
     * Nothing to set up; all behavior lives in the click handlers.
     */
    override fun initView() {
    }

    override fun initListener() {
        // Codes are not in button order: this button sends 3 and the next sends 2, so any
        // reordering must keep each button paired with its code.
        findViewById<TextView>(R.id.btn_chinese_drug).setOnClickListener {
            TemplateActivity.launch(this, 3, true)
        }
        findViewById<TextView>(R.id.btn_west_drug).setOnClickListener {
            TemplateActivity.launch(this, 2, true)
        }
        findViewById<TextView>(R.id.btn_checkout).setOnClickListener {
            TemplateActivity.launch(this, 4, true)
        }
        findViewById<TextView>(R.id.btn_inspect).setOnClickListener {
            TemplateActivity.launch(this, 5, true)
        }
        findViewById<TextView>(R.id.btn_treatment).setOnClickListener {
            TemplateActivity.launch(this, 6, true)
        }
    }

}
