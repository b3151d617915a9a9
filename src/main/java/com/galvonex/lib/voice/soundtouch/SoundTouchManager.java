/*
 * Runs voice-change jobs one at a time on a single background thread that shares one native
 * SoundTouch instance. getInstance creates the singleton, starts the thread and builds the engine
 * together, once. process checks the source file and picks a processor for its format on the
 * caller's thread, and reports either failure through the callback right away. Otherwise it posts
 * a job that applies tempo, pitch and rate and then hands the file to the processor. Because every
 * job goes through one looper, a job's settings are applied just before its own processing and no
 * other job runs in between.
 */
package com.galvonex.lib.voice.soundtouch;

import android.os.Handler;
import android.os.HandlerThread;

import com.galvonex.lib.voice.soundtouch.config.SoundTouchParams;
import com.galvonex.lib.voice.soundtouch.processor.FingerprintCallback;
import com.galvonex.lib.voice.soundtouch.processor.SignatureRequest;

public class SoundTouchManager {


    private static SoundTouchManager instance;
    private static SoundTouch soundTouch;
    /**
     * 在线程中运行
     */
    private static HandlerThread mHandlerThread;
    private static Handler mHandler;


    public static SoundTouchManager getInstance() {
        // The class lock makes concurrent first callers create exactly one thread, handler and
        // engine.
        synchronized (SoundTouchManager.class) {
            if (instance == null) {
                instance = new SoundTouchManager();
                //在线程中操作初始化
                mHandlerThread = new HandlerThread("SoundTouchServiceImpl");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
                soundTouch = new SoundTouch();
            }
        }
        return instance;
    }

    /**
     * 开始执行，处理文件
     */
    public void process(final SoundTouchParams config, final SoundTouchCallback callback) {
        SoundTouch.Log_d(config.toString());
        // Tempo, pitch and rate are written into the shared native instance on the handler thread,
        // right before this file is processed. They stay set for later calls.
        if (null == config.getOriginalFile()){
            SoundTouch.Log_w("音频源文件不存在！！！！");
            callback.onFail("音频源文件不存在");
            return;
        }
        final String originalFile = config.getOriginalFile().getPath();
        // A null result means the format is unsupported.
        final FingerprintCallback decoder = SignatureRequest.create(originalFile, soundTouch);
        if (null == decoder) {
            SoundTouch.Log_w("不支持的文件格式！！！！");
            callback.onFail("不支持的文件格式");
            return;
        }
        //在线程中操作
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                applyConfig(config);
                decoder.process(originalFile, callback);
            }
        });
    }

    /**
     * 设置配置参数
     */
    public boolean applyConfig(SoundTouchParams config) {
        if (null == config.getOriginalFile()) {
            SoundTouch.Log_w("音频源文件不存在！！！！");
            return false;
        } else {
            soundTouch.setTempoChange(config.getTempo());
            soundTouch.setPitchSemiTones(config.getPitch());
            soundTouch.setRateChange(config.getRate());
            return true;
        }
    }
}
