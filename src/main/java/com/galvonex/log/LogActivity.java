package com.galvonex.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvonex.logsdk.LogPaths;

import java.io.File;

/**
 * Debug screen: lists the local log files with their sizes.
 */
public class LogActivity extends Activity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, LogActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        StringBuilder sb = new StringBuilder();
        for (String path : new String[]{LogPaths.LOG_DIR, LogPaths.XLOG_DIR}) {
            sb.append(path).append('\n');
            File[] files = new File(path).listFiles();
            if (files != null) {
                for (File f : files) {
                    sb.append("  ").append(f.getName()).append("  ").append(f.length()).append('\n');
                }
            }
        }
        text.setText(sb.toString());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
