/*
 * Shared entry point for running ApiRequests: its constructor builds an HTTP engine with clock
 * correction, OAuth signing and logging interceptors, adding a Stetho network interceptor in debug
 * mode. Requests run synchronously, as an RxJava Observable on a 20-thread pool, or asynchronously
 * with results posted to the main thread by ExecutorDelivery. The constructor reads SdkConfig
 * (key, secret, debug) and UserAgentHolder once, so configure SdkConfig before the first
 * getInstance call.
 */
package com.galvonex.networksdk.transport;

import android.os.Handler;
import android.os.Looper;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.util.UserAgentHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

public final class RequestManager {
	private HttpEngine httpEngine;

	private RequestListener delivery;

	private OAuthSigner oauthSigner;

	private RequestTag requestTag;
	private RequestManager() {
		oauthSigner  = new OAuthSigner();
		requestTag = new RequestTag();
		executorService = Executors.newFixedThreadPool(20);
		List<Interceptor> interceptors = new ArrayList<>();
		// Application interceptors run in list order, so ClockInterceptor wraps signing. The
		// offset it updates after a response only affects timestamps of later requests.
		interceptors.add(new ClockInterceptor());
		interceptors.add(new SigningInterceptor(oauthSigner));

		List<Interceptor> networkInterceptors = new ArrayList<>();
		// This goes into the application list after signing, so the logged headers include the
		// signing header, masked by LoggingInterceptor.
		interceptors.add(new LoggingInterceptor());
		if (SdkConfig.getInstance().isDebug()) {
			networkInterceptors.add(new StethoInterceptor());
		}
		String userAgent = UserAgentHolder.getUserAgent2();
		httpEngine = new OkHttpTransport(null, interceptors, networkInterceptors, userAgent,requestTag);

		delivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
	}

	private static RequestManager instance;

	public static RequestManager getInstance() {
		if (instance == null) {
			synchronized (RequestManager.class) {
				if (instance == null) {
					instance = new RequestManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Only NetworkException is turned into an error response; runtime exceptions from the engine
	 * or the parser propagate to the caller.
	 */
	public <T> NetworkResponse2<T> executeSync(final ApiRequest<T> request) {
		try {
			NetworkResponse rawResponse = httpEngine.execute5(request);
			return request.parseNetworkResponse(rawResponse);
		} catch (NetworkException e) {
			return NetworkResponse2.error(e);
		}
	}

	public void setTimeout(long timeout){
		httpEngine.setTimeout(timeout);
	}

	private ExecutorService executorService;

	public <T> Observable<NetworkResponse2<T>> executeObservable(final ApiRequest<T> request) {
		Observable<NetworkResponse2<T>> observable = Observable
				.create(new ObservableOnSubscribe<NetworkResponse2<T>>() {
					@Override
					public void subscribe(ObservableEmitter<NetworkResponse2<T>> emitter) throws Exception {
						NetworkResponse2<T> response2 = executeSync(request);
						// A null parse result emits no item, only completion.
						if (response2 != null) {
							emitter.onNext(response2);
						}
						emitter.onComplete();
					}
				}).subscribeOn(Schedulers.from(executorService));
		return observable;
	}

	@SuppressWarnings("unchecked")
	public long executeAsync(final ApiRequest request) {
		// Parsing runs on the engine's callback thread, and only the delivery is posted to the
		// main thread.
		long requestId = httpEngine.enqueue2(request, new ResponseListener() {

			@Override
			public void onSuccess(NetworkResponse networkResponse) {
				NetworkResponse2<?> response2 = (NetworkResponse2<?>) request.parseNetworkResponse(networkResponse);
				delivery.onResponse(request, response2);
			}

			@Override
			public void onError(NetworkException exception) {
				delivery.onError(request, exception);
			}
		});
		return requestId;
	}

	public void setTokenWithSecret(String token, String tokenSecret) {
		// The signer is shared by every request, so the token applies to all requests signed after
		// this call.
		oauthSigner.setTokenWithSecret(token, tokenSecret);
	}

	public void setUserAgent(String userAgent){
		if(httpEngine != null) {
			httpEngine.setUserAgent(userAgent);
		}
	}

	public void setRequestTag(String requestTag) {
			// The same RequestTag object was handed to the engine, so this change is seen by later
			// requests.
			this.requestTag.setRequestTag(requestTag);
	}
}
