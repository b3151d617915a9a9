/*
 * Keeps the local custom-emotion table in step with the server and relays add, remove, sync and
 * data-change outcomes to weakly held listeners. syncCustomEmotion asks for changes since the
 * per-user time saved in AppSettings, writes added and removed entries through the shared
 * EmotionDao on an RxJava io thread, and only then, on the main thread, stores the server's new
 * modified time and signals success. addEmotion and removeEmotions only call the server and report
 * the result, leaving the local table unchanged. Bus events of type EmotionDataSourceChangeEvent
 * are forwarded to listeners as EMOTION_DATA_SOURCE_CHANGE.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.domain.EmotionEntity;
import com.melvenix.android.event.EmotionDataSourceChangeEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.message.openapi.customemotion.AddEmotionRequest;
import com.dornemex.eas.eclite.message.openapi.customemotion.AddEmotionResponse;
import com.dornemex.eas.eclite.message.openapi.customemotion.EmotionDetail;
import com.dornemex.eas.eclite.message.openapi.customemotion.EmotionListResponse;
import com.dornemex.eas.eclite.message.openapi.customemotion.RemoveEmotionsRequest;
import com.dornemex.eas.eclite.message.EmptyResponse;
import com.dornemex.eas.eclite.message.openapi.customemotion.SyncEmotionRequest;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.squareup.otto.Subscribe;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EmotionModel extends WeakPresenter<EmotionModel.EmotionListener, EmotionModel.EmotionEvent> {
    /**
     * Double-checked lazy singleton: volatile makes the fully built instance visible to other
     * threads once the synchronized block assigns it.
     */
    private static volatile EmotionModel instance = null;
    private EmotionDao emotionDao = null;
    /**
     * Each instance created, including through this public constructor, registers itself on the
     * Otto bus so onEmotionDataSourceChange can receive events.
     */
    public EmotionModel() {
        emotionDao = new EmotionDao(MelvenixApplication.getContext());
        BusProvider.getBus().register(this);
    }

    public static EmotionModel getInstance() {
        if (instance == null) {
            synchronized (EmotionModel.class) {
                if (instance == null) {
                    instance = new EmotionModel();
                }
            }
        }
        return instance;
    }

    public enum EmotionEvent {
        ADD_EMOTION_SUCCESS,
        ADD_EMOTION_FAIL,
        REMOVE_EMOTION_SUCCESS,
        REMOVE_EMOTION_FAIL,
        SYNC_EMOTION_SUCCESS,
        SYNC_EMOTION_FAIL,
        EMOTION_DATA_SOURCE_CHANGE
    }

    public interface EmotionListener {
        void onAddSuccess();
        void onAddFail();
        void onRemoveSuccess();
        void onRemoveFail();
        void onSyncSuccess();
        void onSyncFail();
        void onDataSourceChange();
    }

    @Override
    protected void handleUiMessage(Message msg) {}

    /**
     * 事件分发
     */
    @Override
    protected void onDispatch(EmotionListener listener, EmotionEvent event, Object... data) {
        // Events carry no data here; each one maps to exactly one listener method.
        switch (event) {
            case ADD_EMOTION_SUCCESS: {
                listener.onAddSuccess();
                break;
            }
            case ADD_EMOTION_FAIL: {
                listener.onAddFail();
                break;
            }
            case REMOVE_EMOTION_SUCCESS: {
                listener.onRemoveSuccess();
                break;
            }
            case REMOVE_EMOTION_FAIL: {
                listener.onRemoveFail();
                break;
            }
            case SYNC_EMOTION_SUCCESS: {
                listener.onSyncSuccess();
                break;
            }
            case SYNC_EMOTION_FAIL: {
                listener.onSyncFail();
                break;
            }
            case EMOTION_DATA_SOURCE_CHANGE: {
                listener.onDataSourceChange();
            }
        }
    }

    /**
     * Called by the Otto bus for each posted EmotionDataSourceChangeEvent; the event object itself
     * is not passed on to listeners.
     */
    @Subscribe
    public void onEmotionDataSourceChange(EmotionDataSourceChangeEvent event) {
        notifyListeners(EmotionEvent.EMOTION_DATA_SOURCE_CHANGE);
    }

    /**
     * Builds one new entity per detail, stamping every entity with the current user's id and the
     * "0" emotion pack; the removal list goes through the same conversion before deleteEmotions.
     */
    private List<EmotionEntity> convertDetails(List<EmotionDetail> details) {
        List<EmotionEntity> entities = new ArrayList<>();
        for (EmotionDetail e : details) {
            EmotionEntity de = new EmotionEntity();
            de.setUserId(CurrentUser.get().getUserId());
            de.setEmotionPack("0");
            de.setType(e.getType());
            de.setTime(e.getTime());
            de.setEmotionId(e.getEmojiId());
            de.setStaticThumbnailId(e.getSThumbnailId());
            de.setDynmicThumbnailId(e.getDThumbnailId());
            entities.add(de);
        }
        return entities;
    }

    /**
     * The saved time is read per user id, so each user syncs from that user's own last point.
     */
    public void syncCustomEmotion() {
        String lastModifiedTime = AppSettings.getEmotionSyncTime(CurrentUser.get().getUserId());
        SyncEmotionRequest request = new SyncEmotionRequest();
        request.setLastModifiedTime(lastModifiedTime);

        // onResult casts its data to BaseResponse, so this callback expects the response object in
        // that argument.
        NetRequestHelper.execute2(request, new EmotionListResponse(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                handleResponse((BaseResponse) data);
            }

            public void handleResponse(final BaseResponse response) {
                // A non-ok response logs its error and fires SYNC_EMOTION_FAIL; an ok response
                // that is not an EmotionListResponse fires no event.
                if (response.isOk()) {
                    if (response instanceof EmotionListResponse) {
                        Observable.create(new ObservableOnSubscribe<EmotionListResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<EmotionListResponse> e) throws Exception {
                                EmotionListResponse emotionListResponse = ((EmotionListResponse) response);
                                List<EmotionDetail> addEmotionList = emotionListResponse.getListData().getAdd();
                                if (addEmotionList != null) {
                                    List<EmotionEntity> addEnties = convertDetails(addEmotionList);
                                    emotionDao.insertEmotions(addEnties);
                                }
                                List<EmotionDetail> removeEmotionList = emotionListResponse.getListData().getRemove();
                                if (removeEmotionList != null) {
                                    List<EmotionEntity> removeEnties = convertDetails(removeEmotionList);
                                    emotionDao.deleteEmotions(removeEnties);
                                }
                                e.onNext(emotionListResponse);
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EmotionListResponse>(){
                            @Override
                            public void accept(EmotionListResponse emotionListResponse) throws Exception {
                                // 更新sync_time
                                AppSettings.putEmotionSyncTime(CurrentUser.get().getUserId(), emotionListResponse.getListData().getLastModifiedTime());
                                notifyListeners(EmotionEvent.SYNC_EMOTION_SUCCESS);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.e("CustomEmotionModel syncCustomEmotion " + throwable);
                                notifyListeners(EmotionEvent.SYNC_EMOTION_FAIL);
                            }
                        });
                    }
                } else {
                    Logger.e("CustomEmotionModel syncCustomEmotion " + response.getError());
                    notifyListeners(EmotionEvent.SYNC_EMOTION_FAIL);
                }
            }
        });
    }

    /**
     * Sends the file name and emotion id to the server and reports ADD_EMOTION_SUCCESS or
     * ADD_EMOTION_FAIL from isOk; no local DAO write happens here.
     */
    public void addEmotion(String fileName, String emotionId) {
        AddEmotionRequest request = new AddEmotionRequest();
        request.setEmotionId(emotionId);
        request.setFileName(fileName);

        NetRequestHelper.execute2(request, new AddEmotionResponse(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                handleResponse((BaseResponse) data);
            }

            public void handleResponse(final BaseResponse response) {
                if (response.isOk()) {
                    notifyListeners(EmotionEvent.ADD_EMOTION_SUCCESS);
                } else {
                    notifyListeners(EmotionEvent.ADD_EMOTION_FAIL);
                }
            }
        });
    }

    /**
     * Copies the ids into the request's own id list, and an empty list is still sent. Only isOk
     * decides the event, and the local table is not changed here.
     */
    public void removeEmotions(List<String> emotionIds) {
        RemoveEmotionsRequest request = new RemoveEmotionsRequest();
        request.getEmojiIds().addAll(emotionIds);
        NetRequestHelper.execute2(request, new EmptyResponse(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                handleResponse((BaseResponse) data);
            }

            public void handleResponse(final BaseResponse response) {
                if (response.isOk()) {
                    notifyListeners(EmotionEvent.REMOVE_EMOTION_SUCCESS);
                } else {
                    notifyListeners(EmotionEvent.REMOVE_EMOTION_FAIL);
                }
            }
        });
    }
}
