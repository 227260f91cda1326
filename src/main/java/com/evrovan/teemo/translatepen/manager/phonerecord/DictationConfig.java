/*
 * Holds an immutable set of dictation settings built through the nested builder: source and target
 * language, dictation, translation and sound-event flags, a mode number and a start time. The
 * constructor copies the builder's fields and turns a null language into an empty string, so
 * neither language field is ever null. toBuilder copies all seven fields back into a fresh
 * builder, so a caller can change one field and rebuild. isSameConfig compares two configs field
 * by field.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

public class DictationConfig {

    public final String sourceLanguage;
    public final String targetLanguage;
    public final boolean enableDictation;
    public final boolean enableTranslation;
    public final int dictationMode;
    public final long startTime;
    public final boolean enableSoundEvents;

    /**
     * Reads the builder's fields directly, so later changes to the builder do not affect this
     * config.
     */
    public DictationConfig(DictationConfigBuilder builder) {
        if (builder.sourceLanguage == null) {
            this.sourceLanguage = "";
        } else {
            this.sourceLanguage = builder.sourceLanguage;
        }
        if (builder.targetLanguage == null) {
            this.targetLanguage = "";
        } else {
            this.targetLanguage = builder.targetLanguage;
        }
        this.enableDictation = builder.enableDictation;
        this.enableTranslation = builder.enableTranslation;
        this.dictationMode = builder.dictationMode;
        this.startTime = builder.startTime;
        this.enableSoundEvents = builder.enableSoundEvents;
    }

    /**
     * Copies every field, so config.toBuilder().build() matches the original under isSameConfig.
     */
    public DictationConfigBuilder toBuilder() {
        return new DictationConfigBuilder()
                .setSourceLanguage(this.sourceLanguage)
                .setEnableDictation(this.enableDictation)
                .setDictationMode(this.dictationMode)
                .setEnableTranslation(this.enableTranslation)
                .setEnableSoundEvents(this.enableSoundEvents)
                .setStartTime(this.startTime)
                .setTargetLanguage(this.targetLanguage);
    }

    /**
     * Prints only the source language and the dictation flag.
     */
    public String toString() {
        return "DictationConfig{" +
                "mSourceLanguage='" + this.sourceLanguage + '\'' +
                ", mEnableDictation=" + this.enableDictation +
                '}';
    }

    /**
     * True when both configs are null or when all seven fields match, and false when exactly one
     * is null. The equals calls depend on the constructor never leaving a language null.
     */
    public static boolean isSameConfig(DictationConfig oldConfig, DictationConfig newConfig) {
        return (oldConfig == null && newConfig == null) || (oldConfig != null && newConfig != null &&
                oldConfig.sourceLanguage.equals(newConfig.sourceLanguage)
                && oldConfig.enableDictation == newConfig.enableDictation
                && oldConfig.dictationMode == newConfig.dictationMode
                && oldConfig.enableTranslation == newConfig.enableTranslation
                && oldConfig.enableSoundEvents == newConfig.enableSoundEvents
                && oldConfig.targetLanguage.equals(newConfig.targetLanguage)
                && oldConfig.startTime == newConfig.startTime);
    }

    /**
     * Mutable builder whose setters return this for chaining; they accept null languages, which
     * build turns into empty strings.
     */
    public static class DictationConfigBuilder {
        private String sourceLanguage;
        private boolean enableDictation;
        private boolean enableTranslation;
        private int dictationMode;
        private boolean enableSoundEvents;
        private String targetLanguage;
        private long startTime;

        /**
         * Defaults are an empty source language, a null target language, false flags, mode 0 and
         * start time 0.
         */
        public DictationConfigBuilder() {
            this.sourceLanguage = "";
        }

        public DictationConfigBuilder setSourceLanguage(String sourceLanguage) {
            this.sourceLanguage = sourceLanguage;
            return this;
        }

        public DictationConfigBuilder setEnableDictation(boolean enableDictation) {
            this.enableDictation = enableDictation;
            return this;
        }

        public DictationConfigBuilder setEnableTranslation(boolean enableTranslation) {
            this.enableTranslation = enableTranslation;
            return this;
        }

        public DictationConfigBuilder setDictationMode(int dictationMode) {
            this.dictationMode = dictationMode;
            return this;
        }

        public DictationConfigBuilder setEnableSoundEvents(boolean enableSoundEvents) {
            this.enableSoundEvents = enableSoundEvents;
            return this;
        }

        public DictationConfigBuilder setTargetLanguage(String targetLanguage) {
            this.targetLanguage = targetLanguage;
            return this;
        }

        public DictationConfigBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * Each call returns a new config built from the builder's current values.
         */
        public DictationConfig build() {
            return new DictationConfig(this);
        }
    }
}
