/*
 * Runs an offline translation engine behind a bound service. A client binds, registers a callback,
 * asks for initialisation, sends text to translate, and finally asks for release. Initialisation
 * checks that the model file exists and then loads it on a new worker thread. Each translation
 * runs synchronously on the thread that makes the call. Both paths share the single callback
 * field, and while it is null, init codes and translations are dropped.
 */
package com.evrovan.speech.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrovan.speech.trans.Engine;
import com.evrovan.speech.longasr.util.LogUtil;

import java.io.File;

public class TranslationService extends Service {
    /**
     * Default model config path. A non-empty path passed to initTranslation replaces it and stays
     * in effect for later inits.
     */
    private String tempModelPath = "/sdcard/Download/data_v2/config.online.multimodel.yml";

    /**
     * Holds the most recent registration, which replaces any earlier one. It is read both from the
     * init worker thread and from the calling threads.
     */
    private ITranslationOfflineCallback translationCallback ;
    public TranslationService() {
    }


    /**
     * Reads the path from tempModelPath, which initTranslation sets just before calling here. If
     * no file exists there, it reports -998 and returns without starting the engine. Otherwise the
     * code from Engine.init arrives later through the callback.
     */
    private void initTranslationEngine(String modelPath) throws RemoteException {
        File modelFile = new File(tempModelPath);
        if(!modelFile.exists()){
            try {
                if(translationCallback != null){
                    translationCallback.onTranslationInitResult(-998);
                }
                return;
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        // Snapshot so the worker loads the path that passed the check, even if a later
        // initTranslation changes the field before the thread runs.
        final String tmpModelPath = tempModelPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("xq","init trans init modelPath "+ tmpModelPath);

                int result = Engine.init(tmpModelPath);
                LogUtil.log("xq","init trans init result "+result);
                try {
                    if(translationCallback != null){
                        translationCallback.onTranslationInitResult(result);

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Type 1 translates Chinese to English and type 2 English to Chinese. Any other type skips the
     * engine, so resultLen stays 0 and an empty string is delivered. The engine writes into a
     * fixed 1024-byte buffer and returns a length.
     */
    private void process(String data,int type,String expMessage){
        try {
            byte[] resultBuf = new byte[1024];
            int resultLen = 0;
            if(type == 1){
                resultLen = Engine.process(resultBuf, data, "zh", "en", "");
            }else if(type == 2){
                resultLen = Engine.process(resultBuf, data, "en", "zh", "");
            }
            LogUtil.log("xq","result length is "+ resultLen);
            // Decodes resultLen-1 bytes, leaving out the last byte counted. With resultLen 6,
            // bytes 0 to 4 become the text, and a length of 0 or less gives an empty string.
            String result = resultLen > 0 ? new String(resultBuf,0,resultLen-1,"UTF-8") : "";
            LogUtil.log("xq","result is "+ result);

            if (translationCallback != null) {
                translationCallback.onTranslationResult(result,expMessage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private void releaseEngine(){
        try {
            Engine.release("");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        releaseEngine();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return iTranslationOffline;
    }
    ITranslationOffline.Stub iTranslationOffline = new ITranslationOffline.Stub() {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }

        @Override
        public void initTranslation(String modelPath) throws RemoteException {
            LogUtil.log("xq","initTranslation  "+modelPath);
            // An empty or null path keeps the previous tempModelPath, so the engine loads
            // whichever path was last set.
            if(!TextUtils.isEmpty(modelPath)){
                tempModelPath = modelPath;
            }
            initTranslationEngine(modelPath);
        }

        @Override
        public void processTranslation(String data,int type,String expMessage) throws RemoteException {
            process(data,type,expMessage);
        }

        @Override
        public void registerCallback(ITranslationOfflineCallback callback) throws RemoteException {
            translationCallback = callback ;
        }

        @Override
        public void releaseTranslation(String modelPath) throws RemoteException {
            releaseEngine();
        }

    };
}
