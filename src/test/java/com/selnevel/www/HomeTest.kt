/*
 * Robolectric tests of the Home tab. They sign in as seeded or newly created doctors and check the
 * dashboard texts and badges against counts computed from the stub store, the certification and
 * assistant prompts, and the screen each tile and button opens. They also check the forced-update
 * dialog through to the downloaded file, and the dictionary service and tab fragments. The home
 * helper waits for a HomeFragment with a view, and tile taps a row of its tag list by position, so
 * every tile check depends on the order of that list. Started services are only recorded, so the
 * tests build UpdateService and ProdUnitService by hand from the recorded intents.
 */
package com.selnevel.www

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.service.ProdUnitService
import com.selnevel.www.service.UpdateService
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.family.FamilyDoctorActivity
import com.selnevel.www.ui.home.HomeFragment
import com.selnevel.www.ui.home.activity.ArticleActivity
import com.selnevel.www.ui.home.activity.ServicePackageActivity
import com.selnevel.www.ui.home.auth.AuthDoctorActivity
import com.selnevel.www.ui.home.inquiry.InquiryActivity
import com.selnevel.www.ui.home.invitation.InvitationPatientActivity
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.notice.NoticeListActivity
import com.selnevel.www.ui.patient.PatientScanListFragment
import com.selnevel.www.ui.prescription.activity.AdviseExamineActivity
import com.selnevel.www.ui.prescription.activity.ChooseMechanismActivity
import com.selnevel.www.ui.prescription.activity.DoctorAdviseHistoryActivity
import com.selnevel.www.ui.prescription.activity.EditUserPrescribeActivity
import com.selnevel.www.ui.prescription.activity.MyAskDiagnosisActivity
import com.selnevel.www.ui.prescription.activity.MyAskDiagnosisListActivity
import com.selnevel.www.ui.prescription.activity.SelectTemplateTypeActivity
import com.selnevel.www.ui.repeat.RepeatPrescriptionActivity
import com.selnevel.www.ui.team.DoctorHelperListActivity
import com.selnevel.www.utils.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.Store
import java.io.File

