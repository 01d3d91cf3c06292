/*
 * Lists patients in pages of 20, filtered by a search keyword, and sends the article from the
 * fragment arguments to the group chat of each selected patient. The IME search action, or
 * clearing the search box, sets keyWord and calls onRefresh, which reloads the list through
 * loadListData. Each load then passes through addData, which resets the select-all button and the
 * adapter's selectMap. Submit reports the share count, sends one IM message per selected patient
 * and records each delivered message on the server. The activity finishes when the callback for
 * the last recipient index completes.
 */
package com.selnevel.www.ui.patient

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseListFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.home.bean.ArticleListBean
import com.selnevel.www.ui.patient.adapter.SharePatientListAdapter
import com.selnevel.www.ui.patient.bean.PatientListBean
import com.selnevel.www.utils.LoadingUtils
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.rong.CustomizeArticleMessage
import io.reactivex.Observable
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import com.selnevel.www.http.rx.subscribeOnMain

class ShareArticleListFragment: BaseListFragment<BaseBean<List<PatientListBean>>, PatientListBean>() {

	/**
	 * Read lazily from the "info" argument that newInstance stores; the forced cast throws if the
	 * fragment was built without it.
	 */
	private val info: ArticleListBean by lazy {
		arguments!!.getSerializable("info") as ArticleListBean
	}
	private var mAdapter: SharePatientListAdapter? = null
	/**
	 * Passed as the search term to selectUserBrandList; reset to an empty string when the search
	 * box is cleared.
	 */
	private var keyWord = ""


	override fun attachLayoutRes(): Int {
		return R.layout.fragment_share_patient_list
	}

	override fun initView(view: View) {
		// Pull-to-refresh is off, so reloads come only from the search box.
		setRefreshEnable(false)
	}

	override fun initListener() {
		view!!.findViewById<EditText>(R.id.edt_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(tv: TextView, action: Int, kv: KeyEvent?): Boolean {
				// 3 is the IME search action
				if (action == 3) {
					val edt_search = view!!.findViewById<EditText>(R.id.edt_search)
					keyWord = edt_search.text.toString()
					onRefresh()
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false
			}
		})
		val edt_search = view!!.findViewById<EditText>(R.id.edt_search)
		edt_search.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				val length = s.toString().length
				// Clearing the text, including through btn_close, reloads the unfiltered list.
				// Typing non-empty text only shows the close button and does not search until the
				// IME search action.
				if (length == 0) {
					keyWord = ""
					onRefresh()
				}
				val btn_close = view!!.findViewById<ImageButton>(R.id.btn_close)
				btn_close.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
			}

			override fun beforeTextChanged(
				s: CharSequence?,
				start: Int,
				count: Int,
				after: Int
			) {

			}

