/*
 * Gathers the SDK's shared constants in nested holder classes. These cover version strings,
 * timeouts, a broadcast action, storage paths, endpoints and network class codes, plus parameter
 * names and values for speech synthesis, translation and recognition. Key classes hold parameter
 * names and the matching Value classes hold values for them. The only computed values are the Path
 * and URL strings, which are joined when their classes load.
 */
package com.evrovan.speech.utils;

import android.os.Environment;

import java.io.File;

public class AppConstant {

    /**
     * SDK & 代码 版本号
     */
    public static final String sdkVersion = "2.0.8";
    public static final String codeVersion = "201901211800";


    /**
     * 超时参数
     */
    public static final int SOCKET_TIME_OUT_TIME = 30000;
    public static final int SOCKET_READ_TIME = 20000;


    /**
     * action
     */
    public static interface Action {
        /**
         * Interface fields are implicitly public static final, so this is a constant action
         * string.
         */
        String fetchToken = "com.evrovan.speech.trsdk.FETCH_TOKEN";
    }

    /**
     * These three hold key names; the id, key and user id values themselves are not stored here.
     */
    public static final String APPID = "com.evrovan.speech.trsdk-appID";
    public static final String APPKEY = "com.evrovan.speech.trsdk-appkey";


    public static final String USERID = "com.evrovan.speech.trsdk-userID";

    /**
     * 路径前缀
     */
    public static class Path {

        /**
         * Unlike the other Path fields, these prefixes are not final, so they can be reassigned at
         * runtime. None of them ends with a separator.
         */
        public static String pathPrefix_default = "/sdcard";
        public static String pathPrefix_system = "/system/media/model_file";
        public static String pathPrefix_data = "/data/local/model_file";

        /**
         * Read from Environment when Path first loads. It ends with a separator, so the subfolders
         * below can be appended directly.
         */
        public static final String SDCardPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

        /**
         * Private app folder under external storage. The two public paths below are subfolders of
         * it, and each also ends in a separator.
         */
        private static String APPFilesPath  = SDCardPATH+ "Sogou" + File.separator ;

        public static final String localPCMFilesPath = APPFilesPath + "ttsResult" +File.separator;

        public static final String localLogFilesPath = APPFilesPath + "log" +File.separator;

    }

    /**
     * http常量
     */
    public static class URL_CONSTANT {
        /**
         * Host name only, with no scheme or path. The postfixes below begin with a slash so they
         * can follow it directly, and URL_SERVER_RESOLVE is the one complete https URL built here.
         */
        public static final String URL_PRIFIX = "api.speech.evrovan.com";
        public static final String URL_RECOGNIZE = URL_PRIFIX;
        public static final String URL_TRANSLATION_POSTFIX  = "/api/mt/translate_text";
        public static final String URL_TTS_POSTFIX = "/api/tts/synthesize";
        public static final String URL_CREATE_TOKEN_POSTFIX = "/api/auth/create_token";
        public static final String URL_SERVER_RESOLVE = "https://"+URL_PRIFIX + "/api/etc/resolve";
    }


    /**
     * TTS 相关参数名字
     */
    public static class TTSParamsKey {

        public static final String TOKEN = "token";
        public static final String SERVICE = "service";
        public static final String SPEED = "speed";
        public static final String OUTPUT_FORMAT = "output_format";
        public static final String VOLUME = "volume";
        /**
         * The constant is named PITCH, but the parameter name it holds is mul_pitch.
         */
        public static final String PITCH = "mul_pitch";
        public static final String LANGUAGE = "lang";

        // 本地参数
        public static final String LOCAL_MODEL_FILE_PATH = "local_model_file_path";
        /**
         * Like the model key above, this shares its field name with a TTSParamsValue field. Here
         * it holds the parameter name, and there it holds the file path.
         */
        public static final String LOCAL_DICT_FILE_PATH = "local_dict_file_path";

    }


    /**
     * TTS 相关参数value
     */
    public static class TTSParamsValue {

        public static final String SERVICE_REMOTE = "remote";
        public static final String SERVICE_LOCAL = "local";


        public static final String LANGUAGE_ZH = "zh-CN";

        public static final String LANGUAGE_EN = "en-US";

        // 本地参数
        public static final String LOCAL_MODEL_FILE_PATH = "/model/tts/chinese.dat";
        /**
         * These paths start with a slash and the Path prefixes end without one, so they join
         * directly. For example, pathPrefix_default with LOCAL_DICT_FILE_PATH gives
         * /sdcard/model/tts/dict.dat.
         */
        public static final String LOCAL_DICT_FILE_PATH = "/model/tts/dict.dat";

        public static final String LOCAL_MODEL_FILE_PATH_EN = "/model/tts/english.dat";

    }


