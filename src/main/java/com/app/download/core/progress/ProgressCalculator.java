/*
 * Decides whether a download's progress has reached a new whole percent.
 */
package com.app.download.core.progress;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ProgressCalculator {

    private double lastPercent = 0;

    public boolean updateProgress(long position, long total){
        DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        double percentAsDouble =1.0* position / total;
        // Rounding the ratio to two places in US format gives whole percents: 4567 of 10000 gives
        // 0.46 and so 46. A ratio of 0.996 rounds to 100, so the value is held at 99 while bytes
        // remain.
        percentAsDouble = Double.parseDouble(formatter.format(percentAsDouble)) * 100;
        if (percentAsDouble >= 100 && position < total) {
            percentAsDouble = 99;
        }
        if(percentAsDouble<=lastPercent){
            lastPercent = percentAsDouble;
            return false;
        }else{
            lastPercent = percentAsDouble;
            return true;
        }
    }
}
