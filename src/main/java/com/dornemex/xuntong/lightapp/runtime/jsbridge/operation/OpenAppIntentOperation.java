package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转App
 */
public class OpenAppIntentOperation extends BaseOperation {

    public OpenAppIntentOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, final JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // Declared outside the try so the last fallback can still read the parsed appName and url
        // parameters.
        Map<String, String> paraValues = null;
        String url = null;
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                url = params.getString("data");
                // Every query parameter becomes a string extra; for example, "...?appName=A&url=B"
                // adds the extras appName and url.
                paraValues = CacheMigrator.getUrlParams(url);
                String key = null;
                for (Iterator<String> iterator = paraValues.keySet().iterator(); iterator.hasNext(); ) {
                    key = iterator.next();
                    intent.putExtra(key, paraValues.get(key));
                }
                intent.setData(Uri.parse(params.getString("data").substring(0, params.getString("data").indexOf("p?"))));
                startExportedActivity(intent);
            } catch (JSONException e) {
                response.setSuccess(false);
                response.setError(SystemUtils.getString2(R.string.js_bridge_2));
                e.printStackTrace();
            } catch (Exception e) {
                try {
                    WindowBarUtils.finishActivity(mActivity);
                    // 格式：包名://类名?参数
                    String data = params.getString("data");
                    String appPackage = data.split("://")[0];
                    int indexTemp = params.getString("data").split("://")[1].indexOf("?") == -1 ? params.getString("data").split("://")[1].length() : params.getString("data").split("://")[1].indexOf("?");
                    String appClass = data.split("://")[1].substring(0, indexTemp);
                    if (TextUtils.isEmpty(appClass)) {
                        launchInstalledApp(mActivity, appPackage);
                    } else {
                        ComponentName cn = new ComponentName(appPackage, appClass);
                        intent.setComponent(cn);
                        startExportedActivity(intent);
                    }
                } catch (Exception e1) {
                    try {
                        WindowBarUtils.finishActivity(mActivity);
                        // url still holds the full original string, query parameters included.
                        Intent intent1 = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startExportedActivity(intent1);
                    } catch (Exception e2) {
                        response.setSuccess(false);
                        // The not-installed message is the resource text with the appName
                        // parameter appended through the trailing %s.
                        response.setError(String.format(CursorUtils.getString(R.string.not_install_format) + "%s", paraValues.get("appName")));
                        // The install dialog is offered only when a url parameter came with the
                        // request. It is posted, and pressing OK opens that url.
                        if (!TextUtils.isEmpty(paraValues.get("url"))) {
                            final Map<String, String> finalParaValues = paraValues;
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtils.showDialog(mActivity, CursorUtils.getString(R.string.setting_dialog_update_index_title), String.format(CursorUtils.getString(R.string.not_install_format_need_2_install) + "%s" + CursorUtils.getString(R.string.not_install_format_need_2_install_after), finalParaValues.get("appName")), CursorUtils.getString(R.string.cancel), null, CursorUtils.getString(R.string.btn_dialog_ok), new DialogClickListener() {

                                        @Override
                                        public void onButtonClick(View view) {
                                            CursorUtils.openUrl(mActivity, finalParaValues.get("url"));
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 仅启动对外公开（exported）的界面
     */
    private void startExportedActivity(Intent intent) {
        // The intent is first resolved to its target activity with flags 0. A target that exists
        // but is not exported is refused with ActivityNotFoundException, which the callers catch
        // like any other failed start. When nothing resolves, info is null and startActivity is
        // still attempted.
        ActivityInfo info = intent.resolveActivityInfo(mActivity.getPackageManager(), 0);
        if (info != null && !info.exported) {
            throw new ActivityNotFoundException(info.name);
        }
        mActivity.startActivity(intent);
    }

    /**
     * 运行系统中已有的app，按包名启动其入口界面
     */
    private void launchInstalledApp(Context _mContext, String packageName_appid) throws PackageManager.NameNotFoundException {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and the
        // caller's catch turns that into the next fallback.
        final PackageManager pckMan = _mContext.getPackageManager();

        PackageInfo packageInfo = pckMan.getPackageInfo(packageName_appid, 0);

        Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
        intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
        intentToResolve.setPackage(packageInfo.packageName);

        // Queries the package's MAIN/LAUNCHER activities and starts the first match by its
        // explicit component.
        List<ResolveInfo> ris = _mContext.getPackageManager().queryIntentActivities(intentToResolve, 0);
        Iterator<ResolveInfo> it = ris.iterator();
        ResolveInfo info = it.next();
        if (info != null) {
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            _mContext.startActivity(intent);
        }

    }
}
