package com.galvonex.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a piece of work on the io scheduler and hands its items to the main thread.
 */
public class RxUtils {

    private static final Consumer<Throwable> LOG_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Logger.error("RxUtils", throwable.getMessage(), throwable);
        }
    };

    private RxUtils() {
    }

    /**
     * Fire and forget: the items are dropped, an error is only logged.
     */
    public static <T> Disposable subscribe(ObservableOnSubscribe<T> source) {
        return Observable.create(source)
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), LOG_ERROR);
    }

    /**
     * onNext runs on the main thread; an error is only logged.
     */
    public static <T> Disposable subscribe(ObservableOnSubscribe<T> source, Consumer<? super T> onNext) {
        return Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, LOG_ERROR);
    }

    /**
     * onNext and onComplete run on the main thread; an error is only logged.
     */
    public static <T> Disposable subscribe(ObservableOnSubscribe<T> source, Consumer<? super T> onNext, Action onComplete) {
        return Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, LOG_ERROR, onComplete);
    }
}
