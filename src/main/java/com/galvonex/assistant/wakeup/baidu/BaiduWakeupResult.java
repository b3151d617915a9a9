/*
 * Parses the JSON body of a wake-word event into an error code, a description and, for a
 * successful data event, the matched word.
 */
package com.galvonex.assistant.wakeup.baidu;

import org.json.JSONObject;

public class BaiduWakeupResult {

    private static int ERROR_NONE = 0;

    private String rawJson;
    private int errorCode;
    private String desc;
    private String word;

    /**
     * Data events carry errorCode and errorDesc, while other events carry error and desc. optInt
     * returns 0 for a missing field, so a body without a code counts as success. For example,
     * {"errorCode":0,"word":"x"} yields hasError false and word x.
     */
    public static BaiduWakeupResult parse(String eventName, String data) {
        BaiduWakeupResult baiduWakeupResult = new BaiduWakeupResult();

        baiduWakeupResult.setRawJson(data);
        try {
            JSONObject json = new JSONObject(data);
            if ("wp.data".equals(eventName)) {
                baiduWakeupResult.setErrorCode(json.optInt("errorCode"));
                baiduWakeupResult.setDesc(json.optString("errorDesc"));
                if (!baiduWakeupResult.hasError()) {
                    baiduWakeupResult.setWord(json.optString("word"));
                }
            } else {
                baiduWakeupResult.setErrorCode(json.optInt("error"));
                baiduWakeupResult.setDesc(json.optString("desc"));
            }
        } catch (Exception e) {
            // Invalid JSON is only logged; the result keeps rawJson and an error code of zero, and
            // word stays null.
            e.printStackTrace();
        }
        return baiduWakeupResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getWord() {
        return word;
    }

    public boolean hasError() {
        return errorCode != ERROR_NONE;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
