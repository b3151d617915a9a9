/*
 * Draws a tiled text watermark onto a canvas, and builds the paint and the account text for it.
 * drawWatermark lays out a grid of four columns by twelve rows of short slanted paths and writes
 * either the account or the employee number along each, alternating like a checkerboard.
 * drawWatermarkWithBackground can fill the canvas with the chat background first.
 * createWatermarkPaint returns a mostly transparent black 15dp anti-aliased paint, and
 * getDisplayAccount builds the account text from a custom name and the current user's phone or
 * email.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.CurrentUser;

/**
 * @ClassName: WatermarkHelper
 * @Description: 添加水印辅助类
 *
 */
public class WatermarkHelper {

    /**
     * The caller's path is reused and reset after each cell, so it should be empty on entry. Cell
     * (i, j) spans x from i·colWidth to (i+1)·colWidth and rises by offset across that width, with
     * rows 90dp apart; for example, w = 1080 gives colWidth 270 and offset ≈ 270·tan 8° ≈ 38px.
     */
    public static void drawWatermark(Context context, Canvas canvas, Paint paint, Path path, String account, String empNum, int w, int h) {
        int P_ROW = 12;//行数
        int P_COLS = 4;//列数

        // 从左上角开始画为原点
        canvas.translate(0, 0);
        canvas.save();
        // 每列宽度，以及按8度倾斜时该宽度上的高度差
        float colWidth = w / (float) P_COLS;
        float offset = colWidth * (float) Math.tan(Math.toRadians(8));

        for (int i = 0; i < P_COLS; i++) {
            for (int j = 0; j < P_ROW; j++) {
                path.moveTo(colWidth * (i + 0),
                        DensityUtils.dipToPx(context, 90) * j + offset);
                path.lineTo(colWidth * (i + 1),
                        DensityUtils.dipToPx(context, 90) * j);

                // Text is drawn only when the row index j is at least h, placed 12px along and
                // 20px off the path.
                if (j >= h) {
                    // Even columns start with the account on even rows and odd columns with the
                    // employee number, so neighbouring cells alternate; a blank value draws an
                    // empty string.
                    if (i % 2 == 0) {
                        if (j % 2 == 0) {
                            canvas.drawTextOnPath(StringUtils2.isBlank(account) ? "" : account, path, 12, 20, paint);
                        } else {
                            canvas.drawTextOnPath(StringUtils2.isBlank(empNum) ? "" : empNum, path, 12, 20, paint);
                        }
                    } else {
                        if (j % 2 == 0) {
                            canvas.drawTextOnPath(StringUtils2.isBlank(empNum) ? "" : empNum, path, 12, 20, paint);
                        } else {
                            canvas.drawTextOnPath(StringUtils2.isBlank(account) ? "" : account, path, 12, 20, paint);
                        }
                    }
                }
                path.reset();
            }
        }
        canvas.restore();
    }

    public static void drawWatermarkWithBackground(Context context, Canvas canvas, Paint paint, Path path, String account, String empNum, int w, int h, boolean fillBackground) {
        // Fills with chat_bg before drawing the watermark when fillBackground is true.
        if (fillBackground) {
            canvas.drawColor(context.getResources().getColor(R.color.chat_bg));
        }
        drawWatermark(context, canvas, paint, path, account, empNum, w, h);
    }

    public static Paint createWatermarkPaint(Context context) {
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setTextSize(DensityUtils.dipToPx(context, 15));
        paint.setColor(Color.parseColor("#10000000"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * @return 名称前四位加手机号后四位，或名称前四位加邮箱前缀
     */
    public static String getDisplayAccount(String customName) {
        // Without a custom name, it returns the full phone, else the email prefix, else "". With a
        // name, the name is cut to four characters and joined with the last four phone digits or
        // the email prefix, e.g. "Alexander" with "13912345678" gives "Alex5678". The phone must
        // then have at least four characters, and with neither phone nor email the result is "".
        String phoneText = CurrentUser.get().defaultPhone;
        String emailText = CurrentUser.get().email;
        if (StringUtils2.isNullOrBlank(customName)) {
            if (!StringUtils2.isNullOrBlank(phoneText)) {
                return phoneText;
            } else if (!StringUtils2.isNullOrBlank(emailText)) {
                return stripEmailDomain(emailText);
            } else {
                return "";
            }
        } else {
            if (customName.length() > 4) {
                customName = customName.substring(0, 4);
            }

            if (!StringUtils2.isNullOrBlank(phoneText)) {
                return customName + phoneText.substring(phoneText.length() - 4, phoneText.length());
            } else if (!StringUtils2.isNullOrBlank(emailText)) {
                return customName + stripEmailDomain(emailText);
            } else {
                return "";
            }
        }
    }

    private static String stripEmailDomain(String emailText) {
        String name = "";
        if (StringUtils2.isNullOrBlank(emailText)) {
        } else {
            int index = emailText.indexOf('@');
            // Keeps the text before the first '@'. With no '@', or with '@' as the first
            // character, the whole text is returned, so "@x.com" stays "@x.com".
            name = index > 0 ? emailText.substring(0, index) : emailText;
        }
        return name;
    }
}
