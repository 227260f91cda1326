/*
 * Holds an immutable audio output configuration for speech synthesis: an encoding enum and three
 * doubles for speaking rate, pitch and volume, built on the protobuf runtime. Bytes come in
 * through PARSER, which runs the stream constructor tag by tag, while values set in code go
 * through the nested Builder, whose buildPartial copies its four fields into a new message. Proto3
 * rules apply throughout: a field equal to zero counts as absent, so writeTo, getSerializedSize
 * and Builder.mergeFrom all skip it. Serialized size and hash code are cached on the message,
 * which relies on its fields staying fixed once it is handed out.
 */
package com.evrovan.speech.tts.v1;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * AudioConfig
 *
 * <p>描述最终音频生成的配置
 *
 * <p>Protobuf type {@code com.evrovan.speech.tts.v1.AudioConfig}
 */
public final class AudioConfig extends GeneratedMessageV3 implements AudioConfigOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Shared all-defaults instance; newBuilder starts from it, and Builder.mergeFrom compares
     * against it by identity to skip work.
     */
    private static final AudioConfig DEFAULT_INSTANCE = new AudioConfig();
    /**
     * Each field number is combined with a wire type to form the tags matched in the stream
     * constructor, e.g. volume gives (4 << 3) | 1 = 33, where 1 is the 64-bit wire type used for
     * doubles.
     */
    public static final int AUDIO_ENCODING_FIELD_NUMBER = 1;
    public static final int SPEAKING_RATE_FIELD_NUMBER = 2;
    public static final int PITCH_FIELD_NUMBER = 3;
    public static final int VOLUME_FIELD_NUMBER = 4;
    /**
     * Every parseFrom and parseDelimitedFrom overload ends up here, so every parsed message is
     * built by the stream constructor.
     */
    private static final Parser<AudioConfig> PARSER = new AbstractParser<AudioConfig>() {
        public AudioConfig parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new AudioConfig(input, extensionRegistry);
        }
    };
    /**
     * -1 means not yet computed, 1 true, 0 false; since isInitialized never finds a missing field,
     * it only ever moves from -1 to 1.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * audioEncoding
     *
     * <code>.sogou.speech.tts.v1.AudioConfig.AudioEncoding audio_encoding = 1;</code>
     */
    private int audioEncoding_;
    /**
     * speakingRate
     *
     * <pre>
     * 语速
     * </pre>
     *
     * <code>double speaking_rate = 2;</code>
     */
    private double speakingRate_;
    /**
     * pitch
     *
     * <pre>
     * 音调
     * </pre>
     *
     * <code>double pitch = 3;</code>
     */
    private double pitch_;
    /**
     * volume
     *
     * <pre>
     * 音量
     * </pre>
     *
     * <code>double volume = 4;</code>
     */
    private double volume_;

    // Use AudioConfig.newBuilder() to construct.
    private AudioConfig(GeneratedMessageV3.Builder<?> builder) {
        // The superclass takes the builder's unknown fields; the four declared fields are assigned
        // afterwards by Builder.buildPartial.
        super(builder);
    }

    private AudioConfig() {
        // These defaults equal the proto3 zero values, which writeTo treats as absent, so a fresh
        // message serializes to nothing.
        audioEncoding_ = 0;
        speakingRate_ = 0D;
        pitch_ = 0D;
        volume_ = 0D;
    }

    private AudioConfig(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starting from defaults means any field missing from the stream keeps its zero value.
        this();
        com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input, which is the normal way the loop stops.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 8 is field 1 with the varint wire type: (1 << 3) | 0.
                    case 8: {
                        int rawValue = input.readEnum();

                        // The raw number is stored even if no enum constant matches it, so an
                        // unknown encoding survives a parse and re-serialize round trip.
                        audioEncoding_ = rawValue;
                        break;
                    }
                    // Tag 17 is field 2 as a fixed 64-bit value, (2 << 3) | 1; tags 25 and 33
                    // follow the same pattern for fields 3 and 4.
                    case 17: {
                        // If the same field appears more than once, each read overwrites the last,
                        // so the final occurrence wins.
                        speakingRate_ = input.readDouble();
                        break;
                    }
                    case 25: {
                        pitch_ = input.readDouble();
                        break;
                    }
                    case 33: {
                        volume_ = input.readDouble();
                        break;
                    }
                    default: {
                        // Unrecognized tags are kept in unknownFields rather than dropped; a false
                        // return, as for an end-group tag, stops parsing.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the partly filled message lets Builder.mergeFrom recover whatever was read
            // before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on failure too, so even an unfinished message carries the unknown fields
            // gathered so far and is made immutable.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return TTSProto.internal_static_sogou_speech_tts_v1_AudioConfig_descriptor;
    }

    public static AudioConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AudioConfig.Builder newBuilder() {
        // toBuilder on the default instance returns an empty Builder without a merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static AudioConfig.Builder newBuilder(AudioConfig prototype) {
        // Fields of the prototype that are zero are not copied, which gives the same result
        // because the new builder already holds zeros.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static AudioConfig parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AudioConfig parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AudioConfig parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AudioConfig parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AudioConfig parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AudioConfig parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AudioConfig parseFrom(InputStream input) throws IOException {
        // Unlike the byte-array, ByteString and ByteBuffer overloads, read failures from the
        // stream reach the caller as a plain IOException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static AudioConfig parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static AudioConfig parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static AudioConfig parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static AudioConfig parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // be stored back to back in one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static AudioConfig parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Parser<AudioConfig> parser() {
        return PARSER;
    }

    @Override
    public Parser<AudioConfig> getParserForType() {
        return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the reflection accessors to this class and Builder the first time they are needed.
        return TTSProto.internal_static_sogou_speech_tts_v1_AudioConfig_fieldAccessorTable
                .ensureFieldAccessorsInitialized(AudioConfig.class, AudioConfig.Builder.class);
    }

    /**
     * audioEncoding
     *
     * <code>.sogou.speech.tts.v1.AudioConfig.AudioEncoding audio_encoding = 1;</code>
     */
    @Override
    public int getAudioEncodingValue() {
        // May hold a number with no matching enum constant if one was parsed from the wire or set
        // through setAudioEncodingValue.
        return audioEncoding_;
    }

    /**
     * audioEncoding
     *
     * <code>.sogou.speech.tts.v1.AudioConfig.AudioEncoding audio_encoding = 1;</code>
     */
    @Override
    public AudioConfig.AudioEncoding getAudioEncoding() {
        @SuppressWarnings("deprecation")
        AudioConfig.AudioEncoding result = AudioConfig.AudioEncoding.valueOf(audioEncoding_);
        // A number outside 0 to 3 gives UNRECOGNIZED; e.g. a parsed value of 7 returns
        // UNRECOGNIZED here while getAudioEncodingValue still returns 7.
        return result == null ? AudioConfig.AudioEncoding.UNRECOGNIZED : result;
    }

    /**
     * speakingRate
     *
     * <pre>
     * 语速
     * </pre>
     *
     * <code>double speaking_rate = 2;</code>
     */
    @Override
    public double getSpeakingRate() {
        return speakingRate_;
    }

    /**
     * pitch
     *
     * <pre>
     * 音调
     * </pre>
     *
     * <code>double pitch = 3;</code>
     */
    @Override
    public double getPitch() {
        return pitch_;
    }

    /**
     * volume
     *
     * <pre>
     * 音量
     * </pre>
     *
     * <code>double volume = 4;</code>
     */
    @Override
    public double getVolume() {
        return volume_;
    }

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message declares no required fields, so every instance counts as initialized and the
        // result is cached as 1.
        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields equal to zero are skipped and the rest are written in field-number order, so a
        // default message writes only its unknown fields.
        if (audioEncoding_ != AudioConfig.AudioEncoding.ENCODING_UNSPECIFIED.getNumber()) {
            output.writeEnum(1, audioEncoding_);
        }
        // The != test is false for -0.0 as well, so a negative zero is not written and reads back
        // as 0.0.
        if (speakingRate_ != 0D) {
            output.writeDouble(2, speakingRate_);
        }
        if (pitch_ != 0D) {
            output.writeDouble(3, pitch_);
        }
        if (volume_ != 0D) {
            output.writeDouble(4, volume_);
        }
        // Unknown fields captured during parsing are written back unchanged after the known ones.
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // memoizedSize starts at -1, so the first call computes and caches the size and later
        // calls return the cached value.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Uses the same skip rules as writeTo so the computed size matches the bytes written; e.g.
        // with only volume set, the result is 1 tag byte plus 8 value bytes, 9 in all.
        if (audioEncoding_ != AudioConfig.AudioEncoding.ENCODING_UNSPECIFIED.getNumber()) {
            size += CodedOutputStream.computeEnumSize(1, audioEncoding_);
        }
        if (speakingRate_ != 0D) {
            size += CodedOutputStream.computeDoubleSize(2, speakingRate_);
        }
        if (pitch_ != 0D) {
            size += CodedOutputStream.computeDoubleSize(3, pitch_);
        }
        if (volume_ != 0D) {
            size += CodedOutputStream.computeDoubleSize(4, volume_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AudioConfig)) {
            // Any other kind of object is left to the superclass comparison.
            return super.equals(obj);
        }
        AudioConfig other = (AudioConfig) obj;

        boolean result = true;
        // Raw numbers are compared, so two unrecognized encodings are equal only if their numbers
        // match.
        result = result && audioEncoding_ == other.audioEncoding_;
        // Comparing bit patterns rather than using == makes NaN equal to NaN and 0.0 unequal to
        // -0.0.
        result = result && (Double.doubleToLongBits(getSpeakingRate())
                == Double.doubleToLongBits(other.getSpeakingRate()));
        result = result && (Double.doubleToLongBits(getPitch())
                == Double.doubleToLongBits(other.getPitch()));
        result = result && (Double.doubleToLongBits(getVolume())
                == Double.doubleToLongBits(other.getVolume()));
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a message whose hash happens to be zero recomputes it on
        // every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field's number and then its value are mixed in with fixed multipliers, using the
        // same bit patterns as equals, so equal messages give equal hashes.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + AUDIO_ENCODING_FIELD_NUMBER;
        hash = (53 * hash) + audioEncoding_;
        hash = (37 * hash) + SPEAKING_RATE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                Double.doubleToLongBits(getSpeakingRate()));
        hash = (37 * hash) + PITCH_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                Double.doubleToLongBits(getPitch()));
        hash = (37 * hash) + VOLUME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                Double.doubleToLongBits(getVolume()));
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public AudioConfig.Builder newBuilderForType() {
        return newBuilder();
    }

    protected AudioConfig.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new AudioConfig.Builder(parent);
    }

    public AudioConfig.Builder toBuilder() {
        // The default instance needs no merge because a fresh Builder already holds the same zero
        // values.
        return this == DEFAULT_INSTANCE ? new AudioConfig.Builder() : new AudioConfig.Builder().mergeFrom(this);
    }

    public AudioConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Protobuf enum {@code com.evrovan.speech.tts.v1.AudioConfig.AudioEncoding}
     *
     * <pre>
     * Audio encoding of the output audio
     * </pre>
     */
    public enum AudioEncoding
            implements ProtocolMessageEnum {
        /**
         * <code>ENCODING_UNSPECIFIED = 0;</code>
         */
        ENCODING_UNSPECIFIED(0),
        /**
         * <code>LINEAR16 = 1;</code>
         */
        LINEAR16(1),
        /**
         * <pre>
         * MP3 audio
         * </pre>
         *
         * <code>MP3 = 2;</code>
         */
        MP3(2),
        /**
         * <pre>
         * AMR audio
         * </pre>
         *
         * <code>AMR = 3;</code>
         */
        AMR(3),
        /**
         * UNRECOGNIZED stands for any number without a constant; it has no wire number of its own,
         * so getNumber throws for it.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>ENCODING_UNSPECIFIED = 0;</code>
         */
        public static final int ENCODING_UNSPECIFIED_VALUE = 0;
        /**
         * <code>LINEAR16 = 1;</code>
         */
        public static final int LINEAR16_VALUE = 1;
        /**
         * <pre>
         * MP3 audio
         * </pre>
         *
         * <code>MP3 = 2;</code>
         */
        public static final int MP3_VALUE = 2;
        /**
         * <pre>
         * AMR audio
         * </pre>
         *
         * <code>AMR = 3;</code>
         */
        public static final int AMR_VALUE = 3;
        /**
         * Lets the runtime look up constants by number; an unknown number yields null through
         * forNumber.
         */
        private static final Internal.EnumLiteMap<AudioConfig.AudioEncoding> internalValueMap =
                new Internal.EnumLiteMap<AudioConfig.AudioEncoding>() {
                    public AudioConfig.AudioEncoding findValueByNumber(int number) {
                        return AudioConfig.AudioEncoding.forNumber(number);
                    }
                };
        /**
         * Cached once so that valueOf(EnumValueDescriptor) can index by descriptor position
         * without copying the array on each call.
         */
        private static final AudioConfig.AudioEncoding[] VALUES = values();
        private final int value;

        AudioEncoding(int value) {
            this.value = value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static AudioConfig.AudioEncoding valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null, not UNRECOGNIZED, for numbers other than 0 to 3; the getters in this file
         * turn that null into UNRECOGNIZED.
         */
        public static AudioConfig.AudioEncoding forNumber(int value) {
            switch (value) {
                case 0:
                    return ENCODING_UNSPECIFIED;
                case 1:
                    return LINEAR16;
                case 2:
                    return MP3;
                case 3:
                    return AMR;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<AudioConfig.AudioEncoding>
        internalGetValueMap() {
            return internalValueMap;
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // Takes the first enum type declared in the message descriptor.
            return AudioConfig.getDescriptor().getEnumTypes().get(0);
        }

        public static AudioConfig.AudioEncoding valueOf(
                Descriptors.EnumValueDescriptor desc) {
            // Rejects a value descriptor that belongs to some other enum type.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // An index of -1 marks a value descriptor for a number the enum does not declare.
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        public final int getNumber() {
            // Throws because UNRECOGNIZED has no wire number, which also makes
            // setAudioEncoding(UNRECOGNIZED) throw.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            // Looks values up by declaration position, so the order of the constants must match
            // the order of the declared enum values.
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }
    }

    /**
     * Protobuf type {@code com.evrovan.speech.tts.v1.AudioConfig}
     */
    public static final class Builder extends GeneratedMessageV3.Builder<AudioConfig.Builder> implements AudioConfigOrBuilder {
        /**
         * Mirrors the message fields; buildPartial copies these four values into each new message.
         */
        private int audioEncoding_ = 0;
        private double speakingRate_;
        private double pitch_;
        private double volume_;

        // Construct using AudioConfig.newBuilder()
        private Builder() {
            // The guarded block in maybeForceBuilderInitialization is empty, so this call has no
            // effect on the builder's state.
            maybeForceBuilderInitialization();
        }

        // Construct using AudioConfig#newBuilderForType(BuilderParent)
        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return TTSProto.internal_static_sogou_speech_tts_v1_AudioConfig_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return TTSProto.internal_static_sogou_speech_tts_v1_AudioConfig_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(AudioConfig.class, AudioConfig.Builder.class);
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        public AudioConfig.Builder clear() {
            // The superclass clear also resets unknown fields, so a cleared builder builds a
            // message equal to the default instance.
            super.clear();
            audioEncoding_ = 0;

            speakingRate_ = 0D;

            pitch_ = 0D;

            volume_ = 0D;

            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return TTSProto.internal_static_sogou_speech_tts_v1_AudioConfig_descriptor;
        }

        public AudioConfig getDefaultInstanceForType() {
            return AudioConfig.getDefaultInstance();
        }

        public AudioConfig build() {
            // isInitialized always returns true here, so build never throws and behaves like
            // buildPartial.
            AudioConfig result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public AudioConfig buildPartial() {
            // The message takes a snapshot of the current values; later changes to this builder do
            // not affect it.
            AudioConfig result = new AudioConfig(this);
            result.audioEncoding_ = audioEncoding_;
            result.speakingRate_ = speakingRate_;
            result.pitch_ = pitch_;
            result.volume_ = volume_;
            onBuilt();
            return result;
        }

        public AudioConfig.Builder clone() {
            return super.clone();
        }

        public AudioConfig.Builder setField(
                Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public AudioConfig.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public AudioConfig.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public AudioConfig.Builder setRepeatedField(
                Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public AudioConfig.Builder addRepeatedField(
                Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        public AudioConfig.Builder mergeFrom(Message other) {
            // Another AudioConfig takes the field-by-field path below, while any other message
            // type goes through the descriptor-based merge.
            if (other instanceof AudioConfig) {
                return mergeFrom((AudioConfig) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public AudioConfig.Builder mergeFrom(AudioConfig other) {
            // Identity check: merging the default instance cannot change anything, so it returns
            // at once.
            if (other == AudioConfig.getDefaultInstance()) return this;
            // Only non-zero fields overwrite, so a merge can never reset a field to zero; e.g. a
            // builder with pitch 1.5 merged with a message whose pitch is 0 keeps 1.5.
            if (other.audioEncoding_ != 0) {
                setAudioEncodingValue(other.getAudioEncodingValue());
            }
            if (other.getSpeakingRate() != 0D) {
                setSpeakingRate(other.getSpeakingRate());
            }
            if (other.getPitch() != 0D) {
                setPitch(other.getPitch());
            }
            if (other.getVolume() != 0D) {
                setVolume(other.getVolume());
            }
            // Unknown fields are combined with those already held rather than replacing them.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        public AudioConfig.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            AudioConfig parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On malformed input the partly read message is taken from the exception and still
                // merged in the finally block, so fields read before the error remain in this
                // builder.
                parsedMessage = (AudioConfig) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * audioEncoding
         *
         * <code>.sogou.speech.tts.v1.AudioConfig.AudioEncoding audio_encoding = 1;</code>
         */
        @Override
        public int getAudioEncodingValue() {
            return audioEncoding_;
        }

        /**
         * audioEncoding
         *
         * <code>.sogou.speech.tts.v1.AudioConfig.AudioEncoding audio_encoding = 1;</code>
         */
        public AudioConfig.Builder setAudioEncodingValue(int value) {
            // Accepts any int, including numbers with no enum constant; getAudioEncoding then
            // reports UNRECOGNIZED.
            audioEncoding_ = value;
            onChanged();
            return this;
        }

        /**
         * audioEncoding
         *
         * <code>.sogou.speech.tts.v1.AudioConfig.AudioEncoding audio_encoding = 1;</code>
         */
        @Override
        public AudioConfig.AudioEncoding getAudioEncoding() {
            @SuppressWarnings("deprecation")
            AudioConfig.AudioEncoding result = AudioConfig.AudioEncoding.valueOf(audioEncoding_);
            return result == null ? AudioConfig.AudioEncoding.UNRECOGNIZED : result;
        }

        /**
         * audioEncoding
         *
         * <code>.sogou.speech.tts.v1.AudioConfig.AudioEncoding audio_encoding = 1;</code>
         */
        public AudioConfig.Builder setAudioEncoding(AudioConfig.AudioEncoding value) {
            if (value == null) {
                throw new NullPointerException();
            }

            // Only declared encodings can be stored through this setter, since UNRECOGNIZED throws
            // from getNumber.
            audioEncoding_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * audioEncoding
         *
         * <code>.sogou.speech.tts.v1.AudioConfig.AudioEncoding audio_encoding = 1;</code>
         */
        public AudioConfig.Builder clearAudioEncoding() {

            // Resetting to 0 makes the field absent again on the wire.
            audioEncoding_ = 0;
            onChanged();
            return this;
        }

        /**
         * speakingRate
         *
         * <pre>
         * 语速
         * </pre>
         *
         * <code>double speaking_rate = 2;</code>
         */
        @Override
        public double getSpeakingRate() {
            return speakingRate_;
        }

        /**
         * speakingRate
         *
         * <pre>
         * 语速
         * </pre>
         *
         * <code>double speaking_rate = 2;</code>
         */
        public AudioConfig.Builder setSpeakingRate(double value) {

            // Any double is accepted, including NaN and negative values; no range is enforced
            // here.
            speakingRate_ = value;
            onChanged();
            return this;
        }

        /**
         * speakingRate
         *
         * <pre>
         * 语速
         * </pre>
         *
         * <code>double speaking_rate = 2;</code>
         */
        public AudioConfig.Builder clearSpeakingRate() {

            speakingRate_ = 0D;
            onChanged();
            return this;
        }

        /**
         * pitch
         *
         * <pre>
         * 音调
         * </pre>
         *
         * <code>double pitch = 3;</code>
         */
        @Override
        public double getPitch() {
            return pitch_;
        }

        /**
         * pitch
         *
         * <pre>
         * 音调
         * </pre>
         *
         * <code>double pitch = 3;</code>
         */
        public AudioConfig.Builder setPitch(double value) {

            // Like setSpeakingRate, stores the value without a range check; 0 makes the field
            // absent when written.
            pitch_ = value;
            onChanged();
            return this;
        }

        /**
         * pitch
         *
         * <pre>
         * 音调
         * </pre>
         *
         * <code>double pitch = 3;</code>
         */
        public AudioConfig.Builder clearPitch() {

            pitch_ = 0D;
            onChanged();
            return this;
        }

        /**
         * volume
         *
         * <pre>
         * 音量
         * </pre>
         *
         * <code>double volume = 4;</code>
         */
        @Override
        public double getVolume() {
            return volume_;
        }

        /**
         * volume
         *
         * <pre>
         * 音量
         * </pre>
         *
         * <code>double volume = 4;</code>
         */
        public AudioConfig.Builder setVolume(double value) {

            // Stores the value without a range check; 0 or -0.0 makes the field absent when
            // written.
            volume_ = value;
            onChanged();
            return this;
        }

        /**
         * volume
         *
         * <pre>
         * 音量
         * </pre>
         *
         * <code>double volume = 4;</code>
         */
        public AudioConfig.Builder clearVolume() {

            volume_ = 0D;
            onChanged();
            return this;
        }

        public final AudioConfig.Builder setUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            // Uses the proto3 form of the superclass setter, which replaces the whole set of
            // unknown fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final AudioConfig.Builder mergeUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


    }


}
