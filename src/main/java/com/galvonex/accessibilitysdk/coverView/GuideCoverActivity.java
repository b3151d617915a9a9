package com.galvonex.accessibilitysdk.coverView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * A guide shown over a system permission screen: one line that tells the user what to switch on,
 * and a button that closes the guide and reports the step as finished.
 * Extras: extra_type (int), extra_debug (boolean).
 */
public abstract class GuideCoverActivity extends Activity {

    public static final String FINISH_ACTION = "com.galvonex.client.accessibility.finish";

    /**
     * The ROM config's text for this guide, or null for the default text.
     */
    protected abstract String getGuideText();

    protected abstract int getDefaultTextId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_accessibility_cover);
        TextView textView = (TextView) findViewById(R.id.accessibility_cover_text);
        String text = getGuideText();
        textView.setText(TextUtils.isEmpty(text) ? getString(getDefaultTextId()) : text);
        findViewById(R.id.accessibility_cover_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FINISH_ACTION);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            }
        });
    }
}