/** The Home tab: dashboard, certification prompts, tiles and buttons, update check, dictionaries. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun finishTheAppsWork() = TestEnv.finish()

    private val store get() = TestEnv.server.store()

    /**
     * The wait yields null until a HomeFragment has a view, so callers always get a laid-out root.
     */
    private fun MainActivity.home(): View = TestEnv.waitFor {
        supportFragmentManager.fragments.firstOrNull { it is HomeFragment && it.view != null }?.requireView()
    }

    private fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Position indexes the home tag list. With the mapping checked below, position 1 opens the
     * notice list and position 0 is quick prescribing.
     */
    private fun MainActivity.tile(position: Int) = home().findViewById<RecyclerView>(R.id.home_recycler_tag).row(position).performClick()

    @Test
    fun dashboardShowsTheDoctorAndItsBadgesAndReloadsOnRequest() {
        // A pre-card needing audit is set up so the lead's audit badge is non-zero and visible.
        preCard("13800000001", needAuth = 1)
        val main = signIn("13800000002")
        val home = main.home()
        TestEnv.waitFor { if (home.textOf(R.id.tv_doctor_name) == "王主任") true else null }
        assertEquals(View.GONE, home.findViewById<View>(R.id.layout_auth).visibility)
        val lead = store.findByPhone("13800000002")
        // The expected badge is the size of the lead's waiting-audit list as the store reports it.
        val pending = store.waitAuditPreCards(lead, 0, 1, 1000).size
        TestEnv.waitFor { if (home.textOf(R.id.tv_examine_number) == "$pending") true else null }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layout_examine).visibility)
        // The inquiry badge is the sum of the "count" fields over the lead's consultation teams.
        val ongoing = store.consultationTeams(lead).sumOf { it.asJsonObject.get("count").asInt }
        TestEnv.waitFor { if (home.textOf(R.id.tv_inquiry_num) == "$ongoing") true else null }

        var posted: Any? = null
        // The observer keeps whatever refresh_user_status carries. After refresh_home_status is
        // posted, it must be a LoginBean built from the changed store record.
        LiveEventBus.get().with("refresh_user_status").observe(main) { posted = it }
        // Changing the stored title to "1" gives the reloaded user a value that only a fresh fetch
        // could show.
        lead.srcUser().addProperty("title", "1")
        LiveEventBus.get().with("refresh_home_status").postValue("")
        TestEnv.waitFor { if ((posted as? LoginBean)?.srcUser?.title == "1") true else null }
        lead.srcUser().addProperty("title", "2")
    }

    @Test
    fun uncertifiedDoctorIsSentToCertificationAndAnAssistantIsRefused() {
        // A doctor with status 0 is not certified, so the auth button reads 去认证.
        val main = signIn(newDoctor(status = 0).phone())
        assertEquals("去认证", main.home().textOf(R.id.btn_auth))
        // A dialog opened at sign-in is dismissed before the tile is tapped.
        newDialog().dismiss()
        main.tile(2)
        val prompt = newDialog()
        assertEquals("医生资质认证", prompt.findViewById<TextView>(R.id.tv_title).text.toString())
        prompt.findViewById<View>(R.id.btn_submit).performClick()
        main.opens(AuthDoctorActivity::class.java)

        val assistant = newDoctor()
        // Type 2 makes the new account an assistant, whose title label reads 医生助手 and whose tile
        // and invite taps are refused.
        assistant.srcUser().addProperty("type", 2)
        val other = signIn(assistant.phone())
        TestEnv.waitFor { if (other.home().textOf(R.id.tv_doctor_zhichen) == "医生助手") true else null }
        other.tile(1)
        toastIs("暂无该权限！")
        other.home().findViewById<View>(R.id.btn_invite_patient).performClick()
        toastIs("暂无该权限！")
    }

    @Test
    fun eachTileAndButtonOpensItsScreen() {
        val main = signIn()
        main.home()
        TestEnv.waitFor { if (main.home().textOf(R.id.tv_doctor_name) == "李明") true else null }
        // Tiles 1 to 7 map to their screens in list order. Each tap is checked before the next.
        for ((position, screen) in listOf(1 to NoticeListActivity::class.java, 2 to ArticleActivity::class.java,
                3 to DoctorAdviseHistoryActivity::class.java, 4 to SelectTemplateTypeActivity::class.java, 5 to InquiryActivity::class.java,
                6 to FamilyDoctorActivity::class.java, 7 to DoctorHelperListActivity::class.java)) {
            main.tile(position)
            main.opens(screen)
        }
        for ((button, screen) in listOf(R.id.btn_invite_patient to InvitationPatientActivity::class.java, R.id.btn_special_service to ServicePackageActivity::class.java,
                R.id.btn_repeat_prescription to RepeatPrescriptionActivity::class.java, R.id.btn_examine to AdviseExamineActivity::class.java,
                R.id.btn_mine_inquiry to MyAskDiagnosisListActivity::class.java)) {
            main.home().findViewById<View>(button).performClick()
            main.opens(screen)
        }
        // Quick prescribing: after the confirm, a doctor at two institutions chooses one.
        main.tile(0)
        // The quick-prescribing confirm dialog is found by its submit button.
        dialogWith(R.id.btn_submit).findViewById<View>(R.id.btn_submit).performClick()
        main.opens(ChooseMechanismActivity::class.java)
    }

    @Test
    fun doctorAtOneInstitutionGoesStraightToThePatientAndToItsOwnTeamsConsultations() {
        val main = signIn("13800000002")
        TestEnv.waitFor { if (main.home().textOf(R.id.tv_doctor_name) == "王主任") true else null }
        main.tile(0)
        dialogWith(R.id.btn_submit).findViewById<View>(R.id.btn_submit).performClick()
        // A doctor at a single institution skips the institution chooser, and the patient editor
        // gets that institution's brandId "2".
        assertEquals("2", main.opens(EditUserPrescribeActivity::class.java).getStringExtra("brandId"))
        main.home().findViewById<View>(R.id.btn_mine_inquiry).performClick()
        // The consultations screen opens with this doctor's leadId.
        assertEquals("10002", main.opens(MyAskDiagnosisActivity::class.java).getStringExtra("leadId"))
    }

    @Test
    fun newerForcedVersionShowsTheUpdateDialogAndItsDownloadRuns() {
        // The saved APK is 4096 bytes. That exact length later shows the download wrote the whole
        // file.
        val apk = store.saveFile(Store.FileData("doctor-9.0.0.apk", "application/vnd.android.package-archive", ByteArray(4096) { it.toByte() }))
        // versionFlag 1 publishes a forced update, so the dialog hides its cancel button.
        store.publishVersion(JsonObject().apply {
            addProperty("versionId", 90); addProperty("versionName", "9.0.0"); addProperty("versionSystem", "android")
            addProperty("versionFlag", 1); addProperty("versionUrl", "files/$apk"); addProperty("upGradeNote", "[\"问诊体验优化\"]")
        })
        // The finally block withdraws version 90 even when an assertion fails, so the store no
        // longer offers the update afterward.
        try {
            val main = signIn()
            val update = dialogWith(R.id.tv_version_name)
            assertEquals("9.0.0", update.findViewById<TextView>(R.id.tv_version_name).text.toString())
            assertEquals(View.GONE, update.findViewById<View>(R.id.btn_cancel).visibility)
            update.findViewById<View>(R.id.btn_submit).performClick()
            // Without the overlay permission the download runs in the background after 暂不开启.
            TestEnv.waitFor { ShadowAlertDialog.getLatestAlertDialog() }.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            // The recorded service start for UpdateService is matched by its component class name.
            val start = TestEnv.waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.takeIf { it.component?.className == UpdateService::class.java.name } }
            assertTrue(start.getStringExtra("downloadUrl")!!.endsWith("files/$apk"))
            // The service is created and started by hand with the recorded intent, because
            // Robolectric only recorded the start.
            Robolectric.buildService(UpdateService::class.java, start).create().startCommand(0, 1)
            val file = File(FileUtil.getFileCacheDirectory(main, FileUtil.getDownloadCachePath()), apk)
            // The download is complete when the cached file reaches the 4096 bytes saved above.
            TestEnv.waitFor { if (file.length() == 4096L) true else null }
            // Its thread posts the end of the download after the file is written; the test ends once that is handled here.
            TestEnv.waitFor { if (Thread.getAllStackTraces().keys.none { it.javaClass.name == UpdateService::class.java.name + "\$DownloadThread" }) true else null }
        } finally {
            store.withdrawVersion(90)
        }
    }

    @Test
    fun dictionariesAreCachedAndTheTabsKeepTheirPages() {
        val main = signIn()
        // The HomeFragment reference is kept so that its visibility can be checked after switching
        // tabs.
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        // The dictionary service start is taken from the recorded services and then run by hand.
        val start = TestEnv.waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.takeIf { it.component?.className == ProdUnitService::class.java.name } }
        Robolectric.buildService(ProdUnitService::class.java, start).create().startCommand(0, 1)
        // Both the usage-type and the frequency dictionaries must be non-empty in GlobalParam.
        TestEnv.waitFor { if (GlobalParam.getProd(ProdUnitService.UnitType.USAGE_TYPE).isNotEmpty() && GlobalParam.getProd(ProdUnitService.UnitType.PROD_FREQUENCY).isNotEmpty()) true else null }
        main.tab("患者")
        val patients = TestEnv.waitFor { main.supportFragmentManager.fragments.firstOrNull { it is PatientScanListFragment } }
        main.tab("首页")
        // Switching back to the home tab shows the home fragment and hides the patient fragment.
        assertTrue(home.isVisible && !patients.isVisible)
        main.tab("患者")
        // The patient fragment found now is the same instance as before, so the tab kept its page
        // instead of recreating it.
        assertSame(patients, main.supportFragmentManager.fragments.first { it is PatientScanListFragment })
    }
}