    /**
     * 机器翻译 相关参数名字
     */
    public static class TranslationParamsKey {

        public static final String TOKEN = "token";
        public static final String FROM= "from";
        public static final String TO = "to";

    }


    /**
     * 机器翻译 相关参数value
     */
    public static class TranslationParamsValue {
    }

    public static class AsrParamsValue {

        public static final String SERVICE_REMOTE = "remote";
        public static final String SERVICE_LOCAL = "local";

        /**
         * The only local mode value defined here, for the LOCAL_MODE key in AsrParamsKey.
         */
        public static final String LOCAL_MODE_BUTTERFLY = "butterfly";

        public static final String LANGUAGE_ZH = "zh-CN";
        public static final String LANGUAGE_EN = "en-US";


        // 本地参数
        public static final String LOCAL_BUTTERFLY_MODEL_FILE_PATH_CH = "/model/butterfly/model_CH.awb";
        public static final String LOCAL_BUTTERFLY_MODEL_FILE_PATH_ENG = "/model/butterfly/model_ENG.awb";
        /**
         * Names a directory rather than a file, as the matching LOCAL_VAD_MODEL_DIR_PATH key says.
         */
        public static final String LOCAL_VAD_MODEL_DIR_PATH = "/model/butteroil";
        /**
         * The Chinese punctuation set has seven paths, including an xdb path. The English set
         * below has six, with no xdb counterpart.
         */
        public static final String PUNC_XDB_PATH = "/model/punc/zh/xdb";
        public static final String PUNC_NUM_PATH = "/model/punc/zh/num";
        public static final String PUNC_PUNC_PATH = "/model/punc/zh/punc";
        public static final String PUNC_MODEL_PATH = "/model/punc/zh/model";
        public static final String PUNC_VOCAB_PATH = "/model/punc/zh/vocab";
        public static final String PUNC_CASE_PATH = "/model/punc/zh/truecase";
        public static final String PUNC_BPE_PATH = "/model/punc/zh/codes";

        public static final String PUNC_NUM_PATH_EN = "/model/punc/en/num";
        public static final String PUNC_PUNC_PATH_EN = "/model/punc/en/punc";
        public static final String PUNC_MODEL_PATH_EN = "/model/punc/en/model";
        public static final String PUNC_VOCAB_PATH_EN = "/model/punc/en/vocab";
        public static final String PUNC_CASE_PATH_EN = "/model/punc/en/truecase";
        public static final String PUNC_BPE_PATH_EN = "/model/punc/en/codes";

    }





    /**
     * Recognizer 相关参数名
     */
    public static class AsrParamsKey {

        /**
         * Takes the remote or local values from AsrParamsValue, while LANGUAGE takes its zh-CN and
         * en-US tags.
         */
        public static final String SERVICE = "service";

        public static final String LANGUAGE = "lang";

        // 本地参数
        public static final String LOCAL_MODE = "local_mode";
        public static final String LOCAL_BUTTERFLY_MODEL_FILE_PATH = "local_butterfly_model_file_path";
        public static final String LOCAL_VAD_MODEL_DIR_PATH = "local_vad_model_dir_path";

        public static final String VAD_ENABLED = "vad_enabled";
        public static final String MAX_MUTE_TIME_AFTER_VOICE = "max_mute_time_after_voice";
        public static final String MAX_MUTE_TIME_BEFORE_VOICE = "max_mute_time_before_voice";

        public static final String LOCAL_PUNC_SETTINGS = "local_punc_settings";
        public static final String PUNC_ALL = "punc_all";
        /**
         * These PUNC_* names match, field by field, the PUNC_* path constants in AsrParamsValue.
         */
        public static final String PUNC_XDB_PATH = "xdb_path";
        public static final String PUNC_NUM_PATH = "num_path";
        public static final String PUNC_PUNC_PATH = "punc_path";
        public static final String PUNC_MODEL_PATH = "model_path";
        public static final String PUNC_VOCAB_PATH = "vocab_path";
        public static final String PUNC_CASE_PATH = "case_path";
        public static final String PUNC_BPE_PATH = "bpe_path";

    }


    public static class NetWorkConstants {
        /**
         * Each network class has its own distinct int, from 0 to 6.
         */
        public static final int NETWORK_CLASS_UNKNOWN = 0;

        public static final int NETWORK_OFFLINE = 1;

        public static final int NETWORK_CLASS_WAP = 2;

        public static final int NETWORK_CLASS_2_G = 3;
        public static final int NETWORK_CLASS_3_G = 4;
        public static final int NETWORK_CLASS_4_G = 5;

        public static final int NETWORK_WIFI = 6;
    }

}
