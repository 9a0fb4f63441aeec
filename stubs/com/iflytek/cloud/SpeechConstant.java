// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud, not served): the parameter names a recognizer takes.
package com.iflytek.cloud;

public class SpeechConstant {
    /** With a null value: back to the defaults. */
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String RESULT_TYPE = "result_type";
    /** e.g. zh_cn, en_us. */
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    /** Milliseconds of silence before speech begins that end the session. */
    public static final String VAD_BOS = "vad_bos";
    /** Milliseconds of silence after speech that end the session. */
    public static final String VAD_EOS = "vad_eos";
    /** "1": punctuation in the text. */
    public static final String ASR_PTT = "asr_ptt";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
}
