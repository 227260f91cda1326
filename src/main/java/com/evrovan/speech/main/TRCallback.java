/*
 * Callbacks through which the speech engine reports recognition, translation and text-to-speech
 * results or errors, engine and source-file initialization, and the ids of audio packets it has
 * finished processing.
 */
package com.evrovan.speech.main;

public interface TRCallback {
    void onAsrResultCb(String text, boolean isFinal);
    void onAsrError(String description);

    void onTranslationResultCb(boolean isFinal, String originalText, String translateText, int sentenceId);
    void onTranslationErrorCb(String description);

    void onTTSSucc(String text, boolean seq);
    void onTTSFailed(String text, String description);
    
    public void initEngineSucc();
    public void initEngineError(String description);
    public void initSrcFileCopySucc();
    
    // 传出已处理音频包id
    public void onDealedDataPkgId(long dealedDataPkgId);
}