			override fun onTextChanged(
				s: CharSequence?,
				start: Int,
				before: Int,
				count: Int
			) {

			}

		})

		view!!.findViewById<ImageButton>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				val edt_search = view!!.findViewById<EditText>(R.id.edt_search)
				edt_search.setText("")
			}
		})
		view!!.findViewById<TextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener{
			override fun onClick(v: View?) {
				if (null != mAdapter) {
					LoadingUtils.show(mActivity)
					// The recipients are the values of the adapter's selectMap, which addData
					// clears on every load, so selections do not survive a new search.
					val lis = mAdapter!!.selectMap.values.toList()
					// With nothing selected, the loading dialog is closed and nothing is sent.
					if (lis.isEmpty()) {
						LoadingUtils.dismiss()
						return
					}
					// The share count is reported once with the number of recipients; its result
					// is ignored and does not gate the sends below.
					ApiManager.getApiService().updateShareNum(info.articleId, lis.size).subscribeOnMain(
						mActivity, onSuccess = {

						}
					)

					// Sends are not chained; each callback checks its own index i. With 3
					// recipients, only the callback for i = 2 closes the page, even if earlier
					// sends are still pending.
					for (i in lis.indices) {
						val bean = lis[i]
						val message = CustomizeArticleMessage.obtain(info.articleId.toString(),info.title,info.articleUrl,info.summary,info.abstractImgUrl)

						RongIM.getInstance().sendMessage(
							Message.obtain(
								bean.ryGroupId,
								Conversation.ConversationType.GROUP,
								message as MessageContent
							), "patient", null, object : IRongCallback.ISendMessageCallback {
								override fun onSuccess(message: Message) {
									LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list")
									// Once the IM message is delivered, the same article is
									// recorded on the server for this patient's order.
									medicalAdviceMessage(bean.userId.toInt(), bean.brandId.toInt(),bean.inquiryOrdId,info.articleId).subscribeOnMain(
										MyApplication.application, false, { _ ->
											// the last send finishes the page
											if (i>=lis.size-1){
												try {
													LoadingUtils.dismiss()
												} catch (e: Exception) {
													e.printStackTrace()
												}
												CustomToast(MyApplication.application, "发送成功").show()
												mActivity.finish()
											}
										}) {
										// On a failed record, the error text is shown; for the
										// last index the page closes without the success toast.
										CustomToast(mActivity, it).show()
										if (i>=lis.size-1) finishAfterFailedSend()
									}
								}

								override fun onAttached(message: Message) {}
								// A failed IM send is logged, with no record call or toast; the last one finishes the page.
								override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
									NLog.e(errorCode.toString())
									if (i>=lis.size-1) finishAfterFailedSend()
								}

							})
					}
				}
			}

		})
	}

	/** A failed send to the last recipient still closes the loading dialog and the page. */
	private fun finishAfterFailedSend() {
		try {
			LoadingUtils.dismiss()
		} catch (e: Exception) {
			e.printStackTrace()
		}
		mActivity.finish()
	}

	/**
	 * Returns the sendArticleMessage request unsubscribed; the caller subscribes after each IM
	 * send.
	 */
	fun medicalAdviceMessage(userId: Int, brandId: Int, inquiryOrdId: String, articleId: Int): Observable<BaseBean<Any>> {
		return ApiManager.getApiService().sendArticleMessage(userId, brandId, inquiryOrdId, articleId)
	}


	override fun loadListData(): Observable<BaseBean<List<PatientListBean>>> {
		// Requests page `page` with 20 rows, an empty first argument and the current keyWord.
		return ApiManager.getApiService().selectUserBrandList("", page, 20, keyWord)
			.map<BaseBean<List<PatientListBean>>> {
				val transferResult = BaseBean<List<PatientListBean>>()
				transferResult.code = it.code
				transferResult.data = it.data?.resultData
				transferResult
			}
	}

	override fun isNoMoreData(result: BaseBean<List<PatientListBean>>): Int {
		// For example, an empty first page gives EMPTY_DATA (onDataEmpty shows), an empty later
		// page gives NO_MORE_DATA, and any non-empty page gives NORMAL.
		return if (page == INIT_PAGE && result.data.isNullOrEmpty()) {
			EMPTY_DATA
		} else {
			if (result.data.isNullOrEmpty()) {
				NO_MORE_DATA
			} else {
				NORMAL
			}
		}
	}

	override fun setOrNotifyAdapter() {
		// The adapter is created once on the shared data list; later loads only notify, because
		// addData changes that list in place.
		if (mAdapter == null) {
			mAdapter = SharePatientListAdapter(mActivity, data){

			}
			recyclerView.layoutManager = LinearLayoutManager(mActivity)
			recyclerView.adapter = mAdapter
		} else {
			mAdapter!!.notifyDataSetChanged()
		}
	}

	override fun addData(
		isRefresh: Boolean,
		result: BaseBean<List<PatientListBean>>
	) {
		// Select-all and selections are reset on every load, whether refresh or next page, since
		// isRefresh is not checked.
		val view = requireView().findViewById<TextView>(R.id.btn_choose_all)
		view.isSelected = false
			if (null != mAdapter && null != mAdapter!!.selectMap) {
				mAdapter!!.selectMap.clear()
			}

			// A null result list adds nothing.
			data?.addAll(result.data?: ArrayList<PatientListBean>())

	}

	override fun onDataEmpty() {
		progressLayout.showEmpty(
			"暂无患者数据",
			R.mipmap.empty_topic,
			object : View.OnClickListener {
				// The empty-state click has no action.
				override fun onClick(view: View) {
				}
			})
	}

	companion object{
		/**
		 * Stores the article under "info", the key the lazy info property reads.
		 */
		fun newInstance(info: ArticleListBean): Fragment {
			val fm = ShareArticleListFragment()
			val bundle = Bundle()
			bundle.putSerializable("info", info)
			fm.arguments = bundle
			return fm
		}
	}


}
