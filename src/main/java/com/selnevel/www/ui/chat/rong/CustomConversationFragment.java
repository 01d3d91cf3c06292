/*
 * Extends the IM library's conversation screen for a doctor-side consultation chat. Once the
 * hosting ConversationActivity hands over the consultation record through sendData, the fragment
 * builds a diagnosis draft and fills the action button row. It then loads diagnosis and order
 * state through CustomConversationPresenter and subscribes to LiveEventBus channels that trigger
 * reloads or status changes. A MessageInterceptor watches messages this client sends, reports
 * qualifying ones to the presenter and moves the order status forward, ending it when a close
 * notification goes out. Presenter results all come back through showDataSuccess, which dispatches
 * on their runtime type.
 */
package com.selnevel.www.ui.chat.rong;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.selnevel.www.R;
import com.selnevel.www.app.MyApplication;
import com.selnevel.www.base.model.IView;
import com.selnevel.www.extension.Constant;
import com.selnevel.www.extension.GlobalParam;
import com.selnevel.www.presenter.rong.CustomConversationPresenter;
import com.selnevel.www.ui.chat.bean.CustomConversationList;
import com.selnevel.www.ui.chat.bean.OrderStateBean;
import com.selnevel.www.ui.home.bean.ArticleListBean;
import com.selnevel.www.ui.home.bean.UsrMobileVisitForm;
import com.selnevel.www.ui.home.inquiry.InquirySelectDialog;
import com.selnevel.www.ui.mine.ReportActivity;
import com.selnevel.www.ui.prescription.activity.DoctorAdviseActivity;
import com.selnevel.www.ui.prescription.activity.RefundActivity;
import com.selnevel.www.ui.prescription.bean.AdviseInfo;
import com.selnevel.www.ui.prescription.bean.DiagnosisBean;
import com.selnevel.www.ui.prescription.bean.DiagnosisSubmitBean;
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetail;
import com.selnevel.www.ui.prescription.bean.DoctorAdviseDetailBean;
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto;
import com.selnevel.www.ui.prescription.bean.OrdMobileWmDto;
import com.selnevel.www.ui.prescription.bean.OrdTcmPrescriptionResDto;
import com.selnevel.www.ui.prescription.bean.OrdWmPrescriptionResDto;
import com.selnevel.www.ui.prescription.bean.PrescriptionAuthBean;
import com.selnevel.www.ui.prescription.bean.PrescriptionAuthEnum;
import com.selnevel.www.ui.visit.VisitActivity;
import com.selnevel.www.utils.CommonUtil;
import com.selnevel.www.utils.DataUtlis;
import com.selnevel.www.utils.NLog;
import com.selnevel.www.utils.PermissionHelper;
import com.selnevel.www.widget.ArticleSelectDialog;
import com.selnevel.www.widget.CustomToast;
import com.selnevel.www.widget.MessageDialog;
import com.selnevel.www.widget.SoftKeyBoardListener;
import com.selnevel.www.widget.rong.CustomizeAdviseMessage;
import com.selnevel.www.widget.rong.CustomizeArticleMessage;
import com.selnevel.www.widget.rong.CustomizeInquiryMessage;
import com.selnevel.www.widget.rong.CustomizePatientMessage;
import com.selnevel.www.widget.rong.RcButtonView;
import com.selnevel.www.widget.rong.VisitTaskMessage;
import com.selnevel.www.widget.rong.VisitTaskTxtMessage;

import io.rong.callkit.MIRongCallListener;
import io.rong.callkit.MultiVideoCallActivity;
import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.IMCenter;
import io.rong.imkit.MessageInterceptor;
import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.ConversationFragment;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Doubles as the presenter's view, so every successful request lands in showDataSuccess and every
 * failure in showDataError.
 */
public class CustomConversationFragment extends ConversationFragment implements IView<Object> {
    /**
     * Consultation record supplied by sendData; it stays null until then, and several actions
     * below dereference it without a check, so they rely on sendData having run first.
     */
    private CustomConversationList mConversationInfo = null;
    private CustomConversationPresenter mPresenter;
    private RcButtonView rcLayoutBtn;
    /**
     * Diagnosis draft built from the record in sendData, replaced by a fetched diagnosis when one
     * has a diagnoseId, and set to null once a close notification is sent. Callers that build an
     * AdviseInfo fall back to record fields when it is null.
     */
    private DiagnosisSubmitBean mDiagnosisSubmitBean = null;
    /**
     * Context handed over by sendData rather than getContext(); it is later cast to
     * ConversationActivity, AppCompatActivity and Activity, so it must be the hosting activity.
     */
    private Context mContext = null;
    public RongExtension rcExtension;
    private View hintView;
    private ImageButton btnConfig;
    /**
     * Remembers which list request is pending: 1 after inquiryClick, 2 after articleClick. Both
     * results arrive as a plain List, so showDataSuccess needs this value to pick the dialog.
     */
    private int clickType = 0;
    /**
     * The interceptor on the IMCenter singleton is the one the last created or resumed chat put
     * there; a chat opened over this one replaces it until this one resumes.
     */
    private static MessageInterceptor registeredInterceptor;
    /**
     * This fragment's own interceptor, kept so onResume can reinstall it and onDestroy can tell
     * whether the installed one is still its own.
     */
    private MessageInterceptor messageInterceptor;

