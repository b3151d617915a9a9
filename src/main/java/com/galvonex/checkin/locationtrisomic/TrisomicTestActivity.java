/*
 * Test screen that drives a TrisomicLocator and prints its log lines into a scrolling text view.
 * onResume and the start button both request location under the activity's tag, with empty result
 * callbacks and a log callback; onPause and the stop button stop it. Each log line is posted to a
 * main-looper handler as message 1 and placed above the existing text, and the clean button posts
 * message 2 to empty it. The activity also registers with CheckInStatusHolder as an offline-sign
 * callback whose status change does nothing.
 */
package com.galvonex.checkin.locationtrisomic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.checkin.homepage.signin.CheckInStatusHolder;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationResult;

public class TrisomicTestActivity extends SwipeBackActivity implements CheckInStatusHolder.OfflineSignCallback {
    private final String TAG = getClass().getSimpleName();

    private TextView locationText = null;

    private Button startButton = null;

    private Button stopButton = null;

    private Button cleanButton = null;

    /**
     * Created with the activity; every request uses TAG, so a repeated request replaces the
     * earlier callback instead of adding one.
     */
    private TrisomicLocator locator = new TrisomicLocator();

    /**
     * Makes all text changes on the main thread. Message 1 puts msg.obj above the current text, so
     * the newest line is on top, and message 2 clears the view.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: current text "old" and log "new" become "new" on the first line and
                    // "old" below it.
                    String content = locationText.getText().toString();
                    String str = String.valueOf(msg.obj);
                    locationText.setText(str + "\n" + content);
                    break;
                case 2:
                    locationText.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStatusChanged(boolean hasOffline) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_trisomic_test);
        CheckInStatusHolder.getInstance().addCallback(TAG, this);
        locationText = (TextView) findViewById(R.id.tv_trisomic_location);
        // Lets the text view scroll as lines pile up.
        locationText.setMovementMethod(ScrollingMovementMethod.getInstance());

        startButton = (Button) findViewById(R.id.btn_start_location);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing start while already running replaces the TAG callback and starts
                // positioning again. The result callbacks are empty, so output comes only through
                // the log callback.
                locator.requestLocationWithLog(TAG, new TrisomicLocator.LocationCallback() {
                    @Override
                    public void onSuccess(@NonNull LocationClient client, @NonNull LocationResult result) {

                    }

                    @Override
                    public void onFailure(@NonNull LocationClient client, int errorCode, @NonNull LocationError error, @Nullable String errorMessage) {

                    }
                }, new TrisomicLocator.LogCallback() {
                    @Override
                    public void onLog(String log) {
                        mHandler.obtainMessage(1, log).sendToTarget();
                    }
                });
            }
        });

        stopButton = (Button) findViewById(R.id.btn_stop_location);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TAG is the only tag this screen uses, so stopping also stops positioning and the
                // sensors. Logging ends too, because stopLocation clears the log callback.
                locator.stopLocation(TAG);
            }
        });

        cleanButton = (Button) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is queued on the handler, so it runs after any log lines already
                // posted.
                mHandler.obtainMessage(2).sendToTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means positioning and sensors do not run while the screen is not in front.
        locator.stopLocation(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts on every resume, pairing with the stop in onPause, with the same empty
        // callbacks as the start button.
        locator.requestLocationWithLog(TAG, new TrisomicLocator.LocationCallback() {
            @Override
            public void onSuccess(@NonNull LocationClient client, @NonNull LocationResult result) {

            }

            @Override
            public void onFailure(@NonNull LocationClient client, int errorCode, @NonNull LocationError error, @Nullable String errorMessage) {

            }
        }, new TrisomicLocator.LogCallback() {
            @Override
            public void onLog(String log) {
                mHandler.obtainMessage(1, log).sendToTarget();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
