/*
 * Finds the permission-guide JSON config, reads it to a string and parses it with Gson into a
 * PermissionGuideBean held in mBean. parseLocalJsonFile drives the flow: openRuleFile picks the
 * first readable source, handleJsonFileInputStream parses it, and the stream is then closed.
 * setContext must be called first, because the assets fallback goes through mContext. Callers read
 * the result via getBean, which stays null if no source was found or the content was empty.
 */
package com.galvonex.navigatorlib.permissionguide;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvonex.navigatorlib.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Description: 权限常用设置引导页解析类
 */
public class PermissionGuideParse {

    /**
     * json数据目录配置文件夹
     */
    private static final String LOCAL_PERMISSION_FOLDER = "config";

    /**
     * 权限引导页json数据配置文件名称
     */
    private static final String LOCAL_PERMISSION_FILE = "permission_setting_guide.json";

    private Context mContext = null;

    /**
     * Holds the last successful parse; it is overwritten only when non-empty content is read.
     */
    private PermissionGuideBean mBean = null;

    public PermissionGuideBean getBean(){
        return mBean;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 解析json数据
     *
     * @param inputStream 输入流
     * @throws IOException  输入流读取错误
     * @throws JSONException json解析错误
     */
    private void handleJsonFileInputStream(InputStream inputStream) throws IOException, JSONException {
        String jsonData = StreamUtils.readToString(inputStream);
        // Empty content leaves mBean as it was, so an earlier result (or null) survives.
        if (!TextUtils.isEmpty(jsonData)) {
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw an unchecked exception; parseLocalJsonFile catches
            // it and returns false.
            mBean = gson.fromJson(jsonData,PermissionGuideBean.class);
        }
    }

    /**
     * 打开json配置文件
     *
     * @return 打开异常，则返回null，否则返回InputStream实例
     */
    private InputStream openRuleFile() {
        InputStream inputStream = null;
        //权限json文件查找顺序如下：
        //1. /sdcard/Download/LOCAL_PERMISSION_FOLDER 优先读取，便于调试权限json。
        //2. /sdcard/LOCAL_PERMISSION_FOLDER/LOCAL_PERMISSION_FILE
        //3. assets/LOCAL_PERMISSION_FILE 作为降级，保证离线可用。
        //1. 优先加载sd卡Download目录下的LOCAL_PERMISSION_FOLDER文件
        File rankFileInDownloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), LOCAL_PERMISSION_FOLDER);
        if (rankFileInDownloads.exists()) {
            //如果该文件存在，则读取该文件进行解析
            FileInputStream fis = null;
            try {
                // Open failures are ignored on purpose so the search falls through to the next
                // source.
                fis = new FileInputStream(rankFileInDownloads);
            } catch (Exception e) {
            }

            if (fis != null) {
                return fis;
            }
        }
        //2. 其次加载sd卡/config目录下的LOCAL_PERMISSION_FILE文件
        String rankPath = Environment.getExternalStorageDirectory().getPath()
                + File.separator + LOCAL_PERMISSION_FOLDER + File.separator + LOCAL_PERMISSION_FILE;
        // Example: if external storage is /sdcard, the path built here is
        // /sdcard/config/permission_setting_guide.json.
        File rankFile = new File(rankPath);
        if (rankFile.exists()) {
            //如果该文件存在，则读取该文件进行解析
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(rankFile);
            } catch (Exception e) {
            }

            if (fis != null) {
                return fis;
            }
        }
        //3. 最后加载assets目录下的LOCAL_PERMISSION_FILE文件
        try {
            // A null mContext throws NullPointerException here rather than IOException, so it
            // escapes this catch and makes parseLocalJsonFile return false.
            inputStream = mContext.getAssets().open(LOCAL_PERMISSION_FILE);
        } catch (IOException e) {
            // A missing asset returns null; the caller then skips parsing but still reports true.
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * 读取json文件并解析数据
     *
     * @return 读取或解析异常返回false，否则返回true
     */
    public boolean parseLocalJsonFile() {
        InputStream inputStream = null;
        try {
            //按照优先级顺序来加载json
            inputStream = openRuleFile();
            // A null stream means no source opened, and mBean keeps its previous value.
            if (inputStream != null) {
                handleJsonFileInputStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed whether parsing succeeded or threw, and a close failure is only
            // logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return true;
    }
}
