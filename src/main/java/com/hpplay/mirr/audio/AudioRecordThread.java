/*
 * Captures PCM audio from one of three sources, encodes it in 1920-byte frames with the fdk
 * encoder, and sends each encoded frame as a UDP packet with a 12-byte RTP header. The sources are
 * remote-submix recording for system apps, the root reader when root access exists, and the
 * microphone. The constructor picks the source and initialises the encoder, initRecorder builds
 * the recorder, and start() launches run(). Captured bytes go into a ring buffer and are drained
 * in fixed frames. stopThread sets the stopped flag, which ends run's loop, and releases shared
 * resources; run then closes the encoder and dump files.
 */
package com.hpplay.mirr.audio;

import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.hpplay.audioread.audioencode;
import com.hpplay.audioread.audioread;
import com.hpplay.link.LinkManager;
import com.hpplay.mirr.support.MirrorSupport;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class AudioRecordThread extends Thread{

    /**
     * Count of all bytes ever written into ringBuffer. It only grows, and taking it modulo
     * ringBuffer.length gives the write index.
     */
    private int writePos;

    /**
     * Count of bytes already taken out for encoding; writePos - readPos is the number of buffered
     * bytes still waiting.
     */
    private int readPos;

    /**
     * Only its size field is read, in outputFrame, where it is used as the payload length.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private String host;

    private NoiseSuppressor noiseSuppressor = null;
    private AcousticEchoCanceler echoCanceler = null;
    /**
     * initRecorder overwrites this with 44100 on the system and root paths, and initMicRecorder
     * does so when SystemUtil.started is set.
     */
    private int sampleRate = 48000;

    /**
     * Per-path read and packet size: 16384 for system recording, 2048 for root, 1920 for the
     * microphone. It also sizes mediaBuf.
     */
    private int bufferSize = 16384;
    /**
     * Sized by AudioRecord.getMinBufferSize; the recorder gets ten times this as its internal
     * buffer.
     */
    private int minBufferSize = 0;

    /**
     * 发送端口
     */
    private int port = 0;
    /**
     * 读取缓冲区
     */
    private byte[] readBuffer = new byte[bufferSize];
    /**
     * 停止状态
     */
    private boolean stopped = false;

    /**
     * RTP 时间戳
     */
    private int rtpTimestamp = 480;
    /**
     * 当期音频媒体序列
     */
    private short sequenceNumber = 0;
    // 环形缓冲区
    private byte[] ringBuffer = new byte[983040];
    /**
     * Opened in run or outputFrame, depending on outputThreadEnabled, and closed by stopThread.
     */
    private DatagramSocket socket;
    private InetAddress address;

    /**
     * Stereo with 16-bit samples means 4 bytes per sample frame, so a 1920-byte frame holds 480
     * sample frames.
     */
    private final int channelConfig = AudioFormat.CHANNEL_IN_STEREO;


    /**
     * When true, audio comes from the REMOTE_SUBMIX source. This branch takes priority over
     * hasRoot in every branch chain.
     */
    private boolean useSystemRecord;
    private boolean hasRoot;
    private audioencode fdkEncoder;

    private AudioRecord audioRecord;

    private audioread rootReader;

    private RandomAccessFile dumpFile=null;
    private RandomAccessFile dumpFileSecond=null;
    /**
     * When true, run starts an OutputFrameThread that opens the socket itself instead of opening
     * it inline.
     */
    private boolean outputThreadEnabled=false;

    /**
     * Chooses the capture source, initialises the encoder and recorder, then starts this thread.
     * The caller must not call start() again.
     */
    public AudioRecordThread(int port, String host) {
        this.port = port;
        this.host = host;
        Logger.info("AudioRecordThread", "AudioRecordThread ,sp=" + this.port);
        useSystemRecord = SystemUtil.isSystemApp(LinkManager.getInstance().getContext());
        hasRoot = MirrorSupport.hasRootAccess();
        Logger.info("AudioRecordThread", "isHasRoot=" + hasRoot);
        boolean isMiuiHasPermission = false;
        // On builds whose fingerprint contains that vendor string, a missing capture permission is
        // requested through a content provider call. If the call does not throw, system recording
        // is used.
        if (Build.FINGERPRINT.contains("Xiaomi")) {
            int result = LinkManager.getInstance().getContext().checkCallingOrSelfPermission("android.permission.CAPTURE_AUDIO_OUTPUT");
            Log.d("AudioRecordThread", "checkPermission result : " + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                try {
                    LinkManager.getInstance().getContext().getContentResolver().call(Uri.parse("content://com.miui.security.permission"), "grant_permission", "lecast", null);
                    isMiuiHasPermission = true;
                } catch (Exception e) {
                    Log.e("AudioRecordThread", "call error", e);
                    Log.d("AudioRecordThread", "not support");
                }
            }
        }
        if (isMiuiHasPermission) {
            useSystemRecord = true;
        }

        // If encoder setup throws, the constructor returns early: initRecorder and start are
        // skipped, so the thread never runs.
        try{
            fdkEncoder = audioencode.getInstance();
            fdkEncoder.InitFdkEncoder(192000,44100);
        }catch (Exception e){
            Logger.warn("AudioRecordThread", e.toString());
            return;
        }

        // 初始化音频录制器
        initRecorder();
        // Started last so run sees the recorder and encoder already initialised.
        this.start();
    }

    /**
     * 写入 RTP 头并发送一帧音频数据
     */

    private void sendPacket(byte[] mediaBuf, DatagramSocket mediaSocket, InetAddress mediaAddress, int mediaSize) {

        // With no socket or address the frame is dropped silently; no exception reaches the
        // caller.
        if (mediaSocket == null || mediaAddress == null) {
            return;
        }
        try {
            // First header byte 0x80 encodes RTP version 2 with no padding, extension or CSRC. The
            // second byte 0x60 carries marker 0 and payload type 96.
            mediaBuf[0] = (byte) 0x80;
            mediaBuf[1] = (byte) 0x60;
            // Incremented before writing, so the first packet carries 1. The short wraps from
            // 32767 to -32768, which keeps the same 16 bits on the wire.
            sequenceNumber++;
            mediaBuf[2] = (byte) (sequenceNumber >> 8);
            mediaBuf[3] = (byte) (sequenceNumber);
            //----------------------------收音时间戳----------------------------
            rtpTimestamp += 480;
            // The increment of 480 comes before writing, so the first packet stamps 960 and each
            // later one adds 480, one 1920-byte frame's worth of sample frames. Bytes are stored
            // big-endian.
            mediaBuf[4] = (byte) (rtpTimestamp >> 24);
            mediaBuf[5] = (byte) (rtpTimestamp >> 16);
            mediaBuf[6] = (byte) (rtpTimestamp >> 8);
            mediaBuf[7] = (byte) (rtpTimestamp);
            //----------------------------收音时间戳----------------------------
            mediaBuf[8] = 0;
            // Bytes 8 to 11 are the SSRC field, always zero here.
            mediaBuf[9] = 0;
            mediaBuf[10] = 0;
            mediaBuf[11] = 0;
            // The caller must have placed the payload at offset 12, so the datagram length is
            // header plus payload.
            DatagramPacket datagramPacket = !hasRoot ? new DatagramPacket(mediaBuf, 12 + mediaSize, mediaAddress, port)

                    : new DatagramPacket(mediaBuf, 12 + mediaSize, mediaAddress, port);
            mediaSocket.send(datagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化音频录制
    private void initRecorder() {
        // 有系统权限时使用系统音频录制
        if (useSystemRecord) {
            // REMOTE_SUBMIX captures device playback rather than the microphone, and the code uses
            // it only on the system-app path.
            sampleRate = 44100;
            bufferSize = 16384;
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            Logger.warn("AudioRecordThread", "minBufferSize=" + minBufferSize);
            try {
                // The constructor exception is caught, so audioRecord may stay null. Later code
                // checks for null before each use.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioRecord != null) {
                Logger.info("AudioRecordThread", "getAudioSessionId=" + audioRecord.getAudioSessionId() + ",size=" + minBufferSize);
            }
            // An uninitialised submix recorder is released and replaced by a microphone recorder.
            // That recorder is built only if SystemUtil.started is set.
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception e) {
                }
                initMicRecorder();
            }
        } else if (hasRoot) {
            // No AudioRecord is built here; the root reader is opened later in run.
            sampleRate = 44100;
            bufferSize = 2048;
            rootReader = audioread.getInstance();
        } else {
            initMicRecorder();
        }
    }

    /**
     * Does nothing unless SystemUtil.started is set, so audioRecord can remain null.
     */
    private void initMicRecorder() {
        if (SystemUtil.started) {
            // 采样率
            sampleRate = 44100;
            //读取音频数据大小
            bufferSize = 1920;
            // When called as a fallback from the system path, the minBufferSize computed there is
            // reused.
            if (!useSystemRecord) {
                minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            }

            try {
                // 创建录制器
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 10);
                Logger.debug("AudioRecordThread", "init setAudioSourceMic-----");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 输出 Socket
    final void outputFrame() {
        // Runs on OutputFrameThread. It opens the UDP socket, and on failure releases the capture
        // source, choosing it in the same branch order as initRecorder.
        Logger.info("AudioRecordThread", "start outputFrame...");
        try {
            address = InetAddress.getByName(host);
            socket = new DatagramSocket();
        } catch (Exception e) {
            e.printStackTrace();
            if (useSystemRecord) {
                try {
                    audioRecord.stop();
                } catch (Exception e1) {
                }
                try {
                    audioRecord.release();
                } catch (Exception e1) {
                }
            } else if (hasRoot) {
                rootReader.release();
            } else if (SystemUtil.started) {
                try {
                    audioRecord.stop();
                } catch (Exception e1) {
                }
                try {
                    audioRecord.release();
                } catch (Exception e1) {
                }
            }
            return;
        }
        ByteBuffer output = null;
        byte[] mediaBuf = new byte[bufferSize];
        // Loops until stopThread sets stopped, with no sleep between sends. Nothing is sent when
        // hasRoot is set.
        while (!stopped) {

            if (!hasRoot) {
                sendPacket(mediaBuf, socket, address, bufferInfo.size);
            }

        }
        if (output != null) {
            output.clear();
        }
    }

    /**
     * Called from another thread. Setting stopped makes run leave its loop on the next check; run
     * then repeats the stop and release inside try blocks.
     */
    public void stopThread() {
        Logger.info("AudioRecordThread", "set audio thread stop status");
        stopped = true;
        if (echoCanceler != null) {
            echoCanceler.setEnabled(false);
            echoCanceler.release();
            echoCanceler = null;
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.setEnabled(false);
            noiseSuppressor.release();
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
            } catch (Exception e) {
            }
        }

        if (rootReader != null) {
            rootReader.release();
            rootReader = null;
        }
        if (fdkEncoder != null) {
            fdkEncoder.CloseFdkEncoder();
            fdkEncoder = null;
        }
        // Dropping both buffers means no frame can be processed after this point.
        ringBuffer = null;
        readBuffer = null;
    }

    @Override
    public void run() {
        Logger.info("AudioRecordThread", "AudioRecordThread run");
        // 设置线程优先级
        try {
            // -19 is the platform's urgent-audio priority level. A failure to set it is logged and
            // recording continues.
            android.os.Process.setThreadPriority(-19);
        }catch (Exception e){
            e.printStackTrace();
        }
        int readSize = 0;
        int encodeResult = 0;
        byte[] inputBuf = null;
        byte[] mediaBuf = null;
        // Checks the source before starting: an uninitialised recorder ends run at once, without
        // touching the socket or encoder.
        if (useSystemRecord) {
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                Logger.warn("AudioRecordThread", "Audio Record Failed");
                return;
            }
            // 开始录音
            if (audioRecord != null) {
                audioRecord.startRecording();
            }
        } else if (hasRoot) {
            // On the root path the buffers are allocated once here, while the other paths allocate
            // them on every loop pass.
            inputBuf = new byte[2048];
            mediaBuf = new byte[bufferSize];
            if (rootReader != null) {
                int size = rootReader.open();
                Logger.info("AudioRecordThread", "aroot=" + size);
            }
        } else if (SystemUtil.started) {
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                Logger.warn("AudioRecordThread", "usemic Audio Record Failed");
                return;
            }
            // 开始录音
            if (audioRecord != null) {
                audioRecord.startRecording();
            }
            Logger.info("AudioRecordThread", "usemic startRecording");
        }

        // With no output thread, the socket is opened here; a failure leaves it null, and
        // sendPacket then drops every frame.
        if(outputThreadEnabled==false){
            try {
                address = InetAddress.getByName(host);
                socket = new DatagramSocket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Otherwise the output thread opens its own socket in outputFrame.
        if (outputThreadEnabled == true) {
            Thread thread = new OutputFrameThread(this);
            thread.start();
        }

        // When logging is on, two raw PCM dump files are recreated empty; only the second is
        // written, in the loop below.
        if( Logger.isEnabled()){
            String pcmPath = "/sdcard" +"/sv"+ ".pcm";
            File pcmObject = new File(pcmPath);
            if(pcmObject.exists()){
                pcmObject.delete();
            }
            if (!pcmObject.exists()) {
                try {
                    pcmObject.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                dumpFile = new RandomAccessFile(pcmObject,"rw");
            }  catch (Exception e) {
                e.printStackTrace();
            }

            String pcmPathSecond = "/sdcard" +"/sva"+ ".pcm";
            File pcmObjectSecond = new File(pcmPathSecond);
            if(pcmObjectSecond.exists()){
                pcmObjectSecond.delete();
            }
            if (!pcmObjectSecond.exists()) {
                try {
                    pcmObjectSecond.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                dumpFileSecond = new RandomAccessFile(pcmObjectSecond,"rw");
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 循环编码

        while (!stopped) {
            // 读取音频数据，保存到缓冲区
            if (useSystemRecord) {
                // Fresh buffers each pass; inputBuf receives encoded bytes and mediaBuf holds the
                // header plus the payload.
                inputBuf = new byte[2048];
                mediaBuf = new byte[bufferSize];
                if (audioRecord != null) {
                    // Reads up to 16384 bytes, the whole readBuffer.
                    readSize = audioRecord.read(readBuffer, 0, 16384);
                }
                // A failed or empty read sleeps 10 ms and retries without touching the ring
                // buffer.
                if(readSize<=0){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {
                    // 983040 is 60 × 16384 and 512 × 1920, so full-size reads and frame drains
                    // both stay aligned to the ring's end.
                    System.arraycopy(readBuffer, 0, ringBuffer, writePos % ringBuffer.length, readSize);
                }catch (Exception e){
                    e.printStackTrace();
                }
                writePos += readSize;
                // The comparison is strict, so exactly 1920 pending bytes wait for the next read.
                // For example, one 16384-byte read drains 8 frames (15360 bytes) and leaves 1024
                // buffered.
                while (writePos - readPos > 1920) {
                    try {
                        System.arraycopy(ringBuffer, readPos % ringBuffer.length, readBuffer, 0, 1920);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readPos += 1920;
                    if (Logger.isEnabled()) {
                        try {
                            // Dumps each raw frame before encoding, so the file holds exactly the
                            // encoder input.
                            dumpFileSecond.write(readBuffer, 0, 1920);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    int outLen[] = {0};
                    try {
                        // Encodes one 1920-byte frame into inputBuf, with the encoded length in
                        // outLen[0]; a return of 0 means success.
                        encodeResult = fdkEncoder.FdkEncodeAudio(inputBuf, outLen,readBuffer,1920);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(encodeResult == 0){
                        try {
                            // The payload is copied to offset 12, leaving room for the header that
                            // sendPacket writes in place.
                            System.arraycopy(inputBuf, 0, mediaBuf, 12, outLen[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (outLen[0] > 0) {
                            sendPacket(mediaBuf, socket, address, outLen[0]);
                        }
                    }else{
                        Logger.warn("AudioRecordThread", "Audio Frame Encode Failed");
                    }
                }
            } else if (hasRoot) {
                if (rootReader != null) {
                    // Reads up to bufferSize, which is 2048 here, into readBuffer.
                    readSize = rootReader.read(readBuffer,bufferSize);
                }
                if(readSize<=0){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                try {
                    System.arraycopy(readBuffer, 0, ringBuffer, writePos % ringBuffer.length, readSize);
                }catch (Exception e){
                    e.printStackTrace();
                }
                writePos += readSize;
                while (writePos - readPos > 1920) {
                    try {
                        System.arraycopy(ringBuffer, readPos % ringBuffer.length, readBuffer, 0, 1920);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readPos += 1920;
                    int outLen[] = {0};
                    // Unlike the other paths, encoder and copy exceptions here are not caught, so
                    // one ends the thread.
                    encodeResult = fdkEncoder.FdkEncodeAudio(inputBuf, outLen, readBuffer, 1920);
                    if(encodeResult == 0){
                        System.arraycopy(inputBuf, 0, mediaBuf, 12, outLen[0]);
                        if (outLen[0] > 0) {
                            sendPacket(mediaBuf, socket, address, outLen[0]);
                        }
                    }else{
                        Logger.warn("AudioRecordThread", "Audio Frame Encode Failed");
                    }
                }
            } else if (SystemUtil.started) {
                inputBuf = new byte[2048];
                mediaBuf = new byte[bufferSize];
                if (audioRecord != null) {
                    // The microphone path reads 1920 bytes, exactly one frame per read.
                    readSize = audioRecord.read(readBuffer, 0, bufferSize);
                }
                if(readSize<=0){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                try {
                    System.arraycopy(readBuffer, 0, ringBuffer, writePos % ringBuffer.length, readSize);
                }catch (Exception e){
                    e.printStackTrace();
                }
                writePos += readSize;
                while (writePos - readPos > 1920) {
                    try {
                        System.arraycopy(ringBuffer, readPos % ringBuffer.length, readBuffer, 0, 1920);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readPos += 1920;
                    if( Logger.isEnabled()) {
                        try {
                            dumpFileSecond.write(readBuffer,0,1920);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    int outLen[] = {0};
                    try {
                        encodeResult = fdkEncoder.FdkEncodeAudio(inputBuf, outLen,readBuffer,1920);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(encodeResult == 0){
                        try {
                            System.arraycopy(inputBuf, 0, mediaBuf, 12, outLen[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (outLen[0] > 0) {
                            sendPacket(mediaBuf, socket, address, outLen[0]);
                        }
                    }else{
                        Logger.warn("AudioRecordThread", "Audio Frame Encode Failed");
                    }
                }
            }


            // Any pass whose last read was not 2048 bytes also sleeps 10 ms, which paces the loop.
            if (readSize != 2048) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Releases the source in the same branch order used to start it; stopThread may already
        // have released it, hence the try blocks.
        if (useSystemRecord) {
            try {
                if (audioRecord!=null) audioRecord.stop();
            } catch (Exception e) {
            }
            try {
                if (audioRecord!=null) audioRecord.release();
            } catch (Exception e) {
            }
        } else if (hasRoot) {
            if (rootReader!=null) rootReader.release();
        } else if (SystemUtil.started) {
            try {
                if (audioRecord!=null) audioRecord.stop();
            } catch (Exception e) {
            }
            try {
                if (audioRecord!=null) audioRecord.release();
            } catch (Exception e) {

            }
        }

        // The encoder is closed here when stopThread has not already cleared it.
        if (fdkEncoder != null) {
            fdkEncoder.CloseFdkEncoder();
            fdkEncoder = null;
        }
        // Both dump files are closed only when logging is enabled, matching the condition under
        // which they were opened.
        if( Logger.isEnabled()){
            try {
                dumpFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                dumpFileSecond.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Logger.info("AudioRecordThread", "audio thread exit...");
    }

}
