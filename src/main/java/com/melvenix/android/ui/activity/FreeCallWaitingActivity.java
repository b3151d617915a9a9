/*
 * Shows a waiting screen while a call is placed to a phone number or a receiver id passed in the
 * intent. requestCallState runs one Rx chain. A CallInfoRequest result is mapped into callStatus:
 * 1 for a smart direct call, 0 for a free call, -1 for the arrears case. On the main thread the
 * smart-call tip is shown and the company line may be added to contacts. On an io thread the chain
 * then sends a SmartCallRequest, starts a separate free-call request through applyFreeCall, or
 * emits an error whose message is "-1". Results come back on the main thread, where the loading
 * dialog is dismissed and PhoneStateMonitor started, or where the failure layout shows a message
 * chosen from the error code. The screen finishes on pause, on a PageState of 0 from the bus, or
 * on cancel or back. Recall reruns the whole chain when the network is connected.
 */
package com.melvenix.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.emoji.PageState;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.PhoneStateMonitor;
import com.dornemex.eas.eclite.message.openserver.CallResponse;
import com.dornemex.eas.eclite.message.openserver.CloudXunCallRequest;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.model.SmartCallResult;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CallInfoRequest;
import com.galvonex.request.SmartCallRequest;
import com.galvonex.ui.titlebar.TitleBarUtils;
import com.galvonex.utils.ScreenUtils;
import com.galvonex.common.util.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FreeCallWaitingActivity extends KDBaseActivity implements View.OnClickListener {

    /**
     * Intent keys written by start and read by initCallParams.
     */
    private static final String EXTRA_CALLING_PHONE = "extra_calling_phone";
    private static final String EXTRA_CALLING_RECEIVERID = "extra_calling_receiverId";
    private View backView;
    private LottieAnimationView animationView;
    private View callFailedLayout;

    private TextView phoneText;
    private View cancelView;
    private View recallView, smartCallTipLayout, freeCallTipLayout;
    private TextView callFailedReasonText;
    private String callingPhone;
    private String receiverId;
    private ImageView yzjIcon;
    /**
     * Landline number from the CallInfo response. It is saved to contacts under the current user's
     * open company name, either directly or after the 2002 permission is granted.
     */
    private String openCompanyId;
    /**
     * 1：发起智能直呼，0：发起免费电话，-1：弹出欠费提示
     */
    private int callStatus = 0;

    /**
     * Must run before requestCallState, whose io step reads callingPhone and receiverId.
     */
    private void initCallParams() {
        Intent intent = getIntent();
        if (intent != null) {
            callingPhone = intent.getStringExtra(EXTRA_CALLING_PHONE);
            receiverId = intent.getStringExtra(EXTRA_CALLING_RECEIVERID);
        }
    }

    /**
     * Builds and subscribes the full call chain. Each step passes the Integer status onward, and
     * every branch either emits nothing, emits one SmartCallRequest response, or fails with a
     * Throwable handled by the error consumer.
     */
    private void requestCallState() {
        CallInfoRequest request = new CallInfoRequest(null);
        RequestManager.getInstance().executeObservable(request)
                .flatMap(new Function<NetworkResponse2<CallInfoRequest.CallInfo>, ObservableSource<Integer>>() {

                    @Override
                    public ObservableSource<Integer> apply(NetworkResponse2<CallInfoRequest.CallInfo> callResponse) throws Exception {
                        // Mapping: a response status of 0 gives 1, a status of 1 gives -1, and any
                        // other status, a null result or a failed response gives 0. Example:
                        // status 1 leads to callStatus -1 and then to the arrears dialog.
                        if (callResponse.isSuccess()) {
                            if (callResponse.getResult() != null) {
                                openCompanyId = callResponse.getResult().landlineNum;
                                if (callResponse.getResult().status == 0) {
                                    callStatus = 1;
                                } else if (callResponse.getResult().status == 1) {
                                    callStatus = -1;
                                } else {
                                    callStatus = 0;
                                }
                            } else {
                                callStatus = 0;
                            }
                        } else {
                            callStatus = 0;
                        }
                        // callStatus is also kept in the field because the -1 branch later builds
                        // its error message from it.
                        return Observable.just(callStatus);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer response) throws Exception {
                        if (1 == response) {
                            showCallTip(true);
                            // The contact is written only when both the landline and the company
                            // name are non-empty. Without WRITE_CONTACTS, a request with code 2002
                            // is made, and onRequestPermissionsResult performs the write after a
                            // grant.
                            if (!TextUtils.isEmpty(openCompanyId) && !TextUtils.isEmpty(CurrentUser.get().open_companyName)) {
                                if (!PermissionUtils.hasPermission(FreeCallWaitingActivity.this, Manifest.permission.WRITE_CONTACTS)) {
                                    PermissionUtils.requestPermission(FreeCallWaitingActivity.this, 2002, Manifest.permission.WRITE_CONTACTS);
                                } else {
                                    Context context = MelvenixApplication.getContext();
                                    ContactSync.getInstance(context).addCompanyPhone(context, CurrentUser.get().open_companyName, openCompanyId);
                                }
                            }
                        }
                        return Observable.just(response);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<NetworkResponse2<SmartCallResult>>>() {
                    @Override
                    public ObservableSource<NetworkResponse2<SmartCallResult>> apply(Integer smartCallResult) throws Exception {
                        // If both the phone and the receiver id are empty, the chain completes
                        // without emitting, so neither consumer runs.
                        if (!TextUtils.isEmpty(callingPhone) || !TextUtils.isEmpty(receiverId)) {
                            Observable<NetworkResponse2<SmartCallResult>> smartCallObservable;
                            if (1 == smartCallResult) {
                                SmartCallRequest smartCallRequest = new SmartCallRequest(null);
                                smartCallRequest.setParam(callingPhone, receiverId);
                                smartCallObservable = RequestManager.getInstance().executeObservable(smartCallRequest);
                            } else if (0 == smartCallResult) {
                                // The free call reports through its own callback in applyFreeCall.
                                // Returning an empty observable keeps the subscribe consumers from
                                // running for this case.
                                applyFreeCall(callingPhone, receiverId);
                                smartCallObservable = Observable.empty();
                            } else {
                                // The error message is String.valueOf(callStatus), which is "-1"
                                // here; the error consumer matches on that text.
                                smartCallObservable = Observable.create(new ObservableOnSubscribe<NetworkResponse2<SmartCallResult>>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<NetworkResponse2<SmartCallResult>> e) throws Exception {
                                        e.onError(new Throwable(String.valueOf(callStatus)));
                                    }
                                });
                            }
                            return smartCallObservable;
                        } else {
                            return Observable.empty();
                        }

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<SmartCallResult>>() {
                    @Override
                    public void accept(NetworkResponse2<SmartCallResult> smartCallResponse) throws Exception {
                        // A successful response hands over to call monitoring. Otherwise the
                        // response's error code and message pick the failure text.
                        if (smartCallResponse.isSuccess()) {
                            handleCallSuccess();
                        } else {
                            showCallError(smartCallResponse.getError().getErrorCode(), smartCallResponse.getError().getErrorMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Ignores errors once the screen is closing, so no dialog or view update
                        // happens after finish.
                        if (ActivityUtils.isActivityFinishing(FreeCallWaitingActivity.this)) {
                            return;
                        }
                        // Only the "-1" error opens the arrears dialog. Any other Throwable, such
                        // as a failed request in the chain, goes to showCallError with code 0 and
                        // an empty message, which ends at the generic failure text unless code 0
                        // matches one of its checks.
                        if (TextUtils.equals(throwable.getMessage(), String.valueOf(-1))) {
                            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(FreeCallWaitingActivity.this,
                                    CursorUtils.getStringById(R.string.warm_tips_im),
                                    CursorUtils.getStringById(R.string.smart_call_owe_tips),
                                    CursorUtils.getStringById(R.string.smart_call_owe_sure),
                                    new DialogUtils.DialogClickListener() {
                                        @Override
                                        public void onButtonClick(View view) {

                                        }
                                    });
                        } else {
                            showCallError(0, "");
                        }
                    }
                });

    }

    /**
     * Skipped when finishing; otherwise dismisses the loading dialog and starts watching the phone
     * state.
     */
    private void handleCallSuccess() {
        if (!ActivityUtils.isActivityFinishing(FreeCallWaitingActivity.this)) {
            LoadingDialogHelper.getInstance().dismissDialog();
            PhoneStateMonitor.startMonitoring(MelvenixApplication.getContext());//开始监听通话状态
        }
    }

    /**
     * Does nothing without a network connection. Otherwise it hides the failure layout and reruns
     * the whole chain, including a fresh CallInfoRequest.
     */
    private void retryCall() {
        boolean isNetWorkable = OsInfo.isNetworkConnected(MelvenixApplication.getContext());
        if (isNetWorkable) {
            callFailedLayout.setVisibility(View.GONE);
            requestCallState();
        }
    }

    /**
     * Sends a free-call request for the current user to the given phone and receiver. Its callback
     * casts the result to BaseResponse and, unless the screen is finishing, either starts
     * phone-state monitoring or shows the failure layout with a message.
     */
    private void applyFreeCall(String calling, String receiver) {
        CloudXunCallRequest request = new CloudXunCallRequest();
        request.userId = CurrentUser.get().getUserId();
        request.toPhone = calling;
        request.toReceiverId = receiver;
        NetRequestHelper.execute2(request, new CallResponse(), new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                BaseResponse response = (BaseResponse) obj;

                if (!ActivityUtils.isActivityFinishing(FreeCallWaitingActivity.this)) {
                    LoadingDialogHelper.getInstance().dismissDialog();

                    if (response.isOk()) {
                        PhoneStateMonitor.startMonitoring(MelvenixApplication.getContext());//开始监听通话状态
                    } else {
                        callFailedLayout.setVisibility(View.VISIBLE);

                        String errMsg = null;

                        if ((response.getErrorCode() >= ExceptionCodeMessage.ERR_CODE_FREECALL_TOKEN_FAILED)
                                && (response.getErrorCode() <= ExceptionCodeMessage.ERR_CODE_FREECALLL_APPLY_ACCOUNT_FAILED)) {
                            // 错误码在免费电话错误范围内时，使用返回的错误信息
                            errMsg = response.getError();

                        }

                        // Used when the code is outside the free-call range or the server sent no
                        // message.
                        if (StringUtils2.isEmpty(errMsg)) {
                            errMsg = getResources().getString(R.string.freecall_failed_tips);
                        }

                        callFailedReasonText.setText(errMsg);
                    }
                }
            }
        });

    }

    /**
     * Launcher that puts both values in the intent. Either may be null, but the call is placed
     * only if at least one is non-empty.
     */
    public static void start(Activity activity, String callingPhone, String receiverId) {
        Intent intent = new Intent(activity, FreeCallWaitingActivity.class);
        intent.putExtra(EXTRA_CALLING_PHONE, callingPhone);
        intent.putExtra(EXTRA_CALLING_RECEIVERID, receiverId);
        activity.startActivity(intent);
    }

    /**
     * Posts the visibility switch to the UI thread. The smart variant also shows the current
     * company name in phoneText.
     */
    private void showCallTip(boolean smartCall) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (smartCall) {
                    smartCallTipLayout.setVisibility(View.VISIBLE);
                    freeCallTipLayout.setVisibility(View.GONE);
                    phoneText.setText(CurrentUser.get().getCurrentCompanyName());
                } else {
                    freeCallTipLayout.setVisibility(View.VISIBLE);
                    smartCallTipLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Chooses the failure text in order. A code in the free-call range uses the given message. The
     * three specific codes then replace it with fixed strings. An empty result falls back to the
     * generic text. Example: the area-error code always shows freecall_error_2, whatever message
     * came with it.
     */
    private void showCallError(int errorCode, String errorMsg) {
        if (!ActivityUtils.isActivityFinishing(FreeCallWaitingActivity.this)) {
            LoadingDialogHelper.getInstance().dismissDialog();
            callFailedLayout.setVisibility(View.VISIBLE);

            String errMsg = null;

            if ((errorCode >= ExceptionCodeMessage.ERR_CODE_FREECALL_TOKEN_FAILED)
                    && (errorCode <= ExceptionCodeMessage.ERR_CODE_FREECALLL_APPLY_ACCOUNT_FAILED)) {
                // 错误码在免费电话错误范围内时，使用返回的错误信息
                errMsg = errorMsg;

            }

            // These checks run after the range check, so they override a server message for their
            // codes.
            if (errorCode == ExceptionCodeMessage.ERR_CODE_FREECALLL_CALLER_DISPLAYNUM_STATE_ERROR) {
                errMsg = getString(R.string.freecall_error_1);
            }

            if (errorCode == ExceptionCodeMessage.ERR_CODE_FREECALL_AREA_ERROR) {
                errMsg = getString(R.string.freecall_error_2);
            }


            if (errorCode == ExceptionCodeMessage.ERR_CODE_FREECALL_MAX_CALLING) {
                errMsg = getString(R.string.freecall_error_3);
            }

            if (StringUtils2.isEmpty(errMsg)) {
                errMsg = getResources().getString(R.string.freecall_failed_tips);
            }

            callFailedReasonText.setText(errMsg);
        }
    }

    protected void initViews() {
        phoneText = (TextView) findViewById(R.id.tv_phone);
        callFailedLayout = findViewById(R.id.layout_call_failed);
        cancelView = findViewById(R.id.tv_cancel);
        recallView = findViewById(R.id.tv_recall);
        callFailedReasonText = (TextView) findViewById(R.id.tv_call_failed_reason);
        yzjIcon = (ImageView) findViewById(R.id.yzj_icon);
        backView = findViewById(R.id.back_iv);
        smartCallTipLayout = findViewById(R.id.smart_call_tip_ll);
        freeCallTipLayout = findViewById(R.id.free_call_tip_ll);
        ImageLoader.loadResourceWithPlaceholder(this, R.drawable.freecall_tip_yzj, yzjIcon, R.drawable.freecall_tip_yzj);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        // Sizing is posted so it runs once the view is attached and its layout params exist. The
        // size is twice (160dp minus half of 78dp minus the title bar height) plus 78dp, capped at
        // the screen width. Example at density 3 with a 168px title bar: 480 - 117 - 168 = 195,
        // then 195 * 2 + 234 = 624px.
        animationView.post(new Runnable() {
            @Override
            public void run() {
                int titleHeight = TitleBarUtils.getActionBarHeight(FreeCallWaitingActivity.this);
                int topHeight = DensityUtils.dip2px(FreeCallWaitingActivity.this, 160.0f);
                int iconHeight = DensityUtils.dip2px(FreeCallWaitingActivity.this, 78.0f);
                int animationSize = topHeight - (iconHeight / 2) - titleHeight;
                animationSize = animationSize * 2 + iconHeight;
                int screenWidth = ScreenUtils.getScreenWidth(FreeCallWaitingActivity.this);
                if(animationSize > screenWidth){
                    animationSize = screenWidth;
                }
                // Width and height are set to the same value, giving a square animation area.
                ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
                layoutParams.height = animationSize;
                layoutParams.width = animationSize;
                animationView.setLayoutParams(layoutParams);
            }
        });
        cancelView.setOnClickListener(this);
        recallView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel and back both close the screen; recall retries the call.
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.back_iv:
                finish();

                break;
            case R.id.tv_recall:
                retryCall();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_freecall_waiting);
        // Registers for bus events so onFreeCall receives PageState; the matching unregister is in
        // onDestroy.
        BusProvider.register(this);
        initViews();
        StatusBarUtil.setColor(this, ResourcesCompat.getColor(getResources(), R.color.page_free_call_end_color, null), 0);
        // Intent values are read before requestCallState, which uses them on the io thread.
        initCallParams();
        requestCallState();
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @com.squareup.otto.Subscribe
    public void onFreeCall(PageState state) {
        // A state of 1 is ignored; a state of 0 closes the screen.
        if (state.state == 1) {

        } else if (0 == state.state) {
            finish();
        }
    }

    /**
     * Finishing on every pause keeps this screen from staying in the back stack once another
     * screen covers it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Forwards to PermissionUtils. A grant for code 2002 performs the contact write deferred from
     * the call chain; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
                if (requestCode == 2002) {
                    Context context = MelvenixApplication.getContext();
                    // openCompanyId still holds the landline number set by the CallInfo step,
                    // which is what the grant path saves.
                    ContactSync.getInstance(context).addCompanyPhone(context, CurrentUser.get().open_companyName, openCompanyId);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {

            }
        });
    }
}
