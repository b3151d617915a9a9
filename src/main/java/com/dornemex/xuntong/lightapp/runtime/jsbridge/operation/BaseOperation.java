/*
 * Base class for one JavaScript bridge call. The constructor indexes the activity and any extra
 * dependency objects by class and interface in a weak-reference map. handleRequest parses the
 * page's message into a JsRequest, builds a JsResponse and runs the subclass's execute, which can
 * fetch those objects again through getDependency. The web view, result model and intent model
 * count only if set before handleRequest, because it copies them into the new response and
 * registers the operation as a result listener at that moment.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.IntentModel;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener2;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: json 处理的基类
 *
 */
public abstract class BaseOperation {

    /**
     * Keys are exact classes or interfaces and values are weak references, so the map does not
     * keep the activity or a dependency alive. A later put under the same key replaces the earlier
     * object.
     */
    protected Map<Class, WeakReference<Object>> instanceMap = new ConcurrentHashMap<>();
    protected Gson gson = new Gson();
    /**
     * Bound to the main looper, so post and postDelayed run their Runnable on the UI thread
     * whichever thread calls them.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private WebViewBridge webView;
    protected Activity mActivity;
    private ActivityResultModel activityResultModel;
    private IntentModel intentModel;
    /**
     * Replaced on every handleRequest. Code that answers later, such as onActivityResult in a
     * subclass, replies through the response of the latest call.
     */
    protected JsResponse mResponse;
    protected JsRequest request;

    /**
     * 处理需要的依赖参数
     *
     * @param activity     activity
     * @param dependencies 依赖数组
     */
    public BaseOperation(Activity activity, Object... dependencies) {
        this.mActivity = activity;

        // Only the activity's own class and the interfaces that class declares directly are
        // registered. Interfaces inherited from its superclasses cannot be looked up.
        if (null != activity) {
            // 注册activity的接口
            Class[] interfaces = activity.getClass().getInterfaces();
            for (Class interfaceClass : interfaces) {
                instanceMap.put(interfaceClass, new WeakReference<>(mActivity));
            }
            instanceMap.put(activity.getClass(), new WeakReference<>(mActivity));
        }

        // The first null ends the loop, so nothing after it is registered: for (a, null, b) only a
        // is. Order also matters: if two dependencies share an interface, the later one wins.
        for (Object dependency : dependencies) {
            if (null == dependency) {
                break;
            }
            for (Class interfaceClass : dependency.getClass().getInterfaces()) {
                instanceMap.put(interfaceClass, new WeakReference<>(dependency));
            }
            // Interfaces are gathered from the class and up to two superclass levels.
            // getInterfaces returns only those declared directly on each class, so interfaces
            // declared higher up are not registered.
            if (dependency.getClass() != null
                    && dependency.getClass().getSuperclass() != null) {
                for (Class interfaceClass : dependency.getClass().getSuperclass().getInterfaces()) {
                    instanceMap.put(interfaceClass, new WeakReference<>(dependency));
                }
            }
            //向上取两次超类，若该方法出错，就注释掉
            if (dependency.getClass() != null
                    && dependency.getClass().getSuperclass() != null
                    && dependency.getClass().getSuperclass().getSuperclass() != null) {
                for (Class interfaceClass : dependency.getClass().getSuperclass().getSuperclass().getInterfaces()) {
                    instanceMap.put(interfaceClass, new WeakReference<>(dependency));
                }
            }
            instanceMap.put(dependency.getClass(), new WeakReference<>(dependency));
        }

    }

    /**
     * Runs inside handleRequest after parsing succeeds. A thrown JsBridgeException is only logged;
     * any other Exception or LinkageError is sent to the page as a failure.
     */
    public abstract void execute(JsRequest request, JsResponse response) throws Exception;

    /**
     * 设置 需要处理 activity的回调
     *
     * @param activityResultModel 回调的处理类
     */
    public void setActivityResultModel(
            ActivityResultModel activityResultModel) {
        this.activityResultModel = activityResultModel;
    }

    /**
     * 设置 需要处理 activity Intent不同的activity的intent定义 来获取数据
     *
     * @param socailIntentModel intentModel
     */
    public void setIntentModel(IntentModel socailIntentModel) {
        this.intentModel = socailIntentModel;
    }

    public void setWebView(WebViewBridge webView) {
        this.webView = webView;
    }

