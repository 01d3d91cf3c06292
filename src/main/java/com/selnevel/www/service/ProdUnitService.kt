/*
 * A started service that downloads seven lookup lists from the API one after another and stops
 * itself once all of them have been stored. Each list's data is serialized to JSON with Gson and
 * passed to GlobalParam.saveProd under its type code. The next request is sent only after the
 * previous response has been saved. Binding is not supported.
 */
package com.selnevel.www.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.gson.Gson
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import io.reactivex.Observable
import com.selnevel.www.http.rx.subscribeOnMain

class ProdUnitService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Every start command launches a new download chain, even while an earlier one is still
     * running.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        getProdUnit()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun getProdUnit() {
        // stopSelf is called only from the success callback.
        getUnit().subscribeOnMain(this, false, onSuccess = {
            stopSelf()
        })
    }

    /**
     * Each flatMap saves the previous response and then issues the next request, so the order is
     * fixed from TCM_PROD_UNIT to OCCUPATION. An error in any request ends the chain, and the
     * later types are neither fetched nor saved.
     */
    private fun getUnit(): Observable<BaseBean<List<ProdUnitBean>>> {
        return ApiManager.getApiService().getProdUnit(ProdUnitService.UnitType.TCM_PROD_UNIT)
            .flatMap {
                GlobalParam.saveProd(ProdUnitService.UnitType.TCM_PROD_UNIT, Gson().toJson(it.data))
                ApiManager.getApiService().getProdUnit(ProdUnitService.UnitType.TCM_USAGE_TYPE)
            }
            .flatMap {
                GlobalParam.saveProd(
                    ProdUnitService.UnitType.TCM_USAGE_TYPE,
                    Gson().toJson(it.data)
                )
                ApiManager.getApiService().getProdUnit(ProdUnitService.UnitType.PROD_UNIT)
            }
            .flatMap {
                GlobalParam.saveProd(ProdUnitService.UnitType.PROD_UNIT, Gson().toJson(it.data))
                ApiManager.getApiService().getProdUnit(ProdUnitService.UnitType.USAGE_TYPE)
            }
            .flatMap {
                GlobalParam.saveProd(ProdUnitService.UnitType.USAGE_TYPE, Gson().toJson(it.data))
                ApiManager.getApiService().getProdUnit(ProdUnitService.UnitType.PROD_FREQUENCY)
            }
            .flatMap {
                GlobalParam.saveProd(
                    ProdUnitService.UnitType.PROD_FREQUENCY,
                    Gson().toJson(it.data)
                )
                ApiManager.getApiService().getProdUnit(ProdUnitService.UnitType.CHARGE_UNIT)
            }
            .flatMap {
                GlobalParam.saveProd(ProdUnitService.UnitType.CHARGE_UNIT, Gson().toJson(it.data))
                ApiManager.getApiService().getProdUnit(ProdUnitService.UnitType.OCCUPATION)
            }
            .map {
                GlobalParam.saveProd(ProdUnitService.UnitType.OCCUPATION, Gson().toJson(it.data))
                it
            }
    }

    object UnitType {
        const val TCM_PROD_UNIT = "TCM_PROD_UNIT"//中药计量单位
        const val TCM_USAGE_TYPE = "TCM_USAGE_TYPE"
        const val PROD_UNIT = "PROD_UNIT"//非中药计量单位
        const val USAGE_TYPE = "USAGE_TYPE"
        const val PROD_FREQUENCY = "PROD_FREQUENCY"
        const val CHARGE_UNIT = "CHARGE_UNIT"
        /**
         * The OCCUPATION constant is sent and stored as "DOCTOR_TITLE", not under its own name.
         */
        const val OCCUPATION = "DOCTOR_TITLE"
    }
}
