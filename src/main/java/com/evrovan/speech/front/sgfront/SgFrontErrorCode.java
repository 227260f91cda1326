/*
 * Names the negative status codes of the front-end wrapper. They are grouped by step: config and
 * init, start, stop, writing audio, and reading ASR or KWS output.
 */
package com.evrovan.speech.front.sgfront;

/**
 * Java-side results of SgFront (0 is success; the AGC's codes are -20001 to -20010).
 */
public class SgFrontErrorCode {
    /**
     * The codes run from -10001 to -10014 without gaps, so they never overlap the AGC's range of
     * -20001 to -20010.
     */
    public static final int FRONT_CONFIG_IS_NULL = -10001;
    public static final int FRONT_INITIALIZED = -10002;
    public static final int FRONT_INIT_FAIL = -10003;
    public static final int FRONT_UNINITIALIZED = -10004;
    public static final int FRONT_STARTING = -10005;
    public static final int FRONT_STARTED = -10006;
    public static final int FRONT_START_FAIL = -10007;
    public static final int FRONT_STOPPING = -10008;
    public static final int FRONT_STOPPED = -10009;
    public static final int FRONT_STOP_FAIL = -10010;
    public static final int FRONT_WRITE_FAIL = -10011;
    public static final int FRONT_RESULT_IS_NULL = -10012;
    public static final int FRONT_READ_ASR_FAIL = -10013;
    public static final int FRONT_READ_KWS_FAIL = -10014;
}
