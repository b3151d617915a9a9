package com.almetix.commonrequestauthority;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.SparseArray;

/**
 * The signature SDK's licence check of a grant number and password. The vendor's licence server
 * is not part of this build, so every grant is refused: the result holds one entry,
 * "0,<grant number>,unauthorized". The check starts when the register is made.
 */
public class AppRegister extends AsyncTask<Void, Void, SparseArray<String>> {
    public static boolean DEBUG = false;
    public static final int RESULT_REFUSED = -1;

    /** Told when the user leaves the check's progress dialog. */
    public interface ProgressDialogListener {
        void onExitDialog();
    }

    private final String grantNumber;
    private ProgressDialogListener dialogListener;

    public AppRegister(Activity activity, String grantNumber, String type, String reserved, String password) {
        this.grantNumber = grantNumber;
        execute();
    }

    public void setDialogListener(ProgressDialogListener listener) {
        this.dialogListener = listener;
    }

    public void closeDialog(Activity activity) {
        cancel(false);
    }

    @Override
    protected SparseArray<String> doInBackground(Void... params) {
        SparseArray<String> result = new SparseArray<String>();
        result.put(RESULT_REFUSED, "0," + grantNumber + ",unauthorized");
        return result;
    }

    @Override
    protected void onPostExecute(SparseArray<String> authorizeResultCodes) {
    }
}
