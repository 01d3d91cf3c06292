/*
 * Shows a single incoming-call overlay at the top of the screen, filled with the inviter's name
 * and portrait, and rings until the overlay is hidden. Clicking the card or the answer button
 * broadcasts a call-invite-clicked intent to a fixed package, with answer also setting
 * auto-answer. The hang-up button broadcasts a hang-up action instead. Each button then calls
 * hideWindow, which stops ringing and clears the manager and view so that a later
 * showPermissionWindow can build a new overlay. The singleton holds the window manager, view and
 * layout params as shared state, and the touch listener drags the overlay by writing into those
 * same params.
 */
package io.rong.callkit.window;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import io.rong.callkit.R;
import io.rong.callkit.RongCallKit;
import io.rong.callkit.util.CallKitUtils;
import io.rong.callkit.util.CallRingingUtil;
import io.rong.callkit.util.RingingMode;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

public class RongIncomingWindowUtil {

    /**
     * The answer and hang-up PendingIntents get separate request codes. With FLAG_UPDATE_CURRENT,
     * a matching request code and intent would otherwise replace the extras of the other pending
     * intent.
     */
    public final static int ACCEPT_REQUEST_CODE = 145679;
    public final static int HANGUP_REQUEST_CODE = 145678;
    /**
     * Extra keys and action put on the open-app and answer broadcasts built by
     * createOpenAppIntent.
     */
    public static final String KEY_CHECK_PERMISSIONS = "checkPermissions";
    public static final String KEY_CALL_SESSION = "callsession";
    public static final String KEY_NEED_AUTO_ANSWER = "needAutoAnswer";
    public static final String KEY_MESSAGE = "message";
    public static final String ACTION_CALLINVITEMESSAGE_CLICKED = "action.push.CallInviteMessage.CLICKED";


    private WindowManager mWindowManager;
    private View mView;
    private WindowManager.LayoutParams mLayoutParams;
    private static int notificationId = 4000;
    /**
     * Set by showPermissionWindow and read by the PendingIntent builders, so it always holds the
     * context of the most recent caller.
     */
    private Context context;
    private Point point = new Point();

    private RongIncomingWindowUtil() {
    }

    /**
     * The holder class is initialized once, on the first getInstance call, which makes INSTANCE
     * lazy without explicit locking.
     */
    private static class SingletonInstance {
        private static final RongIncomingWindowUtil INSTANCE = new RongIncomingWindowUtil();
    }

    /**
     * 获取{@link RongIncomingWindowUtil} 单例
     *
     * @return 该类的单例
     */
    public static RongIncomingWindowUtil getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Records the context before delegating. While an overlay is already showing, a repeat call
     * only updates this field.
     */
    public void showPermissionWindow(final Context context, final RongCallSession callSession, final PushNotificationMessage message, final Boolean checkPermissions) {
        this.context = context;
        showWindow(context, callSession, message, checkPermissions);
    }

