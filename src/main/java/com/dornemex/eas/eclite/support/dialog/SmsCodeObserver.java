/*
 * Watches the SMS content provider and, on each change, takes a numeric code from the newest
 * unread inbox message that matches two format strings, then hands it to a Handler as message 21.
 * create stores the new observer in the static instance field. codeSent makes delivery one-shot:
 * once a code is sent, later onChange calls do nothing until a caller clears the flag. The caller
 * must register the observer with a ContentResolver for onChange to fire, and autoFill must be
 * true for anything to be sent.
 */
package com.dornemex.eas.eclite.support.dialog;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver {

    public static SmsCodeObserver instance = null;
    private Context mContext;

    private Handler handler = null;

    public boolean codeSent = false;
    boolean autoFill = false;

    private SmsCodeObserver(Context context, Handler handler, boolean enableAutoFill) {
        // No handler here: onChange sleeps, so it runs on the notifying thread, not the handler's.
        super(null);
        this.mContext = context;
        this.handler = handler;
        autoFill = enableAutoFill;
    }
    public static SmsCodeObserver create(Context ctx, Handler handler, boolean enableAutoFill) {
        instance = new SmsCodeObserver(ctx, handler, enableAutoFill);
        return instance;
    }

    /**
     * obtainMessage builds the message before removeMessages clears any pending what=21 messages,
     * so only this newest code stays queued; the obtained message is not in the queue yet, so it
     * is not removed.
     */
    private void sendMessage(String code) {
        Message msg = handler.obtainMessage(21, code);
        handler.removeMessages(21);
        handler.sendMessage(msg);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        if (!codeSent && mContext != null) {
            Cursor cursor = null;
            try {
                // The query runs two seconds after the change notice, on the notifying thread; any
                // exception, including InterruptedException or a SecurityException when SMS read
                // permission is missing, lands in the empty catch below.
                Thread.sleep(2000);

                cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
                        new String[]{"_id", "address", "read", "body", "thread_id"},
                        "body like ? and body like ? and read = 0",
                        new String[]{SystemUtils.getString2(R.string.format_yzj),
                                SystemUtils.getString2(R.string.format_check_code)},
                        "thread_id desc, date desc");
                if (cursor == null) {
                    return;
                }
                // Only the newest matching unread message is examined
                if (cursor.moveToNext()) {
                    String smsBody = null;
                    // Columns are visited in projection order, so the digit search starts once the
                    // body column has been read, and break ends the loop after sending. Example: a
                    // body of "code 4821, valid 5 minutes" yields "4821", the first run of digits.
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String cName = cursor.getColumnName(i);
                        String cValue = cursor.getString(i);
                        if ("body".equals(cName)) {
                            smsBody = cValue;
                        }
                        // Bodies of two characters or fewer are skipped; with autoFill off no code
                        // is sent and codeSent stays false.
                        if (smsBody != null && smsBody.length() > 2) {
                            Pattern pattern = Pattern.compile("\\d+");
                            Matcher matcher = pattern.matcher(smsBody);
                            if (matcher.find()) {
                                String code = matcher.group();
                                if (autoFill && !codeSent) {
                                    codeSent = true;
                                    if (handler != null) {
                                        sendMessage(code);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                }
            }

        }
    } // end of onChange

}
