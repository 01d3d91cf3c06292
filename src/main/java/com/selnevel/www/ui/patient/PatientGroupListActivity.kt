/*
 * Hosts one of two patient group fragments, chosen by the "type" extra: 1 gives the choose list
 * seeded from the "list" extra, and any other value gives PatientGroupListFragment. The toolbar's
 * right button posts a "show_create_group_dialog" event, which the choose fragment observes to
 * open its create dialog. launch starts this activity for a result, and the choose fragment sets
 * that result when the user confirms.
 */
package com.selnevel.www.ui.patient

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import java.util.ArrayList

class PatientGroupListActivity : BaseUiActivity() {
    override fun hintToolbarRight(): Boolean {
        // Returns true only for type 0, which is also the value when the extra is absent.
        return intent.getIntExtra("type", 0) == 0
    }

    override fun initView() {
        findViewById<TextView>(R.id.btn_toolbar_right).setTextColor(ContextCompat.getColor(this,R.color.color_1CB8BA))
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fl_container, when (intent.getIntExtra("type", 0)) {
                // A missing or mistyped "list" extra becomes null.
                1 -> PatientGroupChooseListFragment.newInstance(intent.getSerializableExtra("list") as? ArrayList<PatientGroupBean>)
                else ->PatientGroupListFragment.newInstance()
            }
            )
            .commit()
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener {
            // The posted value is ignored; observers only react to the event itself.
            LiveEventBus.get().with("show_create_group_dialog").postValue(null)
        }
    }

    companion object {
        fun launch(
            context: Activity,
            type: Int = 0,
            list: ArrayList<PatientGroupBean>? = null
        ) {
            // Callers get the chosen groups under "list" in onActivityResult, with request code
            // 0x01.
            context.startActivityForResult(
                Intent(context, PatientGroupListActivity::class.java)
                    .putExtra("list", list)
                    .putExtra("type", type), 0x01
            )
        }
    }

    override fun attachChildLayoutRes(): Int = R.layout.activity_patient_group_l_ist

    override fun getToolbarRightTitle(): String = "新增分组"
    override fun getToolbarTitle(): String = "分组管理"
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
    override fun getToolbarTitleColor(): Int = R.color.color_323232
    override fun getToolbarBgColor(): Int = R.color.white
}
