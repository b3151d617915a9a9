/*
 * Starts audio recording for a page, with an optional length in minutes. execute attaches a
 * headless fragment tagged "RECORD_LIFE_FRAG_TAG" to the host activity. Through post, it registers
 * this object as the RecordListener of a static recorder shared by every instance and checks
 * RECORD_AUDIO. If granted, startRecording configures the recorder inside a TaskManager task.
 * Results come back through onRecordError and onRecordFinished, which both unregister the
 * listener. If the host pauses while recording, the fragment fails the pending response with code
 * 200 and stops the recorder. The codes used are 100 for permission, 101 for busy or other errors,
 * and 200 for interruption or a record error.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.audio.RecordManager;
import com.melvenix.android.audio.RecorderFactory;
import com.melvenix.android.audio.recorder.RecorderImpl;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.Logger;
import com.galvonex.utils.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StartRecordOperation extends BaseOperation implements RecordManager.RecordListener {


    /**
     * Its own field, set in the constructor to the same activity passed to super; this class reads
     * this one.
     */
    private Activity mActivity;

    /**
     * Holds the payload of the most recent finished recording.
     */
    JSONObject jsonObject;
    /**
     * Static so the static nested fragments can read it. Each construction replaces it with
     * RecorderFactory.getRecorder(), so all instances act on the latest recorder.
     */
    private static RecorderImpl recorder;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps its previous value, 0 at first, when a request has no "duration". It is multiplied by
     * 60 before use, so "2" becomes 120 seconds.
     */
    private int durationMinutes; //录制分钟数
    public StartRecordOperation(Activity activity) {
        super(activity);
        recorder = RecorderFactory.getRecorder();
        this.mActivity = activity;
    }

    /**
     * Reuses a platform fragment already added under the tag, pointing its callback at mResponse,
     * or creates one. The add is committed at once on the main thread and otherwise posted to
     * mainHandler. commitAllowingStateLoss avoids the exception a normal commit throws after the
     * activity has saved its state.
     */
    private Object attachFragment(Activity activity,JsResponse jsResponse){
        FragmentManager fragmentManager = activity.getFragmentManager();
        LifeFragment lifeFragment = (LifeFragment) fragmentManager.findFragmentByTag("RECORD_LIFE_FRAG_TAG");
        if(lifeFragment != null){
            lifeFragment.setCallback(mResponse);
        }
        if(lifeFragment == null){
            lifeFragment = new LifeFragment(mResponse);
            if(Looper.getMainLooper().getThread() == Thread.currentThread()){
                fragmentManager.beginTransaction().add(lifeFragment,"RECORD_LIFE_FRAG_TAG").commitAllowingStateLoss();
            }else {
                // On the posted path the new fragment's callback is replaced with the jsResponse
                // argument before it is added.
                lifeFragment.setCallback(jsResponse);
                final LifeFragment finalLifeFragment = lifeFragment;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction().add(finalLifeFragment,"RECORD_LIFE_FRAG_TAG").commitAllowingStateLoss();
                    }
                });

            }
        }
        return lifeFragment;
    }

    /**
     * FragmentActivity hosts get the support-library fragment and other activities the platform
     * one. A context that is not an Activity gets no fragment and null is returned, so nothing
     * watches for a pause.
     */
    private Object attachLifeFragment(Context context, JsResponse jsResponse) {
        Object fragment = null;
        if (context instanceof Activity) {
            if (context instanceof FragmentActivity) {
                fragment = attachSupportFragment((FragmentActivity) context, jsResponse);
            } else {
                fragment = attachFragment((Activity) context, jsResponse);
            }
        }
        return fragment;
    }

    /**
     * Same reuse, create and commit logic as attachFragment, using the support FragmentManager and
     * SupportLifeFragment.
     */
    private Object attachSupportFragment(FragmentActivity activity, JsResponse jsResponse) {
        android.support.v4.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SupportLifeFragment lifeFragment = (SupportLifeFragment) fragmentManager.findFragmentByTag("RECORD_LIFE_FRAG_TAG");
        if (lifeFragment != null) {
            lifeFragment.setCallback(mResponse);
        }
        if (lifeFragment == null) {
            lifeFragment = new SupportLifeFragment(mResponse);
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                fragmentManager.beginTransaction().add(lifeFragment, "RECORD_LIFE_FRAG_TAG").commitAllowingStateLoss();
            } else {
                lifeFragment.setCallback(jsResponse);
                final SupportLifeFragment finalLifeFragment = lifeFragment;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction().add(finalLifeFragment, "RECORD_LIFE_FRAG_TAG").commitAllowingStateLoss();
                    }
                });
            }
        }
        return lifeFragment;
    }
 /**
  * Headless fragment used only for its onPause. The empty constructor lets the framework re-create
  * it after process death; a re-created instance has a null callback and reacts to nothing until
  * setCallback runs.
  */
 public static class LifeFragment extends Fragment {
        com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse callback;

        public LifeFragment() {
        }

        public LifeFragment(com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse jsResponse) {
            this.callback = jsResponse;
        }

        public void setCallback(com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse jsResponse) {
            callback = jsResponse;
        }

        @Override
        public void onPause() {
            // Acts only while the shared recorder reports recording. It fails the response with
            // code 200, dispatches it, and marks the recorder stopped with the current time.
            if (callback != null
                    && recorder != null && recorder.isRecording) {
                Logger.warn("StartRecordOperation", "onPause 录音被中断");
                callback.setSuccess(false);
                callback.setError("录音被中断");
                callback.setErrorCode(200);
                callback.dispatch();
                recorder.setRecording(false, System.currentTimeMillis());
            }
            super.onPause();
        }
    }

    /**
     * Support-library twin of LifeFragment with the same onPause rule and the same null-callback
     * behaviour after re-creation.
     */
    public static class SupportLifeFragment extends android.support.v4.app.Fragment {
        com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse callback;

        public SupportLifeFragment() {
        }

        public SupportLifeFragment(com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse jsResponse) {
            this.callback = jsResponse;
        }

        public void setCallback(com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse jsResponse) {
            callback = jsResponse;
        }

        @Override
        public void onPause() {
            if (callback != null
                    && recorder != null && recorder.isRecording) {
                Logger.warn("StartRecordOperation", "onPause 录音被中断");
                callback.setSuccess(false);
                callback.setError("录音被中断");
                callback.setErrorCode(200);
                callback.dispatch();
                recorder.setRecording(false, System.currentTimeMillis());
            }
            super.onPause();
        }
    }
    @Override
    public void execute(JsRequest request, final JsResponse response) throws Exception {
        JSONObject jsonObject = request.getParams();
        // Null params only mark the response failed with js_bridge_2; none of the recording steps
        // below run.
        if(jsonObject == null){
            response.setSuccess(false);
            response.setError(CursorUtils.getString2(R.string.js_bridge_2));
        }else {
            String duration = jsonObject.optString("duration");
            if (!TextUtils.isEmpty(duration)) {
                // Integer.parseInt throws NumberFormatException on a non-numeric duration, and
                // that leaves execute through its throws clause.
                durationMinutes = Integer.parseInt(duration);
            }
            final long startTime = System.currentTimeMillis();

            // The fragment is attached before recording is set up, so a pause during setup can
            // already interrupt it.
            attachLifeFragment(mActivity, response);
            this.mResponse.setKeepCallback(true);
            post(new Runnable() {
                @Override
                public void run() {
                    // Registered before the permission check, so the recorder can report through
                    // onRecordError and onRecordFinished.
                    recorder.register(StartRecordOperation.this);
                    // Runtime permissions exist only from Android 6.0 (API 23). Without the
                    // permission, the system prompt is raised but this call fails at once with
                    // code 100 rather than waiting for the user, so the page has to call again
                    // after granting.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        boolean check = PermissionUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO);
                        if (!check) {
                            PermissionUtils.requestPermission(mActivity, 1, Manifest.permission.RECORD_AUDIO);
                            StartRecordOperation.this.mResponse.setSuccess(false);
                            StartRecordOperation.this.mResponse.setErrorCode(100);
                            StartRecordOperation.this.mResponse.setError(CursorUtils.getString2(R.string.no_permission));
                            StartRecordOperation.this.mResponse.dispatch();
                        } else {
                            startRecording(startTime, durationMinutes * 60);
                        }
                    }else {
                        // Below API 23 the permission is probed through PermissionHelper, whose
                        // callback either starts recording or fails with code 100.
                        PermissionHelper.checkRecordPermission(new PermissionHelper.PermissionResultListener() {
                            @Override
                            public void onRecordFinished(boolean success) {
                                if (success) {
                                    startRecording(startTime, durationMinutes * 60);
                                } else {
                                    StartRecordOperation.this.mResponse.setSuccess(false);
                                    StartRecordOperation.this.mResponse.setErrorCode(100);
                                    StartRecordOperation.this.mResponse.setError(CursorUtils.getString2(R.string.no_permission));
                                    StartRecordOperation.this.mResponse.dispatch();
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Refuses with code 101 when the shared recorder is already recording, and drops this listener
     * so the session that owns the recorder keeps its callbacks. Otherwise it only configures the
     * recorder inside a TaskManager task. The task sets a duration of durationSeconds, a null
     * output file and startTime, and its fail path dispatches a plain failure.
     */
    private void startRecording(final long startTime,final int durationSeconds){
        if(recorder.isRecording){
            mResponse.setSuccess(false);
            mResponse.setErrorCode(101);
            mResponse.setError("录音中");
            mResponse.dispatch();
            recorder.unregister(StartRecordOperation.this);
            return;
        }
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {

            @Override
            public void run(Object request) throws AbsException {
                recorder.setDuration(durationSeconds);
                recorder.setOutputFile(null);
                recorder.setStartTime(startTime);
            }
            @Override
            public void success(Object response) {
            }

            @Override
            public void fail(Object request, AbsException exception) {
                StartRecordOperation.this.mResponse.setSuccess(false);
                StartRecordOperation.this.mResponse.dispatch();
            }
        });
    }

    @Override
    public void onRecordError(RecordManager.RecordErrorType recorderErrorType,String errorMsg,boolean needDispatch) {
        mResponse.setSuccess(false);
        mResponse.setError(errorMsg);
        switch (recorderErrorType){
            case PERMISSION_ERROR:
                mResponse.setErrorCode(100);
                break;
            case OTHER_ERROR:
                mResponse.setErrorCode(101);
                break;
            case RECORD_ERROR:
                mResponse.setErrorCode(200);
                break;
        }
        if(needDispatch)
            mResponse.dispatch();
        recorder.unregister(StartRecordOperation.this);
    }

    @Override
    public void onRecordFinished(String localId, long len, String format, long size, boolean overtime,int durationMinutes) {
        jsonObject = new JSONObject();
        try {
            jsonObject.put("localId", localId);
            jsonObject.put("len", len);
            jsonObject.put("format", format);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(overtime) {
            String error = String.format(MelvenixApplication.getContext().getString(R.string.overtime_after_60s_return),durationMinutes);
            mResponse.setSuccess(true);
            mResponse.setError(error);
            mResponse.setData(jsonObject);
            mResponse.dispatch();

        }
        recorder.unregister(this);

    }
}
