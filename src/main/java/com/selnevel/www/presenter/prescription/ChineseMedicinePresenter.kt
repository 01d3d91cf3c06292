/*
 * Adds to ParameterPresenter a submit that sends the parameter map through tcmSaveOrUpdate and
 * passes non-null response data, or any error, to the view.
 */
package com.selnevel.www.presenter.prescription

import com.selnevel.www.http.rx.subscribeOnMain
import java.util.HashMap

class ChineseMedicinePresenter:ParameterPresenter(){
    fun submit(params: HashMap<String, Any>) {
        mModel?.tcmSaveOrUpdate(params)?.subscribeOnMain(mContext!!, onSuccess = {
            if (it.data != null) {
                mView?.showDataSuccess(it.data!!)
            }
        }){
            mView!!.showDataError(it)
        }
    }

}