    /**
     * 对Js message的解析 由上层调用
     *
     * @param message Js传递的消息体
     * @param callParams Js参数和callback ID
     */
    public void handleRequest(String message, Pair<String, String> callParams) {
        mResponse = new JsResponse(webView);
        // callParams.second is the page's callback id. If parsing fails below, the page is
        // answered at once with that id, and no listener is registered and execute never runs.
        mResponse.setCallbackId(callParams.second);
        mResponse.setResultListener(activityResultModel);
        mResponse.setOperation(this);

        request = new JsRequest();

        try {
            request.parse(message);
        } catch (Exception e) {
            mResponse.fail(e.getMessage());
            mResponse.dispatch();
            return;
        }

        // push to context ActivityResult Register ，need sub class extends ActivityResultListener,call method onActivityResult due to ActivityResultEvent;
        if (this instanceof ActivityResultListener && activityResultModel != null) {
            activityResultModel.addListener((ActivityResultListener) this);
        }
        if (this instanceof ActivityResultListener2 && intentModel != null) {
            intentModel.addListener((ActivityResultListener2) this);
        }


        try {

            execute(request, mResponse);

        } catch (JsBridgeException e) {
            Log.e("BaseJsOperation", "dispose " + e.getMessage());
        } catch (Exception | LinkageError e) {
            // Any other exception, or the link error of an engine whose native library is absent,
            // is reported to the page as success=false with code "1". The finally block may then
            // send a second message if the callback was not kept.
            JsCallDispatcher.getInstance().handleMessageFromXT(webView, callParams.second, JsResponse.encodeResult(false, e.getMessage(), "1", null));
        } finally {
            // A kept callback means the subclass owns the reply and nothing is sent here.
            // Otherwise the response as execute left it is sent under the parsed request's
            // callback id, after the result listener is removed if the response auto-dispatches.
            if (!mResponse.isKeepCallback()) {
                // unregister activityResultListener;
                if (mResponse.isAutoDispatch() && activityResultModel != null && this instanceof ActivityResultListener) {
                    activityResultModel.removeListener((ActivityResultListener) this);
                }
                JsCallDispatcher.getInstance().handleMessageFromXT(webView, request.getCallbackId(), mResponse.toJsonString());
            }

        }
    }

    public ActivityResultModel getActivityResultModel() {
        return activityResultModel;
    }

    public IntentModel getIntentModel() {
        return intentModel;
    }


    /**
     * Fixed reply for a refused call: failure with error code 100 and the localized no-permission
     * text, dispatched at once.
     */
    protected void failNoPermission() {
        mResponse.setSuccess(false);
        mResponse.setErrorCode(100);
        mResponse.setError(CursorUtils.getString2(R.string.no_permission));
        mResponse.dispatch();
    }


    protected void postDelayed(Runnable r, long delay){
        mUiHandler.postDelayed(r, delay);
    }

    /**
     * Returns null instead of throwing when the JSON is malformed. The error is only logged, so
     * callers must check for null.
     */
    public  <T> T parseParams(String params,Class<T> classOfT) throws JsonSyntaxException {
        T  entity = null;
        try {
            entity = gson.fromJson(params, classOfT);
        } catch (JsonSyntaxException e) {
            Logger.error("解析参数异常");
        }
        return entity;
    }

    protected void post(Runnable r) {
        mUiHandler.post(r);
    }


    public WebViewBridge getWebView() {
        return webView;
    }

    /**
     * get Js dependency by interface Object
     *
     * @param classInterface
     *            the dependency interface class;
     * @param <T>
     *            the subclass of object
     * @return the first subclass object of object
     * @throws JsBridgeException
     */
    public <T> T getDependency(Class classInterface) throws JsBridgeException {
        // Lookup is by exact key, not by assignability. A key that was never registered gives
        // null, while a registered key whose object was collected throws JsBridgeException. The
        // cast to T is unchecked, so a wrong target type fails with ClassCastException at the
        // caller.
        T object = null;
        if (instanceMap.containsKey(classInterface)) {
            if (instanceMap.get(classInterface).get() == null) {
                throw new JsBridgeException(
                        CursorUtils.getString2(R.string.find_implment)
                                + classInterface
                                + "的对象引用，但是该对象已经被释放了");
            }
            object = (T) instanceMap.get(classInterface).get();
        }

        return object;
    }

}
