/*
 * Opens a full-screen image viewer for pictures sent by a web page. execute accepts either an
 * "images" array of objects (each with a thumbnail url, an original url and a size) or a plain
 * "urls" array of strings. It turns each entry into a PicInfo, finds the index of the "current"
 * picture, and starts MultiImagesFrameActivity with the list and display flags in a Bundle. In the
 * images form, local resource URLs are swapped for offline file paths. Every failure sets error
 * code 1 and dispatches immediately.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrirex.imagechoose.util.FileNameUtils;
import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.dornemex.xuntong.lightapp.runtime.OfflineManager;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.truba.touchgallery.model.PicInfo;

/**
 * 预览图片
 */
public class PreviewImagesOperation extends BaseOperation {

    public PreviewImagesOperation(Activity mContext){
        super(mContext);
    }


    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        // Kept open so each error path below can dispatch on its own; the success path starts the
        // viewer without dispatching.
        jsResponse.setKeepCallback(true);
        JSONObject params = jsRequest.getParams();
        if (params == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
            jsResponse.setErrorCode(1);
            jsResponse.dispatch();
        } else {
            String currentUrl = null;
            List<PicInfo> pics = new ArrayList<PicInfo>();
            Bundle extras = new Bundle();
            boolean showIndex = true;
            JSONArray images = params.optJSONArray("images");
            // The images form is used whenever it has at least one element. An empty or non-array
            // images value falls through to urls, and a request with neither fails. For example,
            // {"images":[],"urls":["a.png"]} takes the urls branch.
            if(params.has("images") && images != null && images.length() > 0){
                // Only the images form sets extra_ori_btn.
                extras.putBoolean("extra_ori_btn",true);
                //设置有大图功能
                for (int i = 0; i < images.length(); i++) {
                    // Elements that are not JSON objects are skipped, so pics can end up shorter
                    // than images, or even empty.
                    JSONObject im = images.optJSONObject(i);
                    if (im != null) {
                        PicInfo picInfo = new PicInfo();
                        picInfo.thumbnail_pic = im.optString("url");
                        // When a local resource URL cannot be resolved to an offline path, the URL
                        // is kept as sent.
                        if (OfflineManager.getInstance().isLocalResourceUrl(picInfo.thumbnail_pic)) {
                            String offlinePath = OfflineManager.getInstance().resolveLocalPath(picInfo.thumbnail_pic);
                            if (offlinePath != null) {
                                picInfo.thumbnail_pic = offlinePath;
                            }
                        }
                        // The key is read exactly as spelled here, orignialUrl; a page that sends
                        // any other spelling gets an empty original.
                        picInfo.original_pic = im.optString("orignialUrl");
                        if (OfflineManager.getInstance().isLocalResourceUrl(picInfo.original_pic)) {
                            String offlinePath = OfflineManager.getInstance().resolveLocalPath(picInfo.original_pic);
                            if (offlinePath != null) {
                                picInfo.original_pic = offlinePath;
                            }
                        }

                        // optInt gives 0 when size is absent.
                        picInfo.size_pic = im.optInt("size");
                        // The content type comes from the extension of the original URL when one
                        // is given: jpg and png both map to image/jpg, gif maps to image/gif, and
                        // anything else gets an empty type.
                        String pic = TextUtils.isEmpty(picInfo.original_pic) ? picInfo.bmiddle_pic : picInfo.original_pic;
                        String fileExtension = FileNameUtils.getFileExtension(pic);// 用原图判断
                        if ("jpg".equals(fileExtension) || "png".equals(fileExtension)) {
                            picInfo.contentType = "image/jpg";
                        } else if ("gif".equals(fileExtension)) {
                            picInfo.contentType = "image/gif";
                        } else {
                            picInfo.contentType = "";
                        }
                        pics.add(picInfo);
                    }
                }
                // current is resolved in the same way as the thumbnails so that it can be matched
                // against them below; a missing current becomes "".
                currentUrl = params.optString("current", "");
                if (OfflineManager.getInstance().isLocalResourceUrl(currentUrl)) {
                    String offlinePath = OfflineManager.getInstance().resolveLocalPath(currentUrl);
                    if (offlinePath != null) {
                        currentUrl = offlinePath;
                    }
                }
                if (currentUrl == null) {
                    jsResponse.setSuccess(false);
                    //解析请求数据失败
                    jsResponse.setError(SystemUtils.getString2(R.string.analyse_error));
                    jsResponse.setErrorCode(1);
                    jsResponse.dispatch();
                    return ;
                }

            }else if(params.has("urls")){
                JSONArray urls = params.optJSONArray("urls");
                // A urls value that is absent, not an array, or empty fails with the urls format
                // message.
                if ((urls == null) || (urls != null && urls.length() == 0)) {
                    jsResponse.setSuccess(false);
                    //数据格式错误：urls为空或urls 格式错误
                    jsResponse.setError(SystemUtils.getString2(R.string.analyse_error_urls_format_error));
                    jsResponse.setErrorCode(1);
                    jsResponse.dispatch();
                    return ;
                }

                currentUrl = params.optString("current", "");
                if (currentUrl == null) {
                    jsResponse.setSuccess(false);
                    //解析请求数据失败
                    jsResponse.setError(SystemUtils.getString2(R.string.analyse_error));
                    jsResponse.setErrorCode(1);
                    jsResponse.dispatch();
                    return ;
                }
                // Empty strings are skipped. Each kept URL serves as both original and thumbnail,
                // and this form applies no offline path resolution.
                for (int i = 0; i < urls.length(); i++) {
                    if (!TextUtils.isEmpty(urls.optString(i))) {
                        String realUrl = urls.optString(i);
                        PicInfo picInfo = new PicInfo();
                        picInfo.original_pic = realUrl;
                        picInfo.thumbnail_pic = realUrl;
                        String fileExtension = FileNameUtils.getFileExtension(realUrl);
                        // Same mapping as the images form: jpg and png give image/jpg, gif gives
                        // image/gif, and any other extension gives "".
                        if (fileExtension.equals("jpg") || fileExtension.equals("png")) {
                            picInfo.contentType = "image/jpg";
                        } else if (fileExtension.equals("gif")) {
                            picInfo.contentType = "image/gif";
                        } else {
                            picInfo.contentType = "";
                        }
                        pics.add(picInfo);
                    }
                }

            }else{
                jsResponse.setSuccess(false);
                //数据格式错误：没有 images OR urls 参数
                jsResponse.setError(SystemUtils.getString2(R.string.analyse_error_without_urls));
                jsResponse.setErrorCode(1);
                jsResponse.dispatch();
                return ;
            }

            // The start index is that of the first picture whose thumbnail equals current, or 0
            // when none does. For example, thumbnails [a, b, b] with current b give 1, and current
            // c gives 0.
            int startIndex = 0;
            for (int i = 0; i < pics.size(); i++) {
                if (currentUrl.equals(pics.get(i).thumbnail_pic)) {
                    startIndex = i;
                    break;
                }
            }
            // showIndex defaults to true and isReadOnly to false when the page omits them.
            showIndex = params.optBoolean("showIndex", true);
            boolean isReadOnly = params.optBoolean("isReadOnly",false);

            extras.putInt("click_positon", startIndex);
            // The cast holds because pics was created as an ArrayList, which is also what lets the
            // list be stored as a Serializable.
            extras.putSerializable("pictures", (ArrayList<PicInfo>) pics);
            extras.putBoolean("extra_buttons", true);
            extras.putBoolean("extra_index", showIndex);
            // 标示该界面是通过js bridge 打开的
            extras.putBoolean("extra_from_js_bridge", true);
            //标示是否只读
            extras.putBoolean("extra_read_only", isReadOnly);
            // No response is dispatched after the viewer starts, so this path sends the page no
            // success callback.
            IntentHelper.startActivityWithExtras(mActivity, MultiImagesFrameActivity.class, extras);
        }

    }
}
