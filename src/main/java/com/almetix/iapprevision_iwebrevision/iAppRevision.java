/*
 * Base for revision clients. It sends document requests through RevisionRequestTask, turns each
 * text reply into success or a numeric error code, and drives a counted retry loop around a
 * caller's RequestCallBack with an optional retry dialog. setCopyRight must run first, because it
 * sets webRevisionInnerUtil and fills the message map that loadDocList and getMessageByCode rely
 * on. ERROR_CODE and the timeout and retry settings are static, so every instance shares them.
 */
package com.almetix.iapprevision_iwebrevision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.almetix.commonrequestauthority.AppRegister;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class iAppRevision {
	protected static final String TAG = "iAppRevision";
	private RequestCallBack callBack;
	private boolean retryEnabled = false;
	private AlertDialog retryDialog;
	protected boolean isSaved = false;
	/**
	 * These codes are stored in ERROR_CODE; each matches a key filled by loadErrorMessages, so
	 * getMessageByCode can turn it into text.
	 */
	protected final int ERROR_CODE_UNKNOWN = 0;
	protected final int ERROR_CODE_BITMAP_NULL = 1;
	protected final int ERROR_CODE_USER_REPEAT = 2;
	protected final int ERROR_CODE_NET_DISCONNECT = 3;
	protected final int ERROR_CODE_DATA_NULL = 4;
	protected final int ERROR_CODE_TIMEOUT = 5;
	protected final int ERROR_CODE_NO_SIGNATURE_LIST = 6;
	protected final int ERROR_CODE_FIELD_SIGNATURE_NULL = 7;
	protected final int ERROR_CODE_REVISION_DATA_NULL = 8;
	protected final int ERROR_CODE_CREATE_DOC_ERROR = 9;
	protected final int ERROR_CODE_UNKNOWNHOST = 10;
	protected final int ERROR_CODE_FORMATEXCEPTION = 11;
	protected final int ERROR_CODE_UNAUTHORIZED = 12;

	public static final int DEFAULT_CODE = -1;
	public static boolean isDebug=false;
	/**
	 * Set only on failure and never cleared by a success, so it holds the last failure seen by any
	 * instance.
	 */
	public static int ERROR_CODE = DEFAULT_CODE;
	public static int readTimeoutMillis = 5000;
	public static int connectTimeoutMillis = 5000;
	/**
	 * Static and not reset by setRepeatRequestServer, so the repeat budget is shared across every
	 * retry loop in the process.
	 */
	public static int countdown_count = 10;
	public RevisionBitmapHelper webRevisionInnerUtil;
	/** The licence check's verdict: false until AppRegister grants the copyright. */
	protected boolean copyRightGranted = false;
	private Map<Integer, String> messageMap = new HashMap<Integer, String>();

	private void initMessages() {
		loadErrorMessages();
	}

	private void showRetryDialog(Context context) {
		if (retryEnabled) {
			retryDialog = new AlertDialog.Builder(context)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle("提示").setMessage("正在进行第" + retryCount + "次重试")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// The dialog's negative button ends the loop through
								// setCancelRequestServer(false), which also dismisses this dialog.
								public void onClick(DialogInterface dialog,int whichButton){
									setCancelRequestServer(false);								
						}
							}).setCancelable(false).create();
		    retryDialog.show();
		}
	}

	private void loadErrorMessages() {
		messageMap.put(0, "未知错误！");
		messageMap.put(1, "保存的图片为空！");
		messageMap.put(2, "当前用户在该区域已存在签批，不能重复签批！");
		messageMap.put(3, "网络异常，请检查网络后重试！");
		messageMap.put(4, "获取到的数据为空！");
		messageMap.put(5, "请求超时！");
		messageMap.put(6, "暂时没有解析到签批！");
		messageMap.put(7, "没有签批数据！");
		messageMap.put(8, "该文档没有已签数据，获取失败或者暂未进行签批！");
		messageMap.put(9, "创建文档异常！");
		messageMap.put(10, "域名访问异常！");
		messageMap.put(11, "解析数据格式异常！");
		messageMap.put(12, "签章未授权，不能保存签批！");
	}

	private void dismissRetryDialog() {
		if (retryEnabled && (retryDialog != null) && retryDialog.isShowing()) {
			retryDialog.dismiss();
		}
	}

	/**
	 * Stamps the current time and the document into RevisionConstants before the SAVEDOC request.
	 * An empty reply would give code 4; here it becomes 9.
	 */
	public boolean createDoc(String documentId, String documentName) {
		RevisionConstants.revisionTime = new Date().getTime() + "";
		RevisionConstants.docId = documentId;
		RevisionConstants.documentName = documentName;
		RevisionRequestTask task = new RevisionRequestTask();
		String result ;
		try {
			result = task.execute(task, "SAVEDOC");
		} catch (Exception e) {
			result = "createDoc error:" + e.toString();
		}
		if(isDebug){
			Log.i(TAG, "createDoc:" +result);
		}
		if (isSuccessAndSetErrorCode(result)) {
			return true;
		}
		if (ERROR_CODE == ERROR_CODE_DATA_NULL) {
			ERROR_CODE = ERROR_CODE_CREATE_DOC_ERROR;
		}
		return false;
	}

	/**
	 * DEFAULT_CODE gives an empty string, and a code with no stored text gives a generic fallback
	 * message.
	 */
	public String getMessageByCode(int code) {
		String msg = "";
		if (code != DEFAULT_CODE) {
			msg = messageMap.get(code);
			if (TextUtils.isEmpty(msg)) {
				msg = "未知错误";
			}
		}
		return msg;
	}
	
	/**
	 * Only the first four comma-separated pieces are used, and missing ones become empty strings,
	 * so anything after the fourth comma is dropped.
	 */
	public RecordEntity getRecordEntity(String recordStr){
		String recordlists[] =  recordStr.split(",");
		String textString = recordlists.length > 0 ? recordlists[0] : "";
		String signatureIds = recordlists.length > 1 ? recordlists[1] : "";
		String usersStr = recordlists.length > 2 ? recordlists[2] : "";
		String revisionBounds = recordlists.length > 3 ? recordlists[3] : "";
		return new RecordEntity(textString, signatureIds, usersStr, revisionBounds);
	}

	/**
	 * A reply counts as success when it is non-empty and does not contain the lowercase text
	 * "error". Otherwise the exception name inside it picks the code: "createDoc
	 * error:java.net.SocketTimeoutException" gives 5. A null or empty reply gives 4.
	 */
	protected boolean isSuccessAndSetErrorCode(String result) {
		boolean success = false;
		if (!TextUtils.isEmpty(result)) {
			if (!result.contains("error")) {
				success = true;
			} else {
				if (result.contains("ConnectException")) {
					ERROR_CODE = ERROR_CODE_NET_DISCONNECT;
				} else if (result.contains("SocketTimeoutException")) {
					ERROR_CODE = ERROR_CODE_TIMEOUT;
				} else if (result.contains("UnknownHostException")) {
					ERROR_CODE = ERROR_CODE_UNKNOWNHOST;
				} else if (result.contains("NumberFormatException")) {
					ERROR_CODE = ERROR_CODE_FORMATEXCEPTION;
				} else {
					ERROR_CODE = ERROR_CODE_UNKNOWN;
				}
			}
			if(isDebug){
				if(!success){
					Log.e(TAG, "isSuccessAndSetErrorCode:"+result);
				}
			}
		} else {
			ERROR_CODE = ERROR_CODE_DATA_NULL;
		}
		return success;
	}

	/**
	 * A DOCLIST reply is split into lines, and every four lines are joined into one
	 * comma-separated record, the form getRecordEntity reads. Eight lines give two records, and an
	 * incomplete last group is dropped. Failure returns null with ERROR_CODE set.
	 */
	public List<String> loadDocList(String docId) {
		RevisionConstants.docId = docId;

		RevisionRequestTask task = new RevisionRequestTask();
		String result = "";
		try {
			result = task.execute(task, "DOCLIST");
		} catch (Exception e) {
			result = "loadDocList error:" + e.toString();
		}
		if(isDebug){
			Log.d(TAG, "loadDocList result = " + result);
			
		}

		if (isSuccessAndSetErrorCode(result)) {
			return webRevisionInnerUtil.splitIntoGroups(result,4,"\r\n");
		}else{
		    return  null;
		}
	}

	public void setCancelRequestServer(boolean cancel) {
		dismissRetryDialog();
		if (callBack != null) {
			callBack.cancel(cancel);
		}
	}
	
	private int retryCount = 0;
	
	/**
	 * Each call uses up one unit of countdown_count. While it is positive, the callback repeats
	 * and the dialog shows the new count; once it reaches 0, the loop is cancelled. Starting from
	 * 10, calls one to ten repeat and the eleventh cancels.
	 */
	public void setContinueRequestServer() {
		if (countdown_count > 0) {
			if (callBack != null)
				callBack.repeat();
			retryCount++;
			if(retryEnabled && retryDialog!=null && retryDialog.isShowing()){
				retryDialog.setMessage("正在进行第" + retryCount +"次重试");
			}
		} else {
			setCancelRequestServer(false);
		}
		countdown_count--;
	}

	/**
	 * Resets the counter, shows the dialog only when enabled, stores the callback and makes the
	 * first repeat at once.
	 */
	public void setRepeatRequestServer(RequestCallBack requestCallBack,boolean enabled,Context context) {
		retryCount =0;
		retryEnabled = enabled;
		showRetryDialog(context);
		callBack = requestCallBack;
		setContinueRequestServer();
	}

	public void setCopyRight(final Activity activity, String grantNumber,String grantPassword) {
		webRevisionInnerUtil = RevisionBitmapHelper.getInstance();
		AppRegister.DEBUG=iAppRevision.isDebug;
		initMessages();
		final AppRegister register = new AppRegister(activity, grantNumber,
				"4", "", grantPassword) {
			protected void onPostExecute(
					SparseArray<String> authorizeResultCodes) {
				super.onPostExecute(authorizeResultCodes);
				// Granted unless the results hold the refused key; until this runs, the flag stays
				// false.
				copyRightGranted = authorizeResultCodes.indexOfKey(AppRegister.RESULT_REFUSED) < 0;
				if(iAppRevision.isDebug){
                     String copyRight = authorizeResultCodes.valueAt(0);
					String[] grantNumbers = copyRight.split(",");
					String grantType  = grantNumbers.length > 0 ? grantNumbers[0] : "";
					String grantNumber  = grantNumbers.length > 1 ? grantNumbers[1] : "";
					String grantName  = grantNumbers.length > 2 ? grantNumbers[2] : "";
					Log.i("AppRegister", "copyRight:" + grantType + "===" + grantNumber + "===" + grantName);
				}
			}
		};
		register.setDialogListener(new AppRegister.ProgressDialogListener() {
			public void onExitDialog() {
				register.closeDialog(activity);
			}
		});
	}

	/**
	 * Unlike createDoc, it uses the caller's time and keeps an empty reply's code 4. If execute
	 * throws, result stays empty, so the call fails with that code.
	 */
	public boolean updateDoc(String documentId, String documentName,String msec) {
		RevisionConstants.revisionTime = msec;
		RevisionConstants.docId = documentId;
		RevisionConstants.documentName = documentName;
		RevisionRequestTask task = new RevisionRequestTask();
		String result = "";
		try {
			result = task.execute(task, "SAVEDOC");
		} catch (Exception e) {
			Log.e(TAG, "updateDoc" + e.toString());
		}
		if(isDebug){
			Log.i(TAG, "updateDoc:" +result);
		}
		return isSuccessAndSetErrorCode(result);
	}

	/** Sends the last save again; answers whether it was saved. */
	public abstract boolean repeatSaveRevision();

	/** Saves the revision history; a revision kind that keeps none answers an empty result. */
	public String saveHistory() {
		return "";
	}

	/** Saves a signature picture into a field; a revision kind without fields does not save. */
	public boolean saveRevision(String signID, Bitmap bitmap, String userName, String userID,
			FieldEntity fieldEntity, boolean needHistory) {
		return false;
	}

	/** Like saveRevision, with the record id given. */
	public boolean saveRevision(String recordID, String signID, Bitmap bitmap, String userName,
			String userID, FieldEntity fieldEntity, boolean needHistory) {
		return false;
	}

	/**
	 * Lets subclasses replace or add message text for a code.
	 */
	protected void updateMessageMap(int code, String msg) {
		messageMap.put(code, msg);
	}


}
