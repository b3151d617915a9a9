/*
 * Contract for a web view host: it is initialised with an activity, exposes JavaScript objects and
 * class-keyed callbacks, loads URLs and runs or injects scripts, moves through history, receives
 * forwarded activity results and is torn down with onDestroy.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.util.Map;

public interface WebViewBridge {

	public void init(Activity activity, Object... params);

	public void addJsObject(Object jsObject);

	public boolean post(Runnable runnable);

	public Context getActivity();

	public void addCallback(Class clazz, Object callback);

	public void startActivityWithIntent(final Context activity, final Intent intent);

	public void loadUrl(final String url);

	public void executeJavascript(final String js);

	public void injectScript(String scriptUrl);

	public String getUserAgent();

	/**
	 * Takes the same arguments as ActivityResultListener but returns nothing, so an implementation
	 * cannot report whether it handled the result.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data);

	public void goBackOrForward(final int index);

	public boolean canGoBackOrForward(final int index);

	public boolean canGoBack2();

	public void reload();

	public String getUrl();

	public void onDestroy();

	public Map<Class, Object> getCallbacks();

	public InputStream openLocalStream(String url);

	public void setLongPressSavePicEnable(boolean enable);

}
