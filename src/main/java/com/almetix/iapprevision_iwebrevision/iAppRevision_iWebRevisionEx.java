/*
 * Fetches a page's signatures from a server and merges them into one bitmap, and uploads a new
 * signature image with its parameters. loadRevision asks for a comma-separated list of signature
 * ids, then calls overlapSignatureById for each one, which fetches that signature and draws its
 * image or its rendered text into a shared temporary PNG. Requests take their parameters from
 * static RevisionConstants fields set just before each send, so concurrent calls on any instance
 * share that state. saveRevision keeps its arguments in instance fields so that repeatSaveRevision
 * can resend the same upload later.
 */
package com.almetix.iapprevision_iwebrevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

public class iAppRevision_iWebRevisionEx extends iAppRevision {
    private String errorMsg;
    private String signDate;
    private String signImage;
    private String signNote;
    private String signReason;
    private String signText;
    private String signerId;
    private String signerName;
    /**
     * Static, so the stacking order chosen here applies to every instance at once.
     */
    public static boolean isSignatureOrderASC = false;
    private int textWidth = 300;
    private int textLineHeight = 30;
    /**
     * Opaque black in ARGB form.
     */
    private int textColor = -16777216;
    private int textSize = 20;
    private Paint.Align textAlign = Paint.Align.LEFT;

