// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): the speech engine is native and
// cloud-based and is not rebuilt here; the parameter names (the same strings the app also passes literally).
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String VAD_ENABLE = "vad_enable";
    public static final String VAD_EOS = "vad_eos";
    public static final String DOMAIN = "domain";
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String PITCH = "pitch";
    public static final String VOLUME = "volume";
}
