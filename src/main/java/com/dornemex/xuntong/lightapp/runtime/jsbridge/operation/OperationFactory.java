/*
 * Maps the API name sent by a page to a new bridge operation object, picking the class in one
 * string switch. Some cases pass the caller's dependency objects to the operation's constructor
 * and others pass only the activity, which decides what the operation can later find with
 * getDependency. The object comes back unconfigured: web view, result model and intent model still
 * have to be set on it before handleRequest is called.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.bridge.ForwardFileHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.speech.SpeechRecognizeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.speech.SpeechStopOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.voice.VoiceTempoOperation;

/**
 * Description:jsoperation的工厂类
 *
 *
 */
public class OperationFactory {
    /**
     * A String switch compares with equals, so names must match exactly, including case. A null
     * apiName throws NullPointerException before any case is tried. Each call builds a new
     * instance, so two calls never share an operation's request and response fields.
     */
    public static BaseOperation create(Activity activity, String apiName,
                                       Object... dependencies) {
        // Stays null unless a case below assigns it; names with no case, and the two names grouped
        // with default, return null.
        BaseOperation operation = null;
        switch (apiName) {
            // Each case block only assigns. The break sits after the block's closing brace, so
            // dropping one would fall into the next case and overwrite operation with a different
            // class.
            case "getPersonInfo": {
                operation = new GetUserInfo(activity);
            }
            break;
            // Forwarding dependencies fills the new operation's instance map with those objects
            // and their interfaces. Cases built from the activity alone leave getDependency only
            // the activity's class and its directly declared interfaces, where the shown
            // constructors pass nothing else to the base class.
            case "setWebViewTitle": {
                operation = new SetTitleOperation(activity, dependencies);
            }
            break;
            case "hideWebViewTitle": {
                operation = new ClearTopTitleOperation(activity, dependencies);
            }
            break;
            case "hideOptionMenu": {
                operation = new HideOptionMenuOperation(activity, dependencies);
            }
            break;
            case "getNetworkType": {
                operation = new GetNetworkType(activity);
            }
            break;
            case "gotoApp": {
                operation = new OpenAppIntentOperation(activity);
            }
            break;
            case "share": {
                operation = new ShareToContacts(activity, dependencies);
            }
            break;
            // ForwardFileHandler comes from the bridge package rather than this one, yet it is
            // returned as a BaseOperation like every other case.
            case "shareFile": {
                operation = new ForwardFileHandler(activity);
            }
            break;
            case "showNavigationBar": {
                operation = new TitleBarAction(activity, dependencies);
            }
            break;
            case "hideNavigationBar": {
                operation = new HideTitleBarOperation(activity, dependencies);
            }
            break;
            case "phoneCall": {
                operation = new CallPhoneOperation(activity);
            }
            break;
            // gotoChat and chat build two separate classes, OpenChatOperation and
            // OpenChatOperation2, so changing one leaves the other API as it was.
            case "gotoChat": {
                operation = new OpenChatOperation(activity);
            }
            break;
            case "switchCompany": {
                operation = new OpenChat(activity);
            }
            break;
            case "disableUseWideViewPort": {
                operation = new TitleBarActionOperation(activity, dependencies);
            }
            break;
            case "personInfo": {
                operation = new OpenPersonOperation(activity);
            }
            break;
            case "chat": {
                operation = new OpenChatOperation2(activity);
            }
            break;
            case "close": {
                operation = new CloseOperation(activity);
            }
            break;
            // selectPerson builds SelectPersonsOperation, while selectPersons below builds
            // SelectPersonOperation. Check the case labels, not the class names, when changing
            // either API.
            case "selectPerson": {
                operation = new SelectPersonsOperation(activity);
            }
            break;
            case "fetchAvatar": {
                operation = new ImagePickOperation(activity, dependencies);
            }
            break;
            // JoinBandCallbackOperation gets the activity only. It needs nothing else, because it
            // works through the inherited mActivity and static helpers.
            case "joinBandCallback": {
                operation = new JoinBandCallbackOperation(activity);
            }
            break;
            case "socialShare": {
                operation = new SocialShareOperation(activity);
            }
            break;
            case "quitCompany": {
                operation = new QuitCompanyOperation(activity);
            }
            break;
            // LocalFunctionOperation gets no dependencies. Its activity results still reach it,
            // because handleRequest registers it with the result model set on the operation, not
            // through the instance map.
            case "localFunction": {
                operation = new LocalFunctionOperation(activity);
            }
            break;
            case "groupAppSort": {
                operation = new ChatAppSortOperation(activity);
            }
            break;
            case "selectFile": {
                operation = new SelectFileOperation(activity);
            }
            break;
            case "showFile": {
                operation = new OpenFilePreview(activity);
            }
            break;
            case "scanQRCode": {
                operation = new QrCodeScanOperation(activity);
            }
            break;
            // selectOrg, selectOrgs and selectBusinessUnits map to three different classes,
            // DepartmentSelectOperation, SelectOrgsOperation and SelectOrgOperation.
            case "selectOrg": {
                operation = new DepartmentSelectOperation(activity);
            }
            break;
            case "selectOrgs": {
                operation = new SelectOrgsOperation(activity);
            }
            break;
            // selectLocalFile passes dependencies, while selectFile above passes only the
            // activity, even though both deal with choosing files.
            case "selectLocalFile": {
                operation = new FileChooserOperation(activity,
                        dependencies);
            }
            break;
            // selectPic and chooseImage map to ChooseImageOperation and ChooseImageOperation2, and
            // both receive dependencies.
            case "selectPic": {
                operation = new ChooseImageOperation(activity, dependencies);
            }
            break;
            case "selectPersons": {
                operation = new SelectPersonOperation(activity);
            }
            break;
            case "selectPersonsInGroup": {
                operation = new SelectReplyContactsOperation(activity);
            }
            break;
            case "selectDepts": {
                operation = new SelectDepartmentOperation(activity);
            }
            break;
            case "gotoMyFile": {
                operation = new GotoMyFileOperation(activity);
            }
            break;
            case "createPop": {
                operation = new WebTitleBarOperation(activity, dependencies);
            }
            break;
            case "closePop": {
                operation = new ClosePopupOperation(activity, dependencies);
            }
            break;
            case "getPersonDepartment": {
                operation = new GetOrgInfo(activity);
            }
            break;
            case "getAdminOpenId": {
                operation = new AdminOpenIdsOperation(activity);
            }
            break;
            case "setWebViewTitleBar": {
                operation = new SetTitleBarVisibleOperation(activity,
                        dependencies);
            }
            break;
            case "closeWebView": {
                operation = new CloseActivityOperation(activity);
            }
            break;
            case "getLocation": {
                operation = new GetLocation(activity);
            }
            break;
            // Of the location APIs, only startLocation gets dependencies; getLocation,
            // stopLocation and selectLocation are built with the activity alone.
            case "startLocation": {
                operation = new StartLocationOperation(activity, dependencies);
            }
            break;
            case "stopLocation": {
                operation = new LocationOperation(activity);
            }
            break;
            case "selectLocation": {
                operation = new LocationSelectOperation(activity);
            }
            break;
            case "defback": {
                operation = new ComponentCallOperation(activity, dependencies);
            }
            break;
            case "setDepartmentHeader": {
                operation = new SetDeptHeaderOperation(activity);
            }
            break;
            case "clipBoard": {
                operation = new ClipboardOperation(activity);
            }
            break;
            case "freeCall": {
                operation = new FreeCallOperation(activity);
            }
            break;
            case "validate": {
                operation = new VerifyUser(activity);
            }
            break;
            case "orgManage": {
                operation = new OrgManageOperation(activity);
            }
            break;
            case "enterpriseAuth": {
                operation = new EnterpriseAuthOperation(activity);
            }
            break;
            case "previewImage": {
                operation = new PreviewImagesOperation(activity);
            }
            break;
            case "selectCloudhubContact": {
                operation = new SelectCloudhubContactOperation(activity);
            }
            break;
            case "selectMobileContact": {
                operation = new ContactSelectOperation(activity);
            }
            break;
            // hideNavigationBar and resetTitlePopAndDefBack use HideTitleBarOperation and
            // HideTitleBarOperation2. Both receive the same dependencies but are separate classes.
            case "resetTitlePopAndDefBack": {
                operation = new HideTitleBarOperation2(activity, dependencies);
            }
            break;
            case "iAppRevision": {
                operation = new SignOperation(activity);
            }
            break;
            case "gotoLightApp": {
                operation = new GotoLightAppOperation(activity);
            }
            break;
            case "recordScreenshotsInfo": {
                operation = new HoldActivityOperation(activity, dependencies);
            }
            break;
            case "companyRename": {
                operation = new ChangeOrgNameOperation(activity);
            }
            break;
            // LoadUrlOperation's constructor accepts only an activity, so no dependencies can be
            // passed here without changing that class.
            case "loadUrl": {
                operation = new LoadUrlOperation(activity);
            }
            break;
            case "selectPhoto": {
                operation = new SelectPhotosOperation(activity);
            }
            break;
            case "gotoOpenAppRangeView": {
                operation = new DredgeAppOperation(activity);
            }
            break;
            case "extPersonInfo": {
                operation = new OpenUserInfoOperation(activity);
            }
            break;
            case "rotateUI": {
                operation = new SetOrientationOperation(activity, dependencies);
            }
            break;
            case "startSignFeedback": {
                operation = new CheckInFeedbackOperation(activity);
            }
            break;
            case "startLightApp": {
                operation = new GetActionUnderTakerOperation(activity,
                        dependencies);
            }
            break;
            case "startRecord": {
                operation = new StartRecordOperation(activity);
            }
            break;
            case "stopRecord": {
                operation = new RecordAudio(activity);
            }
            break;
            case "playVoice": {
                operation = new PlayAudioOperation(activity);
            }
            break;
            // PauseVoiceOperation needs only the activity. It fetches its audio player itself at
            // construction, so each call builds one bound to that shared player.
            case "pauseVoice": {
                operation = new PauseVoiceOperation(activity);
            }
            break;
            case "stopVoice": {
                operation = new PlayAudio(activity);
            }
            break;
            // uploadVoice and uploadImage map to UploadMedia and UploadFile; only uploadImage
            // passes dependencies.
            case "uploadVoice": {
                operation = new UploadMedia(activity);
            }
            break;
            // downloadVoice builds DownloadFileQuietOperation without dependencies, while
            // downloadImage below builds DownloadFileOperation with them.
            case "downloadVoice": {
                operation = new DownloadFileQuietOperation(activity);
            }
            break;
            case "scanBizCard": {
                operation = new ScanBusinessCardOperation(activity);
            }
            break;
            case "screenShare": {
                operation = new ShareInviteOperation(activity);
            }
            break;
            case "getMobileContact": {
                operation = new GetContacts(activity, dependencies);
            }
            break;
            case "wxPay": {
                operation = new PayOrder(activity, dependencies);
            }
            break;
            case "selectGroups": {
                operation = new SelectGroupOperation(activity, dependencies);
            }
            break;
            case "selectConcernPersons": {
                operation = new SelectConcernPersonsOperation(activity, dependencies);
            }
            break;
            // MergeMsgRecordOperation accepts dependencies and registers them, but its execute
            // never calls getDependency, so they only fill the map.
            case "mergeMsgRecord": {
                operation = new MergeMsgRecordOperation(activity, dependencies);
            }
            break;
            case "defHomeMainTitleBar": {
                operation = new HomeTitleBarOperation(activity, dependencies);
            }
            break;
            case "defTitleBar": {
                operation = new TitleBarOperation(activity, dependencies);
            }
            break;
            case "invoice": {
                operation = new InvoiceOperation(activity, dependencies);
            }
            break;
            case "voiceRecognize": {
                operation = new SpeechDialogOperation(activity);
            }
            break;
            case "voiceAssistant": {
                operation = new SpeechAssistantOperation(activity);
            }
            break;
            case "savePic": {
                operation = new SaveImageOperation(activity);
            }
            break;
            case "recognizePhoto": {
                operation = new TakePhotoOperation(activity);
            }
            break;
            case "projection": {
                operation = new ProjectionOperation(activity);
            }
            break;
            case "getProjectionState": {
                operation = new GetScreenCastState(activity);
            }
            break;
            case "addCalendarEvent": {
                operation = new AddCalendarEvent(activity);
            }
            break;
            case "chooseImage": {
                operation = new ChooseImageOperation2(activity, dependencies);
            }
            break;
            case "uploadImage": {
                operation = new UploadFile(activity, dependencies);
            }
            break;
            case "downloadImage": {
                operation = new DownloadFileOperation(activity, dependencies);
            }
            break;
            case "dateTimePicker": {
                operation = new DatePickerOperation(activity, dependencies);
            }
            break;
            case "showLoading": {
                operation = new ShowLoadingDialog(activity, dependencies);
            }
            break;
            case "getWiFi": {
                operation = new GetWifiInfo(activity, dependencies);
            }
            break;
            case "selectAnyLocation": {
                operation = new CheckPointLocationOperation(activity);
            }
            break;
            case "commonRoute": {
                operation = new OpenUriOperation(activity, dependencies);
            }
            break;
            case "getPhoneOSInfo": {
                operation = new GetPhoneInfo(activity);
            }
            break;
            // Matched literally as spelled. A page must send this exact string; any other spelling
            // returns null.
            case "voidceChanger": {
                operation = new VoiceTempoOperation(activity);
            }
            break;
            case "voiceSynthesize": {
                operation = new TextToSpeech(activity);
            }
            break;
            case "selectBusinessUnits": {
                operation = new SelectOrgOperation(activity);
            }
            break;
            // KeepScreenOnOperation fails unless some dependency implements FullScreenCallback, so
            // dependencies must be forwarded here.
            case "keepScreenOn": {
                operation = new KeepScreenOnOperation(activity, dependencies);
            }
            break;
            case "selectRoles": {
                operation = new ChooseRoleOperation(activity);
            }
            break;
            case "getLanguage": {
                operation = new GetLanguage(activity);
            }
            break;
            case "getCalenderEvent": {
                operation = new AgendaOperation(activity);
            }
            break;
            case "reloadWebView": {
                operation = new ReloadWebViewOperation(activity, dependencies);
            }
            break;
            case "showTopMenu": {
                operation = new ShowTopMenu(activity, dependencies);
            }
            break;
            // Both speech recognition operations come from the sa.operation.speech package and
            // take only the activity.
            case "startSpeechRecognize": {
                operation = new SpeechRecognizeOperation(activity);
            }
            break;
            case "stopSpeechRecognize": {
                operation = new SpeechStopOperation(activity);
            }
            break;
            case "shareMiniprogram": {
                operation = new ShareMiniProgram(activity, dependencies);
            }
            break;
            case "selectPersonsInRole": {
                operation = new SelectRolePersonsOperation(activity, dependencies);
            }
            break;
            case "setCallBackData": {
                operation = new CallbackDataOperation(activity, dependencies);
            }
            break;
            // These two names sit in the default group, so they return null just like unknown
            // names. Supporting one needs its own block and break, like the other cases.
            case "getHealthData":
            case "getLocalImgData":
            default:
                break;
        }
        // Returned without web view, result model or intent model; the caller must set those on it
        // before handleRequest.
        return operation;
    }

}