    private void showWindow(final Context context, final RongCallSession callSession, final PushNotificationMessage message, final Boolean checkPermissions) {
        // This guard allows one overlay at a time. Only hideWindow nulls both fields;
        // dismissWindow removes the view but leaves them set, so after it this path stays closed.
        if (mWindowManager == null && mView == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mView = LayoutInflater.from(context).inflate(R.layout.rc_voip_window_video, null);
            mWindowManager.getDefaultDisplay().getSize(point);
            // Without a session or inviter id, the view is still added, but no buttons are wired
            // and no ringing starts.
            if (null != callSession && null != callSession.getInviterUserId()) {
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(callSession.getInviterUserId());
                CardView cardView = mView.findViewById(R.id.rc_income_card);
                ImageView answer = mView.findViewById(R.id.rc_voip_call_answer_btn);
                ImageView cancel = mView.findViewById(R.id.rc_voip_call_hang_up);
                ImageView portrait = mView.findViewById(R.id.rc_user_portrait);
                TextView name = mView.findViewById(R.id.rc_user_name);
                // Ringing starts before any user info is checked and is stopped only in
                // hideWindow.
                CallRingingUtil.getInstance().startRinging(context, RingingMode.Incoming);
                // When no user info is returned, the layout's default portrait and name stay in
                // place.
                if (null != userInfo) {
                    if (null != userInfo.getPortraitUri()) {
                        RongCallKit.getKitImageEngine().loadPortrait(context, userInfo.getPortraitUri(), R.drawable.rc_default_portrait, portrait);
                    }
                    if (!TextUtils.isEmpty(userInfo.getName())) {
                        name.setText(userInfo.getName());
                    }
                }
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The card click and the answer button send the same broadcast. Only the
                        // answer button adds KEY_NEED_AUTO_ANSWER set to true.
                        Intent intent = createOpenAppIntent(message, callSession, checkPermissions, 30001, false);
                        context.sendBroadcast(intent);
                        hideWindow();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("action.push.voip.hangup.click");//应用内广播接收
                        intent.putExtra("callsession", callSession);
                        intent.setPackage("com.example.callapp");
                        context.sendBroadcast(intent);
                        hideWindow();
                    }
                });
                answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = createOpenAppIntent(message, callSession, checkPermissions, 30001, false);
                        intent.putExtra(KEY_NEED_AUTO_ANSWER, true);
                        context.sendBroadcast(intent);
                        hideWindow();
                    }
                });
            }

            // The listener and params are attached outside the session check, so the overlay
            // appears even when it has no caller content.
            initListener(context);
            mLayoutParams = createLayoutParams(context);
            mWindowManager.addView(mView, mLayoutParams);
        }

    }

    /**
     * Wraps the open-app broadcast in a PendingIntent keyed by requestCode. It reads the context
     * field, so showPermissionWindow must have run first.
     */
    private PendingIntent createOpenAppPendingIntent(PushNotificationMessage message, RongCallSession callSession, boolean checkPermissions, int requestCode, boolean isMulti) {
        Intent intent = createOpenAppIntent(message, callSession, checkPermissions, requestCode, isMulti);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds a broadcast carrying the message, session, permission flag and isMulti, limited to
     * one fixed package so that only that app receives it.
     */
    private Intent createOpenAppIntent(PushNotificationMessage message, RongCallSession callSession, boolean checkPermissions, int requestCode, boolean isMulti) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CALLINVITEMESSAGE_CLICKED);
        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_CALL_SESSION, callSession);
        intent.putExtra(KEY_CHECK_PERMISSIONS, checkPermissions);
        intent.putExtra("isMulti", isMulti);
        intent.setPackage("com.example.callapp");

        return intent;
    }

    /**
     * Uses the open-app intent plus the auto-answer extra, always under ACCEPT_REQUEST_CODE
     * whatever requestCode is passed.
     */
    private PendingIntent createAnswerIntent(PushNotificationMessage message, RongCallSession callSession, boolean checkPermissions, int requestCode, boolean isMulti) {
        Intent intent = createOpenAppIntent(message, callSession, checkPermissions, requestCode, isMulti);
        intent.putExtra(KEY_NEED_AUTO_ANSWER, true);
        return PendingIntent.getBroadcast(context, ACCEPT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the same hang-up broadcast as the cancel button, as a PendingIntent under
     * HANGUP_REQUEST_CODE.
     */
    private PendingIntent createHangupIntent(RongCallSession callSession) {
        Intent intent = new Intent();
        intent.setAction("action.push.voip.hangup.click");
        intent.putExtra("callsession", callSession);
        intent.setPackage("com.example.callapp");
        return PendingIntent.getBroadcast(context, HANGUP_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Chooses the window type by API level. API 19 to 23 get TYPE_TOAST, and API 26 and later
        // get TYPE_APPLICATION_OVERLAY, the overlay type apps must use there. API 24, 25 and
        // anything below 19 get TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NOT_TOUCH_MODAL lets touches outside the overlay reach the windows behind it.
        // NOT_FOCUSABLE keeps key focus with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP;
        return layoutParams;

    }

    /**
     * Removes the view synchronously but keeps mView and mWindowManager and does not stop ringing.
     * Only hideWindow resets that state.
     */
    public void dismissWindow() {
        if (mWindowManager != null && mView != null) {
            mWindowManager.removeViewImmediate(mView);
        }
    }

    private void initListener(final Context context) {
        // An empty listener marks the root view clickable.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final int mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        mView.setOnTouchListener(new View.OnTouchListener() {


            // Per-listener drag state. While tag is 0, each event resamples the starting offsets
            // from the current layout params.
            float lastX, lastY;
            int oldOffsetX, oldOffsetY;
            int tag = 0;// 悬浮球 所需成员变量

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                // Coordinates are relative to the view. lastX and lastY are set only on DOWN, so
                // each MOVE adds a third of the distance from the down point. The int cast happens
                // before the division, which truncates toward zero: 30 px adds 10, 5 px adds 1, -5
                // px adds -1 and 2 px adds 0.
                final float x = event.getX();
                final float y = event.getY();

                if (tag == 0) {
                    oldOffsetX = mLayoutParams.x; // 偏移量
                    oldOffsetY = mLayoutParams.y; // 偏移量
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    lastX = x;
                    lastY = y;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    mLayoutParams.x += (int) (x - lastX) / 3; // 减小偏移量
                    mLayoutParams.y += (int) (y - lastY) / 3; // 减小偏移量

                    tag = 1;
                    // 更新悬浮球控件位置
                    if (null != mView) {
                        mWindowManager.updateViewLayout(mView, mLayoutParams);
                    }

                } else if (action == MotionEvent.ACTION_UP) {

                    int newOffsetX = mLayoutParams.x;
                    int newOffsetY = mLayoutParams.y;
                    // A gesture whose params moved at most 20 px on each axis from the sampled
                    // offsets counts as a tap. isFastDoubleClick only triggers an early return,
                    // and both paths return true.
                    if (Math.abs(oldOffsetX - newOffsetX) <= 20
                            && Math.abs(oldOffsetY - newOffsetY) <= 20) {
                        if (CallKitUtils.isFastDoubleClick()) {
                            return true;
                        }
                    } else {
                        // Only a real drag resets tag, so the next gesture resamples its offsets.
                        // After a small move, tag stays 1 and the next gesture compares against
                        // the same old offsets.
                        tag = 0;
                    }

                }
                return true;
            }
        });
    }

    /**
     * Stops ringing and removes the view, then nulls both fields so that showWindow's guard admits
     * a new overlay. Calling it again when nothing is showing does nothing.
     */
    public void hideWindow() {
        if (mView != null) {
            CallRingingUtil.getInstance().stopRinging();
            mWindowManager.removeView(mView);
            mView = null;
            mWindowManager = null;
        }
    }
}
