package com.galvonex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.config.MelvenixApplication;
import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.ContactInfo;

/**
 * 名片识别：在后台线程用 BCR 引擎识别名片图片，结果回到主线程。
 * The engine is first started past the SDK's licence check (InitEngine); a refused licence, a
 * result code below 0, or an engine that cannot run, ends in onRecognizeFailed.
 */
public class CardRecognizer {

    private static final int[] LANGUAGES = {BCRSDK.ISLangOpt_Chinese_Simp, BCRSDK.ISLangOpt_English};

    private final RecognizeCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CardRecognizer(RecognizeCallback callback) {
        this.callback = callback;
    }

    public void recognize(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ContactInfo[] contact = new ContactInfo[1];
                final String[] imagePath = {path};
                final int[] code = {-1};
                try {
                    // The engine starts only past its licence check, which this app has no key for.
                    Context context = MelvenixApplication.getContext();
                    code[0] = BCRSDK.getInstance().InitEngine(context, context.getCacheDir(), null, null, null);
                    if (code[0] == BCRSDK.SDK_INIT_OK) {
                    BCRSDK.getInstance().RecognizeCard(path, LANGUAGES, true, false, new BCRSDK.ResultCallback() {
                        @Override
                        public boolean onRecognize(int resultCode, ContactInfo contactInfo) {
                            code[0] = resultCode;
                            contact[0] = contactInfo;
                            return true;
                        }

                        @Override
                        public boolean onReceivePrecisedResult(int resultCode, ContactInfo contactInfo) {
                            return true;
                        }

                        @Override
                        public boolean onImageProcessed(int resultCode, String processedPath) {
                            if (resultCode >= 0 && processedPath != null) {
                                imagePath[0] = processedPath;
                            }
                            return true;
                        }
                    });
                    }
                } catch (Throwable e) {
                    code[0] = -1;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code[0] >= 0 && contact[0] != null) {
                            callback.onRecognized(contact[0], imagePath[0]);
                        } else {
                            callback.onRecognizeFailed();
                        }
                    }
                });
            }
        }, "card-recognizer").start();
    }

    public interface RecognizeCallback {
        void onRecognized(ContactInfo contactInfo, String resultPath);

        void onRecognizeFailed();
    }
}
