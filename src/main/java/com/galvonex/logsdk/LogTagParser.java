/*
 * Reads the asset logtag.json and maps it with Gson into the public logBean field. Callers
 * construct it with a context, call parseLocalJsonFile, check the boolean result, and then read
 * logBean. logBean stays null if the file is empty or parsing fails first.
 */
package com.galvonex.logsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvonex.logsdk.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Description：解析本地Json日志文件
 */

public class LogTagParser {
    private Context mContext;

    /**
     * Stays null until a non-empty file parses, and a later successful parse replaces it.
     */
    public LogBean logBean = null;


    public LogTagParser(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 解析
     */
    private void handleJsonFileInputStream(InputStream aInputStream) throws IOException, JSONException {

        String fileContent = StreamUtils.readStreamToString(aInputStream);

        // Empty content leaves logBean unchanged and still counts as success.
        if (!TextUtils.isEmpty(fileContent)) {
            Gson gson = new Gson();
            logBean = gson.fromJson(fileContent, LogBean.class);
        }
    }


    /**
     * 打开文件
     */
    private InputStream openRuleFile() {
        // If the asset is missing, the IOException is printed and null is returned instead of a
        // stream.
        AssetManager lAssets = mContext.getAssets();
        InputStream lLogFilterTypeStream = null;
        try {
            lLogFilterTypeStream = lAssets.open("logtag.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lLogFilterTypeStream;
    }

    /**
     * Returns false when opening, reading or parsing throws; malformed JSON makes Gson throw an
     * unchecked exception, which is caught here as well. The finally block closes the stream on
     * both paths.
     */
    public boolean parseLocalJsonFile() {
        boolean result = true;
        InputStream jsonFileInputStream = null;
        try {
            jsonFileInputStream = openRuleFile();
            handleJsonFileInputStream(jsonFileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            return result;
        } finally {
            if (jsonFileInputStream != null) {
                try {
                    jsonFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }


}