    /**
     * Type codes passed to the presenter's medicalAdviceMessage. messageType maps message content
     * to them, and the interceptor compares against them.
     */
    interface MessageType {
        Integer VOICE = 1;
        Integer PICTURE = 2;
        Integer TEXT = 3;
        Integer SUPPLEMENT = 4;
        Integer CLOSE = 5;
        Integer ADVISE = 6;
        Integer SHARE = 7;
        Integer INQUIRY = 8;
        Integer ARTICLE = 9;
        Integer REFUND = 10;
        Integer PLAN = 11;
        Integer TASK = 12;
    }

    /**
     * Order status values held in the record's state field. The handlers below only move the state
     * to ALREADY_START or ORDER_END, and never away from ORDER_END or ORDER_RETURN.
     */
    interface PayOrderStatus {
        Integer WAIT_START = 11;
        Integer WAIT_CELL_START = 12;
        Integer ALREADY_START = 13;
        Integer ORDER_END = 14;
        Integer ORDER_RETURN = 15;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record arrives through a callback registered on the activity's companion rather than
        // through fragment arguments. Everything that needs the record is therefore set up inside
        // sendData. It touches rcLayoutBtn and hintView, which onViewCreated assigns, so it must
        // be invoked after the view exists.
        ConversationActivity.Companion.setSendActivityData(new SendActivityData() {
            @Override
            public void sendData(Context context, CustomConversationList info) {
                mContext = context;
                mConversationInfo = info;
                // The draft starts from record fields plus the signed-in doctor's id; string-typed
                // fields such as buyType and doctorId are produced by concatenating with an empty
                // string.
                mDiagnosisSubmitBean = new DiagnosisSubmitBean();
                mDiagnosisSubmitBean.setInquiryOrdId(mConversationInfo.getPayOrderId());
                mDiagnosisSubmitBean.setUserId(mConversationInfo.getUserId());
                mDiagnosisSubmitBean.setAge(mConversationInfo.getAge());
                mDiagnosisSubmitBean.setBrandId(mConversationInfo.getBrandId());
                mDiagnosisSubmitBean.setUserSex(mConversationInfo.getSex());
                mDiagnosisSubmitBean.setUserName(mConversationInfo.getPatientName());
                mDiagnosisSubmitBean.setBuyType("" + mConversationInfo.getBuyType());
                mDiagnosisSubmitBean.setLeadId(mConversationInfo.getLeadId());
                mDiagnosisSubmitBean.setDoctorId("" + GlobalParam.INSTANCE.getUserInfo().getId());
                mDiagnosisSubmitBean.setMSelf(mConversationInfo.getMSelf());
                mDiagnosisSubmitBean.setCreateState(mConversationInfo.getCreateState());
                mDiagnosisSubmitBean.setPrescriptionAuth(mConversationInfo.getPrescriptionAuth());
                // A new presenter is created and attached on every sendData call, so any earlier
                // presenter instance is simply dropped.
                mPresenter = new CustomConversationPresenter();
                mPresenter.attachView(context, CustomConversationFragment.this);
                initEditHight(hintView);
                if (mConversationInfo != null) {
                    // Chooses the button set: mSelf "1" gets the video variant when buyType is 15
                    // and the standard set otherwise. Other records get no buttons when
                    // prescriptionAuth is "1" and the reduced set when it is anything else.
                    if (mConversationInfo.getMSelf().equals("1")) {
                        if (mConversationInfo.getBuyType() == 15) {
                            rcLayoutBtn.setList(DataUtlis.INSTANCE.getRcMessageVideoData());
                        } else {
                            rcLayoutBtn.setList(DataUtlis.INSTANCE.getRcMessageData());
                        }
                        rcLayoutBtn.notifyDataSetChanged();
                        rcLayoutBtn.setVisibility(View.VISIBLE);
                    }else{
                        if (mConversationInfo.getPrescriptionAuth().equals("1")) {
                            rcLayoutBtn.setVisibility(View.GONE);
                        } else {
                            rcLayoutBtn.setList(DataUtlis.INSTANCE.getRcMessageData2());
                            rcLayoutBtn.notifyDataSetChanged();
                            rcLayoutBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (mConversationInfo != null) {
                    // Initial loads: the diagnosis result comes back as a DiagnosisSubmitBean and
                    // may replace the draft, while getSureState's result is handled wherever it
                    // lands in showDataSuccess.
                    mPresenter.getDiagnosisData(mConversationInfo.getPayOrderId(),
                            mConversationInfo.getBrandId(),
                            mConversationInfo.getUserId());
                    mPresenter.getSureState("" + mConversationInfo.getBrandId(),
                            mConversationInfo.getUserId());
                }

                // Each observer is bound to the hosting activity as lifecycle owner, so the
                // subscriptions follow the activity's lifecycle rather than this fragment's.
                LiveEventBus.get().with("update_status").observe((ConversationActivity) mContext, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        if (mConversationInfo != null) {
                            mPresenter.getSureState("" + mConversationInfo.getBrandId(),
                                    mConversationInfo.getUserId());
                        }
                    }
                });
                // Only a DoctorAdviseDetailBean payload triggers a send; any other payload on this
                // channel is ignored.
                LiveEventBus.get().with("send_advise").observe((ConversationActivity) mContext, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        if (o instanceof DoctorAdviseDetailBean) {
                            DoctorAdviseDetailBean adviseDetailBean = (DoctorAdviseDetailBean) o;
                            sendAdvise(adviseDetailBean);
                        }
                    }
                });
                LiveEventBus.get().with("refresh_conversation_diagnosis").observe((ConversationActivity) mContext, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        if (mConversationInfo != null) {
                            mPresenter.getDiagnosisData(mConversationInfo.getPayOrderId(),
                                    mConversationInfo.getBrandId(),
                                    mConversationInfo.getUserId());
                        }
                    }
                });
                // The reloaded order state returns as an OrderStateBean, which overwrites both the
                // record's state and its payOrderId.
                LiveEventBus.get().with("refresh_conversation_order_state").observe((ConversationActivity) mContext, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        if (mConversationInfo != null) {
                            mPresenter.getOrderState("" + mConversationInfo.getBrandId(),
                                    mConversationInfo.getUserId(),
                                    mConversationInfo.getLeadId());
                        }
                    }
                });

                // After a refund flow finishes, the order is marked started both on the server and
                // locally, unless it has already ended or been returned.
                LiveEventBus.get().with("refund_finish").observe((ConversationActivity) mContext, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        if (mConversationInfo != null) {
                            if (mConversationInfo.getState() != PayOrderStatus.ORDER_END && mConversationInfo.getState() != PayOrderStatus.ORDER_RETURN) {
                                mPresenter.updateState(mConversationInfo.getBrandId(), mConversationInfo.getUserId(), PayOrderStatus.ALREADY_START, mConversationInfo.getLeadId());
                                mConversationInfo.setState(PayOrderStatus.ALREADY_START);
                            }
                        }
                    }
                });
                LiveEventBus.get().with("refresh_advise_state").observe((ConversationActivity) mContext, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        // Inserts the local pharmacist notification before the status update, so
                        // it runs even when the order has already ended.
                        sendPharmacistInformation();
                        if (mConversationInfo != null) {
                            if (mConversationInfo.getState() != PayOrderStatus.ORDER_END && mConversationInfo.getState() != PayOrderStatus.ORDER_RETURN) {
                                mPresenter.updateState(mConversationInfo.getBrandId(), mConversationInfo.getUserId(), PayOrderStatus.ALREADY_START, mConversationInfo.getLeadId());
                                mConversationInfo.setState(PayOrderStatus.ALREADY_START);
                            }
                        }
                    }
                });
            }
        });
        // Installs this instance's interceptor and records it in the shared static slot in one
        // expression, so the slot and the library's interceptor always agree.
        IMCenter.getInstance().setMessageInterceptor(registeredInterceptor = messageInterceptor = new MessageInterceptor() {
            @Override
            public boolean interceptOnSendMessage(Message message) {
                // Returning false here and in the other callbacks leaves sending and receiving to
                // the library's normal handling; the interceptor only observes.
                return false;
            }

            @Override
            public boolean interceptOnSentMessage(Message message) {
                // Every sent message asks the conversation list to refresh, even before sendData
                // has supplied a record.
                LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list");
                if (message.getContent() instanceof CustomizeAdviseMessage) {
                    sendPharmacistInformation();
                }
                if (mConversationInfo != null) {
                    // A supplement notification (getState 2) is always reported. Voice, picture
                    // and text are reported only when the throttle below allows it, and other
                    // types are not reported from this branch.
                    if (getState(message) == 2) {
                        mPresenter.medicalAdviceMessage(
                                "" + mConversationInfo.getPayOrderId(),
                                "" + mConversationInfo.getPatientName(),
                                messageType(message),
                                "" + mConversationInfo.getUserId(),
                                "" + mConversationInfo.getBrandId(),
                                lastMessage(message));
                    } else {
                        if (messageType(message) == MessageType.VOICE || messageType(message) == MessageType.PICTURE || messageType(message) == MessageType.TEXT) {
                            // Throttles reports per target to one every 180000 ms (1000 * 180).
                            // For example, text sent 100 s after the last report is skipped, but
                            // text sent 200 s after it is reported and restarts the timer. A
                            // stored time of 0, or an order that is waiting, ended or returned,
                            // always reports.
                            if (System.currentTimeMillis() - GlobalParam.INSTANCE.getSendMessageTime(mConversationInfo.getTargetId()) > 1000 * 180
                                    || GlobalParam.INSTANCE.getSendMessageTime(mConversationInfo.getTargetId()) == 0
                                    || mConversationInfo.getState() == PayOrderStatus.WAIT_START
                                    || mConversationInfo.getState() == PayOrderStatus.ORDER_END || mConversationInfo.getState() == PayOrderStatus.ORDER_RETURN) {
                                mPresenter.medicalAdviceMessage(
                                        "" + mConversationInfo.getPayOrderId(),
                                        "" + mConversationInfo.getPatientName(),
                                        messageType(message),
                                        "" + mConversationInfo.getUserId(),
                                        "" + mConversationInfo.getBrandId(),
                                        lastMessage(message));
                                GlobalParam.INSTANCE.saveSendMessageTime(mConversationInfo.getTargetId(), System.currentTimeMillis());
                            }
                        }
                    }
                    // Status advance: skipped for ended or returned orders and for payState 5, the
                    // same value on which refund() stops with a toast. A close notification
                    // (getState 1) moves to ORDER_END; any other sent message moves to
                    // ALREADY_START.
                    if (mConversationInfo.getState() != PayOrderStatus.ORDER_END && mConversationInfo.getState() != PayOrderStatus.ORDER_RETURN) {
                        if (mConversationInfo.getPayState() != 5) {
                            mPresenter.updateState(mConversationInfo.getBrandId(), mConversationInfo.getUserId(), getState(message) == 1 ? PayOrderStatus.ORDER_END :
                                    PayOrderStatus.ALREADY_START, mConversationInfo.getLeadId());
                            mConversationInfo.setState(getState(message) == 1 ? PayOrderStatus.ORDER_END :
                                    PayOrderStatus.ALREADY_START);
                            if (getState(message) == 1) {
                                // Dropping the draft after closing makes later button actions fall
                                // back to the record's payOrderId and the signed-in doctor's id.
                                mDiagnosisSubmitBean = null;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean interceptReceivedMessage(Message message, int i, boolean b, boolean b1) {
                return false;
            }
        });
    }

    /**
     * Writes a local outgoing notification instead of sending one through the network send path.
     * Its extra "3" makes messageType read it as ADVISE and getState return 3.
     */
    private void sendPharmacistInformation() {
        InformationNotificationMessage message = InformationNotificationMessage.obtain("已将处方提交至药师审核，审核通过后会发送");
        message.setExtra("3");
        IMCenter.getInstance().insertOutgoingMessage(Conversation.ConversationType.GROUP, mConversationInfo.getTargetId(), Message.SentStatus.SENT, message, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list");
                // mList and mAdapter are inherited from ConversationFragment; the 150 ms delay
                // gives the inserted message time to reach the adapter before scrolling to the
                // last position.
                mList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mList.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                }, 150);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Maps sent content to a MessageType code by checking classes in order. Notifications are
     * decoded by their extra: "1" gives CLOSE (5), "2" SUPPLEMENT (4), "3" ADVISE (6), "4" REFUND
     * (10), and any other extra gives 0. Content of a class not listed here counts as TEXT (3).
     */
    private int messageType(Message message) {
        if (message.getContent() instanceof HQVoiceMessage) {
            return MessageType.VOICE;
        } else if (message.getContent() instanceof ImageMessage) {
            return MessageType.PICTURE;
        } else if (message.getContent() instanceof TextMessage) {
            return MessageType.TEXT;
        } else if (message.getContent() instanceof CustomizeAdviseMessage) {
            return MessageType.ADVISE;
        } else if (message.getContent() instanceof InformationNotificationMessage) {
            InformationNotificationMessage notificationMessage = (InformationNotificationMessage) message.getContent();
            if (notificationMessage.getExtra().equals("1")) {
                return MessageType.CLOSE;
            } else if (notificationMessage.getExtra().equals("2")) {
                return MessageType.SUPPLEMENT;
            } else if (notificationMessage.getExtra().equals("3")) {
                return MessageType.ADVISE;
            } else if (notificationMessage.getExtra().equals("4")) {
                return MessageType.REFUND;
            }
            return 0;
        } else if (message.getContent() instanceof CustomizePatientMessage) {
            return MessageType.SHARE;
        } else if (message.getContent() instanceof CustomizeInquiryMessage) {
            return MessageType.INQUIRY;
        } else if (message.getContent() instanceof CustomizeArticleMessage) {
            return MessageType.ARTICLE;
        } else if (message.getContent() instanceof VisitTaskMessage) {
            return MessageType.PLAN;
        } else if (message.getContent() instanceof VisitTaskTxtMessage) {
            return MessageType.TASK;
        }
        return MessageType.TEXT;
    }

    /**
     * Only text messages contribute a preview; every other type reports an empty string.
     */
    private String lastMessage(Message message) {
        if (message.getContent() instanceof TextMessage) {
            TextMessage msg = (TextMessage) message.getContent();
            return msg.getContent();
        }
        return "";
    }

    /**
     * Classifies notifications for the interceptor: extra "1" returns 1 (close), "2" returns 2
     * (supplement), any other extra returns 3, and non-notification content returns 0. For
     * example, sendEnd's extra "1" yields 1, and sendRefund's extra "4" yields 3.
     */
    private int getState(Message message) {
        if (message.getContent() instanceof InformationNotificationMessage) {
            InformationNotificationMessage notificationMessage = (InformationNotificationMessage) message.getContent();
            if (notificationMessage.getExtra().equals("1")) {
                return 1;
            } else if (notificationMessage.getExtra().equals("2")) {
                return 2;
            }
            return 3;
        }
        return 0;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rcLayoutBtn = view.findViewById(R.id.rc_layout_btn);
        rcExtension = view.findViewById(R.id.rc_extension);
        hintView = view.findViewById(R.id.rc_hint_layout);
        btnConfig = view.findViewById(R.id.btn_config);
        rcLayoutBtn.setClickListener(new RcButtonView.ItemClickView() {
            @Override
            public void itemClick(View view, String s) {
                // The button row reports its label text, and click() dispatches on that exact
                // string.
                click(s);
            }
        });
        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The call listener is registered through a static setter on the call activity class
        // rather than on this instance. Its callbacks dereference mConversationInfo and mPresenter
        // without checks.
        MultiVideoCallActivity.setMiRongCallListener(new MIRongCallListener() {
            @Override
            public void onCallOutgoing(RongCallSession rongCallSession, SurfaceView surfaceView) {
                // An outgoing video call is reported with the literal type 9 and a fixed preview
                // text instead of going through messageType.
                mPresenter.medicalAdviceMessage(
                        "" + mConversationInfo.getPayOrderId(),
                        "" + mConversationInfo.getPatientName(),
                        9,
                        "" + mConversationInfo.getUserId(),
                        "" + mConversationInfo.getBrandId(),
                        "医生邀请您[视频通话]");
            }

            @Override
            public void onCallConnected(RongCallSession rongCallSession, SurfaceView surfaceView) {
                // A connected call counts as contact with the patient, so an order that is neither
                // ended nor returned moves to ALREADY_START.
                if (mConversationInfo.getState() != PayOrderStatus.ORDER_END && mConversationInfo.getState() != PayOrderStatus.ORDER_RETURN) {
                    mPresenter.updateState(mConversationInfo.getBrandId(), mConversationInfo.getUserId(), PayOrderStatus.ALREADY_START, mConversationInfo.getLeadId());
                    mConversationInfo.setState(PayOrderStatus.ALREADY_START);
                }
            }

            @Override
            public void onCallDisconnected(RongCallSession rongCallSession, RongCallCommon.CallDisconnectedReason callDisconnectedReason) {

            }
        });
    }

    /**
     * Builds the advise payload once for all labels. The draft may be null, in which case the
     * inquiry order id comes from the record and the doctor id from the signed-in user. A label
     * that matches no case does nothing.
     */
    private void click(String s) {
        DoctorAdviseDetail detail = new DoctorAdviseDetail();
        detail.ordMobileDiagnosisDto = mDiagnosisSubmitBean;
        AdviseInfo info = new AdviseInfo();
        info.setBrandId(mConversationInfo.getBrandId());
        info.setUserId(mConversationInfo.getUserId());
        info.setTargetId(mConversationInfo.getTargetId());
        info.setInquiryOrdId(mDiagnosisSubmitBean != null ? mDiagnosisSubmitBean.getInquiryOrdId() : mConversationInfo.getPayOrderId());
        info.setMDiagnosisSubmitBean(mDiagnosisSubmitBean);
        info.setTemplate(0);
        String doctorId = mDiagnosisSubmitBean != null ? mDiagnosisSubmitBean.getDoctorId() : "" + GlobalParam.INSTANCE.getUserInfo().getId();
        switch (s) {
            case "开中草药":
                // The two prescription labels only ask the server for authority, passing the TCM
                // or WM type. The activity launch happens later in showDataSuccess when a
                // PrescriptionAuthBean arrives.
                mPresenter.getPrescriptionAuth(mConversationInfo.getBrandId(), doctorId, mConversationInfo.getLeadId(), PrescriptionAuthEnum.TCM.getType());
                break;
            case "开西/成药":
                mPresenter.getPrescriptionAuth(mConversationInfo.getBrandId(), doctorId, mConversationInfo.getLeadId(), PrescriptionAuthEnum.WM.getType());
                break;
            case "诊疗":
                // The CHECKOUT advise is refused when the draft's createState is 5; otherwise
                // DoctorAdviseActivity opens directly without an authority check.
                if (mDiagnosisSubmitBean != null && mDiagnosisSubmitBean.getCreateState() == 5) {
                    new CustomToast(getActivity(), "续方不支持开诊疗").show();
                    return;
                }
                detail.adviseType = Constant.SubjectType.INSTANCE.getCHECKOUT();
                DoctorAdviseActivity.Companion.launch(mContext, info, detail);
                break;
            case "视频沟通":
                clickVideo();
                break;
            case "电话沟通":
                initCallDialog();
                break;
        }
    }

    /**
     * Starts the call only when the camera and microphone are both granted and the record has a
     * ryUserId. It opens a GROUP video call on the chat's targetId with that single user as the
     * invitee.
     */
    private void clickVideo() {
        PermissionHelper.INSTANCE.requestPermission((AppCompatActivity) mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, "需要开启相机和麦克风权限才能使用该功能哦~", new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (aBoolean) {
                    if (mConversationInfo.getRyUserId() != null) {
                        RongCallKit.CallMediaType mediaType = RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO;
                        ArrayList<String> arrayList = new ArrayList<String>();
                        arrayList.add(mConversationInfo.getRyUserId());
                        RongCallKit.startMultiCall(mContext, Conversation.ConversationType.GROUP, mConversationInfo.getTargetId(), mediaType, arrayList);
                    }
                }
                return Unit.INSTANCE;
            }
        });
    }


    /**
     * Only records with mSelf "1" may send an inquiry form; clickType is set before the request so
     * the returned List opens the form picker.
     */
    public void inquiryClick() {
        if (!mConversationInfo.getMSelf().equals("1")) {
            new CustomToast(MyApplication.Companion.getApplication(), "暂无该权限！").show();
            return;
        }
        clickType = 1;
        mPresenter.getInquiryList();
    }

    /**
     * Same permission rule as inquiryClick; clickType 2 makes the returned List open the article
     * picker instead.
     */
    public void articleClick() {
        if (!mConversationInfo.getMSelf().equals("1")) {
            new CustomToast(MyApplication.Companion.getApplication(), "暂无该权限！").show();
            return;
        }
        clickType = 2;
        mPresenter.getArticleList();
    }

    public void call() {
        CommonUtil.INSTANCE.callPhone(getActivity(), "4000000000");
    }

    /**
     * payState 5 stops with a toast, and createState 7 shows a different toast. Any other record
     * opens RefundActivity for its payOrderId; with no record nothing happens.
     */
    public void refund() {
        if (mConversationInfo != null) {
            if (mConversationInfo.getPayState() == 5) {
                new CustomToast(mContext, "已退款").show();
                return;
            } else if (mConversationInfo.getCreateState() == 7) {
                new CustomToast(mContext, "该订单无法退款").show();
            } else {
                RefundActivity.Companion.launch(getActivity(), mConversationInfo.getPayOrderId());
            }
        }
    }

    public void report() {
        ReportActivity.Companion.launch(getActivity());
    }

    /**
     * Ending is allowed only from ALREADY_START, which shows a confirmation. Waiting states and
     * ended or returned states each show a toast, and any other state does nothing.
     */
    public void clickEnd() {
        if (!mConversationInfo.getMSelf().equals("1")) {
            new CustomToast(MyApplication.Companion.getApplication(), "暂无该权限！").show();
            return;
        }
        if (mConversationInfo.getState() == PayOrderStatus.WAIT_START || mConversationInfo.getState() == PayOrderStatus.WAIT_CELL_START) {
            new CustomToast(MyApplication.Companion.getApplication(), "您尚未与患者沟通，您需与患者沟通病情后才可结束问诊，若有疑问，请联系客服！").show();
        } else if (mConversationInfo.getState() == PayOrderStatus.ORDER_END || mConversationInfo.getState() == PayOrderStatus.ORDER_RETURN) {
            new CustomToast(MyApplication.Companion.getApplication(), "该订单已经结束问诊，请勿重复操作！").show();
        } else if (mConversationInfo.getState() == PayOrderStatus.ALREADY_START) {
            initSendEndDialog();
        }
    }

    /**
     * Checks the record for null before the mSelf check, unlike inquiryClick and articleClick.
     */
    public void sendVisit() {
        if (mConversationInfo == null) return;
        if (!mConversationInfo.getMSelf().equals("1")) {
            new CustomToast(MyApplication.Companion.getApplication(), "暂无该权限！").show();
            return;
        }
        VisitActivity.Companion.launch(mContext, mConversationInfo.getUserId());
    }

    /**
     * Joins the disease names of the given diagnoses into one string through
     * DataUtlis.caseLisToString; the order of the list is kept.
     */
    private String getDetail(List<DiagnosisBean> diagnosisBeans) {
        List<String> list = diagnosisBeans
                .stream()
                .map((diagnosisBean -> diagnosisBean.getDiseaseName()))
                .collect(Collectors.toList());
        return DataUtlis.INSTANCE.caseLisToString(list);
    }

    /**
     * Sends the advise card built from the record's patient details, the diagnosis names, the
     * current time at minute precision and the order ids. The interceptor then sees a
     * CustomizeAdviseMessage and inserts the pharmacist notification.
     */
    private void sendAdvise(DoctorAdviseDetailBean info) {
        if (mConversationInfo == null) return;
        if (info == null) return;
        String id = info.getOrdMobileDiagnosisDto().getInquiryOrdId();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = format.format(new Date());
        CustomizeAdviseMessage message = CustomizeAdviseMessage.obtain(mConversationInfo.getPatientName(), mConversationInfo.getSex(), mConversationInfo.getAge(), getDetail(info.getOrdMobileDiagnosisDto().getPreDiagnosis2()), date, id,info.getPreCardOrdId());
        RongIM.getInstance().sendMessage(Message.obtain(mConversationInfo.getTargetId(), Conversation.ConversationType.GROUP, message), "advise", null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                NLog.INSTANCE.i("RC_success: " + mConversationInfo.getTargetId());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * The extra "1" is what makes the interceptor treat this message as a close: it sets ORDER_END
     * and drops the diagnosis draft once the send completes.
     */
    private void sendEnd() {
        InformationNotificationMessage message = InformationNotificationMessage.obtain("问诊已结束");
        message.setExtra("1");
        RongIM.getInstance().sendMessage(Message.obtain(mConversationInfo.getTargetId(), Conversation.ConversationType.GROUP, message), "end_chat", null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                new CustomToast(mContext, "操作成功").show();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Extra "4" reports as REFUND in messageType, but getState returns 3 for it, so the
     * interceptor moves a non-ended order to ALREADY_START.
     */
    private void sendRefund() {
        InformationNotificationMessage message = InformationNotificationMessage.obtain("问诊已退款");
        message.setExtra("4");
        RongIM.getInstance().sendMessage(Message.obtain(mConversationInfo.getTargetId(), Conversation.ConversationType.GROUP, message), "refund_chat", null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

        });
    }

    private void initMessageDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(mContext);
        builder.setMessage("您还没有写诊断，\n请前往填写");
        builder.setCommit("写诊断", new MessageDialog.OnClickListener() {
            @Override
            public void onClick(MessageDialog.Builder dialog) {
                dialog.dismiss();
            }
        });
        builder.setCancel("取消", new MessageDialog.OnClickListener() {
            @Override
            public void onClick(MessageDialog.Builder dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * On confirm the close message is sent first and the dialog is then dismissed; the status
     * change happens in the interceptor, not here.
     */
    private void initSendEndDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(mContext);
        builder.setMessage("系统默认48小时后自动结束问诊，您是否现在结束此次问诊？");
        builder.setCommit("确定", new MessageDialog.OnClickListener() {
            @Override
            public void onClick(MessageDialog.Builder dialog) {
                sendEnd();
                dialog.dismiss();
            }
        });
        builder.setCancel("取消", new MessageDialog.OnClickListener() {
            @Override
            public void onClick(MessageDialog.Builder dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void initCallDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(mContext);
        builder.setMessage("为保护您的隐私，系统将用虚拟号码与患者建立通话，患者无法看到您的真实号码！");
        builder.setCommit("立即拨打", new MessageDialog.OnClickListener() {
            @Override
            public void onClick(MessageDialog.Builder dialog) {
                // The bind-phone request is skipped when the presenter is missing. A
                // "call_success" result in showDataSuccess later moves the order to ALREADY_START.
                if (mPresenter != null)
                    mPresenter.patientBindPhone("" + mConversationInfo.getPayOrderId(), mConversationInfo.getUserId());
                dialog.dismiss();
            }
        });
        builder.setCancel("取消", new MessageDialog.OnClickListener() {
            @Override
            public void onClick(MessageDialog.Builder dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void initNoPrescriptionDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(mContext);
        builder.setMessage("抱歉，您没有该处方权限\n如有问题，请联系客服。");
        builder.setHintCancel(true);
        builder.setCommit("知道了", new MessageDialog.OnClickListener() {
            @Override
            public void onClick(MessageDialog.Builder dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Dispatches on the result's runtime type. Because the List branch comes last and uses
     * clickType, any list result that reaches it while clickType is 0 is ignored.
     */
    @Override
    public void showDataSuccess(Object o) {
        if (o instanceof String) {
            switch ((String) o) {
                case "call_success":
                    if (mConversationInfo.getState() != PayOrderStatus.ORDER_END && mConversationInfo.getState() != PayOrderStatus.ORDER_RETURN) {
                        mPresenter.updateState(mConversationInfo.getBrandId(), mConversationInfo.getUserId(), PayOrderStatus.ALREADY_START, mConversationInfo.getLeadId());
                        mConversationInfo.setState(PayOrderStatus.ALREADY_START);
                    }
                    break;
                default:
                    break;
            }
        } else if (o instanceof PrescriptionAuthBean) {
            if (o != null) {
                PrescriptionAuthBean authBean = (PrescriptionAuthBean) o;
                // The authority string is a comma-separated list of types; for example "a,b"
                // becomes ["a", "b"], and the requested type must appear in it exactly.
                String auth = authBean.getPrescriptionAuth();
                if (auth == null) {
                    initNoPrescriptionDialog();
                    return;
                }
                List<String> authS = Arrays
                        .stream(auth.split(","))
                        .collect(Collectors.toList());
                if (authS.isEmpty()) {
                    initNoPrescriptionDialog();
                    return;
                }
                DoctorAdviseDetail detail = new DoctorAdviseDetail();
                detail.ordMobileDiagnosisDto = mDiagnosisSubmitBean;
                AdviseInfo info = new AdviseInfo();
                info.setBrandId(mConversationInfo.getBrandId());
                info.setUserId(mConversationInfo.getUserId());
                info.setTargetId(mConversationInfo.getTargetId());
                info.setInquiryOrdId(mDiagnosisSubmitBean != null ? mDiagnosisSubmitBean.getInquiryOrdId() : mConversationInfo.getPayOrderId());
                info.setMDiagnosisSubmitBean(mDiagnosisSubmitBean);
                info.setTemplate(0);
                // prescriptionType "1" needs the WM authority and opens a WM advise with one empty
                // drug row. "2" needs TCM and opens a TCM advise the same way. Any other type, or
                // missing authority, shows the no-permission dialog.
                switch (authBean.getPrescriptionType()) {
                    case "1":
                        if (authS.contains(PrescriptionAuthEnum.WM.getType())) {
                            detail.adviseType = Constant.SubjectType.INSTANCE.getWM();
                            ArrayList<OrdMobileWmDto> dtos = new ArrayList<>();
                            OrdMobileWmDto dto = new OrdMobileWmDto();
                            dtos.add(dto);
                            detail.ordWmResDto = new OrdWmPrescriptionResDto(dtos);
                            DoctorAdviseActivity.Companion.launch(mContext, info, detail);
                        } else {
                            initNoPrescriptionDialog();
                        }
                        break;
                    case "2":
                        if (authS.contains(PrescriptionAuthEnum.TCM.getType())) {
                            detail.adviseType = Constant.SubjectType.INSTANCE.getTCM();
                            ArrayList<OrdMobileTcmDto> dtos = new ArrayList<>();
                            OrdMobileTcmDto dto = new OrdMobileTcmDto();
                            dtos.add(dto);
                            detail.ordTcmResDto = new OrdTcmPrescriptionResDto(dtos);
                            DoctorAdviseActivity.Companion.launch(mContext, info, detail);
                        } else {
                            initNoPrescriptionDialog();
                        }
                        break;
                    default:
                        initNoPrescriptionDialog();
                        break;
                }
            }
        } else if (o instanceof DiagnosisSubmitBean) {
            if (o != null) {
                DiagnosisSubmitBean diagnosisSubmitBean = (DiagnosisSubmitBean) o;
                // A fetched diagnosis replaces the draft only when it has a diagnoseId. Age,
                // leadId, mSelf and prescriptionAuth are then overwritten with the record's
                // values.
                if (diagnosisSubmitBean.getDiagnoseId() != null) {
                    mDiagnosisSubmitBean = (DiagnosisSubmitBean) o;
                    mDiagnosisSubmitBean.setAge(mConversationInfo.getAge());
                    mDiagnosisSubmitBean.setLeadId(mConversationInfo.getLeadId());
                    mDiagnosisSubmitBean.setMSelf(mConversationInfo.getMSelf());
                    mDiagnosisSubmitBean.setPrescriptionAuth(mConversationInfo.getPrescriptionAuth());
                }
            }
        } else if (o instanceof Integer) {
            // Integer results need no handling here
        } else if (o instanceof OrderStateBean) {
            OrderStateBean stateBean = (OrderStateBean) o;
            if (mConversationInfo != null) {
                // Also replaces payOrderId, so later reports and refunds use the order id returned
                // here.
                mConversationInfo.setState(stateBean.getOrdState());
                mConversationInfo.setPayOrderId(String.valueOf(stateBean.getInquiryOrdId()));
            }
        } else if (o instanceof UsrMobileVisitForm) {
            // A created inquiry form is sent as a card into the group chat. Only after a
            // successful send does the presenter's sendWechatMessage run and the conversation list
            // refresh.
            if (mConversationInfo == null) return;
            UsrMobileVisitForm info = (UsrMobileVisitForm) o;
            CustomizeInquiryMessage message = CustomizeInquiryMessage.obtain(info.mobileVisitAnswerId, "为了跟进您的健康状况，请认真填写。", info.title, "https://app.example/mobile.html#/noauth/questionDet?isEdit=1&id=" + info.mobileVisitAnswerId);
            RongIM.getInstance().sendMessage(Message.obtain(mConversationInfo.getTargetId(), Conversation.ConversationType.GROUP, message), "patient", null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    mPresenter.sendWechatMessage(mConversationInfo.getUserId(), mConversationInfo.getBrandId(), mConversationInfo.getPayOrderId(), info.mobileVisitAnswerId);
                    LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list");
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                }
            });
        } else if (o instanceof List) {
            if (clickType == 1) {
                List<UsrMobileVisitForm> forms = (List<UsrMobileVisitForm>) o;
                new InquirySelectDialog(getActivity(), "选择要发送的问诊单", forms, new Function1<UsrMobileVisitForm, Unit>() {
                    @Override
                    public Unit invoke(UsrMobileVisitForm usrMobileVisitForm) {
                        // The chosen form is stamped with the patient's userId before creation;
                        // its result comes back as a UsrMobileVisitForm and is sent by the branch
                        // above.
                        usrMobileVisitForm.userId = mConversationInfo.getUserId();
                        mPresenter.createInquiry(usrMobileVisitForm);
                        return null;
                    }
                }).show();
            } else if (clickType == 2) {
                List<ArticleListBean> dtoS = (List<ArticleListBean>) o;
                new ArticleSelectDialog(getActivity(), dtoS, new Function1<ArticleListBean, Unit>() {
                    @Override
                    public Unit invoke(ArticleListBean dto) {
                        // The chosen article is sent as a card. Only a successful send triggers
                        // the presenter report and the list refresh.
                        CustomizeArticleMessage message = CustomizeArticleMessage.obtain(String.valueOf(dto.getArticleId()), dto.getTitle(), dto.getArticleUrl(), dto.getSummary(), dto.getAbstractImgUrl());
                        RongIM.getInstance().sendMessage(Message.obtain(mConversationInfo.getTargetId(), Conversation.ConversationType.GROUP, message), "patient", null, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {

                            }

                            @Override
                            public void onSuccess(Message message) {
                                mPresenter.medicalAdviceMessage(mConversationInfo.getUserId(), mConversationInfo.getBrandId(), mConversationInfo.getPayOrderId(), dto.getArticleId());
                                LiveEventBus.get().with("refresh_conversation_list").postValue("refresh_conversation_list");
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                            }
                        });
                        return null;
                    }
                }).show();
            }
        }
    }

    /**
     * Resizes the hint view to follow the soft keyboard: it takes the keyboard's height while
     * shown and shrinks to 1 px when hidden. The cast requires the view's parent to be a
     * ConstraintLayout.
     */
    private void initEditHight(View view) {
        SoftKeyBoardListener.setListener((Activity) mContext, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            }

            @Override
            public void keyBoardHide(int height) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                params.height = 1;
                view.setLayoutParams(params);
            }
        });
    }

    @Override
    public void showDataError(String error) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Taking the interceptor back on resume restores this chat's tracking after a chat opened
        // on top had replaced it.
        IMCenter.getInstance().setMessageInterceptor(registeredInterceptor = messageInterceptor);
    }

    @Override
    public void onDestroy() {
        // Clears the library's interceptor only if it is still this instance's own, so destroying
        // a chat underneath does not remove the one belonging to the chat in front.
        if (registeredInterceptor == messageInterceptor) {
            IMCenter.getInstance().setMessageInterceptor(registeredInterceptor = null);
        }
        super.onDestroy();
    }
}