    /**
     * Returns false only when the request reports "error" (which also fills errorMsg) or
     * "exception", or when an exception is thrown; an empty record, or image data that fails to
     * decode, still returns true with nothing drawn.
     */
    private boolean overlapSignatureById(String keyid, SignatureRequest mSignatureRequest, Bitmap mSignatureRevision, String saveFilePath) {
        String signatureResult;
        String seal;
        String text;
        String username;
        String reason;
        // Sets the id in shared static state before sending, because the request takes its
        // parameters from there.
        RevisionConstants.pageCode = keyid;
        try {
            signatureResult = mSignatureRequest.sendRequest(mSignatureRequest, "LOADSIGNATUREBYID");
            if (isDebug) {
                Log.i("iAppRevision", "data = " + signatureResult);
            }
            if (signatureResult.equals("error")) {
                this.errorMsg = mSignatureRequest.getErrorMessage();
                return false;
            } else if (signatureResult.equals("exception")) {
                return false;
            } else {
                // The fields are positional: 0 is image data, 2 is field text, 3 is user name and
                // 4 is reason, and missing trailing fields become empty strings; for example
                // "A,,B" gives image "A", text "B", and an empty name and reason.
                String[] data = signatureResult.split(",");
                if (data.length> 0) {
                    seal = data[0];
                } else {
                    seal = "";
                }
                if (data.length > 1) {
                    String str = data[1];
                }
                if (data.length > 2) {
                    text = data[2];
                } else {
                    text = "";
                }
                if (data.length > 3) {
                    username = data[3];
                } else {
                    username = "";
                }
                if (data.length> 4) {
                    reason = data[4];
                } else {
                    reason = "";
                }
                if (isDebug) {
                    Log.i("iAppRevision", "fieldValue = " + seal);
                }
                // Image data takes precedence; otherwise the field text is rendered into a bitmap
                if (!TextUtils.isEmpty(seal)) {
                    if (isDebug) {
                        Log.i("iAppRevision", "开始解码图片数据");
                    }
                    byte[] bytes = Base64Codec.decode(seal);
                    Bitmap bitmap2 = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                    if (isDebug) {
                        Log.i("iAppRevision", "结束解码图片数据");
                    }
                    if (bitmap2 != null) {
                        iAppRevisionUtil.overlapBitmapToFile(saveFilePath, bitmap2);
                    }
                } else if (!TextUtils.isEmpty(text)) {
                    if (isDebug) {
                        Log.v("iAppRevision", "fieldText:" + text);
                    }
                    // The caption under the text is the reason, then a line break, then the user
                    // name, so an empty name still leaves the line break.
                    iAppRevisionUtil.overlapBitmapToFile(saveFilePath, RevisionBitmapHelper.getInstance().drawTextBitmap(text, this.textWidth, this.textLineHeight, this.textColor, this.textSize, this.textAlign, reason + "\r\n" + username, true));
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("iAppRevision", "overlapByID():" + e.toString());
            return false;
        }
    }

    /**
     * Copies the seven arguments into static RevisionConstants fields in order, sends
     * SAVESIGNATUREEX, and passes the reply to isSuccessAndSetErrorCode; a thrown exception leaves
     * the reply empty.
     */
    private boolean saveSignatureEx(String id, String sNote, String lX, String lY, String wRatio, String hRatio, String keyId) {
        RevisionConstants.docId = id;
        RevisionConstants.revisionTime = sNote;
        RevisionConstants.documentName = lX;
        RevisionConstants.sealName = lY;
        RevisionConstants.authorName = wRatio;
        RevisionConstants.signatureSource = hRatio;
        RevisionConstants.versionNumber = keyId;
        SignatureRequest mSignatureRequest = new SignatureRequest();
        String mSignatureResult = "";
        try {
            mSignatureResult = mSignatureRequest.sendRequest(mSignatureRequest, "SAVESIGNATUREEX");
        } catch (Exception e) {
            Log.e("iAppRevision", "saveRevision:" + e.toString());
        }
        return isSuccessAndSetErrorCode(mSignatureResult);
    }

    /**
     * Keeps the seven arguments in the same positions in which saveSignatureEx takes them, so
     * repeatSaveRevision can pass them back unchanged.
     */
    private void storeRevisionArgs(String signerId, String signerName, String signDate, String signReason, String signatureResult, String errorCode, String signature64) {
        this.signerId = signerId;
        this.signerName = signerName;
        this.signDate = signDate;
        this.signReason = signReason;
        this.signImage = signatureResult;
        this.signText = errorCode;
        this.signNote = signature64;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public Bitmap loadRevision(Context context, String mKeyPageCode, String S, String mKeyID, String mState) {
        // Clears any message left over from an earlier call, so after this call it reflects only
        // this load.
        if (this.errorMsg != null) {
            this.errorMsg = null;
        }
        if (isDebug) {
            Log.i("iAppRevision", "开始获取签批");
        }
        // One fixed file under the app's files directory is reused by every load.
        String path = context.getFilesDir() + File.separator + "revision_temp.png";
        RevisionConstants.docId = mKeyPageCode;
        RevisionConstants.revisionTime = S;
        RevisionConstants.documentName = mKeyID;
        RevisionConstants.sealName = mState;
        SignatureRequest mSignatureRequest = new SignatureRequest();
        String mKeyIDList;
        try {
            if (isDebug) {
                Log.i("iAppRevision", "开始获取签批列表");
            }
            mKeyIDList = mSignatureRequest.sendRequest(mSignatureRequest, "GETSIGNATURELIST");
            if (isDebug) {
                Log.i("iAppRevision", "结束获取签批列表");
            }
        } catch (Exception e) {
            Log.i("iAppRevision", "loadRevision():" + e.toString());
            return null;
        }
        // Error code 7 means the list came back null or empty; error code 6 below covers a list
        // made only of commas, such as ",,", which splits into zero elements.
        if (TextUtils.isEmpty(mKeyIDList)) {
            ERROR_CODE = 7;
            return null;
        }
        String[] mKeyIDs = mKeyIDList.split(",");
        File file = new File(path);
        // Deletes the file left by the previous load so signatures from an earlier page are not
        // drawn again.
        if (file.exists()) {
            file.delete();
        }
        if (mKeyIDs == null || mKeyIDs.length <= 0) {
            ERROR_CODE = 6;
            return null;
        }
        if (isDebug) {
            Log.i("iAppRevision", "签批列表个数：" + mKeyIDs.length + ",开始拼接图片");
        }
        // Signatures are stacked into the temp file in list order or in reverse order
        if (isSignatureOrderASC) {
            for (int i = 0; i < mKeyIDs.length; i++) {
                String keyId = mKeyIDs[i];
                if (!overlapSignatureById(keyId, mSignatureRequest, null, path)) {
                    return null;
                }
            }
        } else {
            // Descending order: for the list "a,b,c" the ids are drawn c, then b, then a. The
            // first failure aborts the load and returns null.
            for (int i2 = mKeyIDs.length; i2 > 0; i2--) {
                String keyId2 = mKeyIDs[i2 - 1];
                if (!overlapSignatureById(keyId2, mSignatureRequest, null, path)) {
                    return null;
                }
            }
        }
        if (isDebug) {
            Log.i("iAppRevision", "结束拼接图片");
        }
        // If no signature wrote anything, the file is absent and null is returned.
        if (file.exists()) {
            return iAppRevisionUtil.getBitmapFromFile(file);
        }
        return null;
    }

    @Override
    public boolean repeatSaveRevision() {
        // isSaved is set only by saveRevision, so this resends the stored arguments only after at
        // least one save.
        if (isSaved) {
            return saveSignatureEx(this.signerId, this.signerName, this.signDate, this.signReason, this.signImage, this.signText, this.signNote);
        }
        return false;
    }

    public boolean saveRevision(String mKeyPageCode, String S, String mKeyID, String mKeyShowIndex, Bitmap mBitmapTemplete, String mDrawBitmapLeft, String mDrawBitmapTop) {
        // The bitmap is encoded before isSaved is set and before anything is stored or sent.
        String signature64 = webRevisionInnerUtil.encodeBitmap(mBitmapTemplete);
        isSaved = true;
        storeRevisionArgs(mKeyPageCode, S, mKeyID, mKeyShowIndex, signature64, mDrawBitmapLeft, mDrawBitmapTop);
        return saveSignatureEx(mKeyPageCode, S, mKeyID, mKeyShowIndex, signature64, mDrawBitmapLeft, mDrawBitmapTop);
    }

    public void setFieldTextInfo(int textWidth, int textLineHeight, int textColor, int textAlignScale, Paint.Align align) {
        this.textWidth = textWidth;
        this.textLineHeight = textLineHeight;
        this.textColor = textColor;
        // The fourth argument is stored as the font size used by drawTextBitmap.
        this.textSize = textAlignScale;
        this.textAlign = align;
    }

    public void setFieldTextTimeInfo(int textWidth, int textLineHeight, int textColor, int textAlignScale, int timeAlignScale, Paint.Align timeAlign) {
        // Nothing is stored on this instance; timeAlignScale is passed in the fourth position and
        // textAlignScale in the fifth.
        webRevisionInnerUtil.setTimeTextInfo(textWidth, textLineHeight, textColor, timeAlignScale, textAlignScale, timeAlign);
    }
}
