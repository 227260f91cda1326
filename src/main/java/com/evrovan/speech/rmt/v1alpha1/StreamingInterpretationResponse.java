/*
 * Holds one streaming interpretation reply as a protobuf message whose payload is a oneof: an
 * error Status, a recognition result, a translation result, a text-to-speech result, or a bare
 * speech event enum number. The active choice is kept as a small integer in resultCase_ and the
 * payload in the untyped result_ slot, and every getter, writeTo, getSerializedSize, equals and
 * hashCode branches on that integer. Bytes enter through the static parseFrom methods, which go
 * through PARSER into the private parsing constructor. The nested Builder collects a payload,
 * directly or through lazily created nested field builders, and buildPartial copies the active
 * choice into a new immutable instance. Unrecognized wire fields are kept and written back out.
 */
package com.evrovan.speech.rmt.v1alpha1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.rpc.Status;
import com.google.rpc.StatusOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code com.evrovan.speech.rmt.v1alpha1.StreamingInterpretationResponse}
 */
public final class StreamingInterpretationResponse extends
        com.google.protobuf.GeneratedMessageV3 implements
        StreamingInterpretationResponseOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use StreamingInterpretationResponse.newBuilder() to construct.
    private StreamingInterpretationResponse(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // The parent constructor takes the builder's unknown fields; buildPartial fills
        // resultCase_ and result_ right after this returns.
        super(builder);
    }

    private StreamingInterpretationResponse() {
        // 0 marks that no oneof member is set; the default instance and every parse start from
        // this state.
        resultCase_ = 0;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Returns the set built at the end of the parsing constructor, or the one taken from the
        // builder.
        return unknownFields;
    }

    private StreamingInterpretationResponse(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Running the no-arg constructor first puts resultCase_ at 0 before any tag is read, so an
        // empty input yields a message with no payload.
        this();
        // Fields this schema doesn't name are gathered here and attached in the finally block, so
        // they survive a parse and re-serialize round trip.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input; any other tag is (field number << 3) |
                // wire type.
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 means the input is used up, which ends the loop normally.
                    case 0:
                        done = true;
                        break;
                    // 10 = (1 << 3) | 2, field 1 with the length-delimited wire type: the error
                    // Status.
                    case 10: {
                        Status.Builder subBuilder = null;
                        // When error is already the active member, the earlier Status is kept so
                        // the new occurrence can be merged into it; when another member is active
                        // it is simply replaced, so the last oneof member on the wire wins.
                        if (resultCase_ == 1) {
                            subBuilder = ((Status) result_).toBuilder();
                        }
                        result_ =
                                input.readMessage(Status.parser(), extensionRegistry);
                        // Merging the freshly read Status into a copy of the earlier one lets
                        // fields set in the later occurrence override, while fields it leaves
                        // unset keep their earlier values.
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((Status) result_);
                            result_ = subBuilder.buildPartial();
                        }
                        // The case changes only after readMessage succeeded; if the read throws,
                        // result_ and resultCase_ still describe the previous member.
                        resultCase_ = 1;
                        break;
                    }
                    // 18 = (2 << 3) | 2: field 2, the RecognitionResult, handled with the same
                    // merge-or-replace rule as the error branch.
                    case 18: {
                        RecognitionResult.Builder subBuilder = null;
                        if (resultCase_ == 2) {
                            subBuilder = ((RecognitionResult) result_).toBuilder();
                        }
                        result_ =
                                input.readMessage(RecognitionResult.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((RecognitionResult) result_);
                            result_ = subBuilder.buildPartial();
                        }
                        resultCase_ = 2;
                        break;
                    }
                    // 26 = (3 << 3) | 2: field 3, the TranslationResult.
                    case 26: {
                        TranslationResult.Builder subBuilder = null;
                        if (resultCase_ == 3) {
                            subBuilder = ((TranslationResult) result_).toBuilder();
                        }
                        result_ =
                                input.readMessage(TranslationResult.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((TranslationResult) result_);
                            result_ = subBuilder.buildPartial();
                        }
                        resultCase_ = 3;
                        break;
                    }
                    // 34 = (4 << 3) | 2: field 4, the Text2SpeechResult.
                    case 34: {
                        Text2SpeechResult.Builder subBuilder = null;
                        if (resultCase_ == 4) {
                            subBuilder = ((Text2SpeechResult) result_).toBuilder();
                        }
                        result_ =
                                input.readMessage(Text2SpeechResult.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((Text2SpeechResult) result_);
                            result_ = subBuilder.buildPartial();
                        }
                        resultCase_ = 4;
                        break;
                    }
                    // 40 = (5 << 3) | 0: field 5 as a varint. The raw number is boxed into result_
                    // without checking it against SpeechEventType, so for example 7 is stored as
                    // is and later reported as UNRECOGNIZED by getSpeechEventType while
                    // getSpeechEventTypeValue still returns 7.
                    case 40: {
                        int rawValue = input.readEnum();
                        resultCase_ = 5;
                        result_ = rawValue;
                        break;
                    }
                    // Every other tag ends up here, including a known field number arriving with
                    // an unexpected wire type, such as field 1 sent as a varint (tag 8).
                    default: {
                        // parseUnknownFieldProto3 returns false when the tag closes an enclosing
                        // group, which stops reading just as tag 0 does.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled object rides on the exception, so Builder.mergeFrom can still
            // merge whatever was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped so this constructor only ever throws
            // InvalidProtocolBufferException, again carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so even a partial message attached to an exception
            // has a usable unknown-field set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        // The message descriptor comes from the RMTProto holder class; reflection, hashCode and
        // the nested enum's descriptor are all derived from it.
        return RMTProto.internal_static_sogou_speech_rmt_v1alpha1_StreamingInterpretationResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the reflective accessors to this class and its
        // Builder on first use and returns the same table afterwards.
        return RMTProto.internal_static_sogou_speech_rmt_v1alpha1_StreamingInterpretationResponse_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        StreamingInterpretationResponse.class, StreamingInterpretationResponse.Builder.class);
    }

    /**
     * At most one of <code>result</code> will be set.
     * <p>
     * Protobuf enum {@code com.evrovan.speech.rmt.v1alpha1.StreamingInterpretationResponse.ResultCase}
     */
    public enum ResultCase
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * Each number equals the field number of the oneof member it names, so resultCase_ doubles
         * as the field number of the active payload; RESULT_NOT_SET is 0.
         */
        ERROR(1),
        RECOGNITION_RESULTS(2),
        TRANSLATION_RESULTS(3),
        TEXT2SPEECH_RESULTS(4),
        SPEECH_EVENT_TYPE(5),
        RESULT_NOT_SET(0);
        /**
         * The number stored in resultCase_ for this case.
         */
        private final int value;

        private ResultCase(int value) {
            this.value = value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ResultCase valueOf(int value) {
            // Kept for callers of the older name; it gives exactly what forNumber gives.
            return forNumber(value);
        }

        /**
         * Returns null for any number outside 0 to 5, so a caller passing arbitrary integers has
         * to handle null.
         */
        public static ResultCase forNumber(int value) {
            switch (value) {
                case 1:
                    return ERROR;
                case 2:
                    return RECOGNITION_RESULTS;
                case 3:
                    return TRANSLATION_RESULTS;
                case 4:
                    return TEXT2SPEECH_RESULTS;
                case 5:
                    return SPEECH_EVENT_TYPE;
                case 0:
                    return RESULT_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    /**
     * Protobuf enum {@code com.evrovan.speech.rmt.v1alpha1.StreamingInterpretationResponse.SpeechEventType}
     */
    public enum SpeechEventType
            implements com.google.protobuf.ProtocolMessageEnum {
        /**
         * <code>SPEECH_EVENT_UNSPECIFIED = 0;</code>
         */
        SPEECH_EVENT_UNSPECIFIED(0),
        /**
         * <code>END_OF_SINGLE_UTTERANCE = 1;</code>
         */
        END_OF_SINGLE_UTTERANCE(1),
        /**
         * UNRECOGNIZED stands for wire numbers this enum doesn't list; -1 is only a marker, and
         * getNumber refuses to return it.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>SPEECH_EVENT_UNSPECIFIED = 0;</code>
         */
        public static final int SPEECH_EVENT_UNSPECIFIED_VALUE = 0;
        /**
         * <code>END_OF_SINGLE_UTTERANCE = 1;</code>
         */
        public static final int END_OF_SINGLE_UTTERANCE_VALUE = 1;
        /**
         * The runtime's number-to-constant lookup; it delegates to forNumber, so an unknown number
         * yields null here rather than UNRECOGNIZED.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                SpeechEventType> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<SpeechEventType>() {
                    @Override
                    public SpeechEventType findValueByNumber(int number) {
                        return SpeechEventType.forNumber(number);
                    }
                };
        /**
         * values() clones its array on every call, so the array is cached once and
         * valueOf(EnumValueDescriptor) can index it without allocating.
         */
        private static final SpeechEventType[] VALUES = values();
        private final int value;

        private SpeechEventType(int value) {
            this.value = value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static SpeechEventType valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Only 0 and 1 map to constants; every other number, negatives included, gives null, and
         * it is the message and builder getters that turn null into UNRECOGNIZED.
         */
        public static SpeechEventType forNumber(int value) {
            switch (value) {
                case 0:
                    return SPEECH_EVENT_UNSPECIFIED;
                case 1:
                    return END_OF_SINGLE_UTTERANCE;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<SpeechEventType> internalGetValueMap() {
            return internalValueMap;
        }

        public static com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
            // Relies on this enum being the first enum type nested in the message descriptor;
            // ResultCase is not listed there because it describes the oneof, not a schema enum.
            return StreamingInterpretationResponse.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Rejects a value descriptor that belongs to another enum type, then uses the descriptor's
         * index into VALUES, which works because the constants are declared in the descriptor's
         * order, 0 then 1.
         */
        public static SpeechEventType valueOf(
                com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // An index of -1 marks a value descriptor created for a number the schema doesn't
            // define.
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        @Override
        public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            // Looks the descriptor value up by ordinal, that is by the constant's declaration
            // position.
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final int getNumber() {
            // Throwing here keeps an unknown value from being written as -1; setSpeechEventType
            // calls this, so passing UNRECOGNIZED to it throws IllegalArgumentException.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }
    }

    /**
     * These numbers are also the resultCase_ values 1 to 5, and hashCode mixes them in to tell
     * members apart.
     */
    public static final int ERROR_FIELD_NUMBER = 1;
    public static final int RECOGNITION_RESULTS_FIELD_NUMBER = 2;
    public static final int TRANSLATION_RESULTS_FIELD_NUMBER = 3;
    public static final int TEXT2SPEECH_RESULTS_FIELD_NUMBER = 4;
    public static final int SPEECH_EVENT_TYPE_FIELD_NUMBER = 5;
    private static final StreamingInterpretationResponse DEFAULT_INSTANCE;
    /**
     * All static parse entry points funnel into this parser; parsePartialFrom builds through the
     * parsing constructor, and the non-partial AbstractParser methods then call isInitialized,
     * which this message always passes.
     */
    private static final com.google.protobuf.Parser<StreamingInterpretationResponse>
            PARSER = new com.google.protobuf.AbstractParser<StreamingInterpretationResponse>() {
        @Override
        public StreamingInterpretationResponse parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each call constructs a new message, so the parser itself holds no per-parse state
            // and can be shared.
            return new StreamingInterpretationResponse(input, extensionRegistry);
        }
    };

    static {
        // Static initializers run in textual order, so PARSER is already set when the default
        // instance is created here with no payload.
        DEFAULT_INSTANCE = new StreamingInterpretationResponse();
    }

    /**
     * 0 for no payload, otherwise 1 to 5 naming what result_ holds; the two fields are always
     * assigned together.
     */
    private int resultCase_ = 0;
    /**
     * Holds a Status, RecognitionResult, TranslationResult, Text2SpeechResult, or a boxed Integer
     * enum number; its type is known only through resultCase_, so each read checks the case before
     * casting.
     */
    private Object result_;
    /**
     * Cache for isInitialized: -1 not computed yet, 1 true, 0 false.
     */
    private byte memoizedIsInitialized = -1;

    public static StreamingInterpretationResponse getDefaultInstance() {
        // One shared empty instance; toBuilder and Builder.mergeFrom compare against it by
        // identity, so it must stay a single object.
        return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<StreamingInterpretationResponse> parser() {
        return PARSER;
    }

    public static StreamingInterpretationResponse parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The ByteBuffer, ByteString and byte[] variants read from memory and declare only
        // InvalidProtocolBufferException.
        return PARSER.parseFrom(data);
    }

    public static StreamingInterpretationResponse parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamingInterpretationResponse parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StreamingInterpretationResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamingInterpretationResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StreamingInterpretationResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamingInterpretationResponse parseFrom(InputStream input)
            throws IOException {
        // The stream variants go through parseWithIOException, which unwraps an IOException hidden
        // inside InvalidProtocolBufferException so the caller sees the original I/O failure.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static StreamingInterpretationResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static StreamingInterpretationResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // follow each other in one stream; it returns null when the stream is already at its end.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static StreamingInterpretationResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static StreamingInterpretationResponse parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static StreamingInterpretationResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        // Starting from the default instance makes toBuilder hand back a fresh, empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(StreamingInterpretationResponse prototype) {
        // Copies the prototype's active member and unknown fields into the new builder through the
        // typed merge.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped for it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        // Used when this message is edited inside an enclosing builder; the parent then learns of
        // edits through onChanged.
        return new Builder(parent);
    }

    /**
     * @return Whether the error field is set.
     */
    @Override
    public boolean hasError() {
        // True only while error is the active member; setting any other member turns it false.
        return resultCase_ == 1;
    }

    /**
     * @return The error.
     */
    @Override
    public Status getError() {
        // When another member or none is active, this returns the Status default instance instead
        // of null, so hasError or getResultCase is needed to tell an absent error from an empty
        // one.
        if (resultCase_ == 1) {
            return (Status) result_;
        }
        return Status.getDefaultInstance();
    }

    @Override
    public StatusOrBuilder getErrorOrBuilder() {
        // On an immutable message the read-only view is just the stored Status itself.
        if (resultCase_ == 1) {
            return (Status) result_;
        }
        return Status.getDefaultInstance();
    }

    /**
     * @return Whether the recognitionResults field is set.
     */
    @Override
    public boolean hasRecognitionResults() {
        // Checks the oneof case only, not whether the recognition payload has any content.
        return resultCase_ == 2;
    }

    /**
     * @return The recognitionResults.
     */
    @Override
    public RecognitionResult getRecognitionResults() {
        // As with getError, an unset member or a different active member yields the
        // RecognitionResult default instance.
        if (resultCase_ == 2) {
            return (RecognitionResult) result_;
        }
        return RecognitionResult.getDefaultInstance();
    }

    @Override
    public RecognitionResultOrBuilder getRecognitionResultsOrBuilder() {
        if (resultCase_ == 2) {
            return (RecognitionResult) result_;
        }
        return RecognitionResult.getDefaultInstance();
    }

    /**
     * @return Whether the translationResults field is set.
     */
    @Override
    public boolean hasTranslationResults() {
        return resultCase_ == 3;
    }

    /**
     * @return The translationResults.
     */
    @Override
    public TranslationResult getTranslationResults() {
        // Falls back to the TranslationResult default instance whenever member 3 is not active.
        if (resultCase_ == 3) {
            return (TranslationResult) result_;
        }
        return TranslationResult.getDefaultInstance();
    }

    @Override
    public TranslationResultOrBuilder getTranslationResultsOrBuilder() {
        if (resultCase_ == 3) {
            return (TranslationResult) result_;
        }
        return TranslationResult.getDefaultInstance();
    }

    /**
     * @return Whether the text2speechResults field is set.
     */
    @Override
    public boolean hasText2SpeechResults() {
        return resultCase_ == 4;
    }

    /**
     * @return The text2speechResults.
     */
    @Override
    public Text2SpeechResult getText2SpeechResults() {
        // Falls back to the Text2SpeechResult default instance whenever member 4 is not active.
        if (resultCase_ == 4) {
            return (Text2SpeechResult) result_;
        }
        return Text2SpeechResult.getDefaultInstance();
    }

    @Override
    public Text2SpeechResultOrBuilder getText2SpeechResultsOrBuilder() {
        if (resultCase_ == 4) {
            return (Text2SpeechResult) result_;
        }
        return Text2SpeechResult.getDefaultInstance();
    }

    /**
     * @return The enum numeric value on the wire for speechEventType.
     */
    @Override
    public int getSpeechEventTypeValue() {
        // Returns the raw stored number, even one the enum doesn't list; 0 comes back both when
        // the member is unset and when SPEECH_EVENT_UNSPECIFIED was set, and only getResultCase
        // tells these apart.
        if (resultCase_ == 5) {
            return (Integer) result_;
        }
        return 0;
    }

    /**
     * @return The speechEventType.
     */
    @Override
    public SpeechEventType getSpeechEventType() {
        // A stored 1 gives END_OF_SINGLE_UTTERANCE, while a stored 7 makes valueOf return null and
        // the getter answers UNRECOGNIZED; with another member active the answer is
        // SPEECH_EVENT_UNSPECIFIED.
        if (resultCase_ == 5) {
            @SuppressWarnings("deprecation")
            SpeechEventType result = SpeechEventType.valueOf((Integer) result_);
            return result == null ? SpeechEventType.UNRECOGNIZED : result;
        }
        return SpeechEventType.SPEECH_EVENT_UNSPECIFIED;
    }

    @Override
    public ResultCase
    getResultCase() {
        // Each assignment to resultCase_ in this class uses 0 to 5, so forNumber finds a matching
        // constant.
        return ResultCase.forNumber(
                resultCase_);
    }

    @Override
    public StreamingInterpretationResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final boolean isInitialized() {
        // The method inspects nothing about the payload, so the first call caches 1 and later
        // calls return true straight from the cache.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // resultCase_ holds one value, so at most one of these branches writes, and an unset oneof
        // writes no field at all.
        if (resultCase_ == 1) {
            output.writeMessage(1, (Status) result_);
        }
        if (resultCase_ == 2) {
            output.writeMessage(2, (RecognitionResult) result_);
        }
        if (resultCase_ == 3) {
            output.writeMessage(3, (TranslationResult) result_);
        }
        if (resultCase_ == 4) {
            output.writeMessage(4, (Text2SpeechResult) result_);
        }
        if (resultCase_ == 5) {
            // The enum goes out as its raw number, so an unknown value read earlier is written
            // back unchanged.
            output.writeEnum(5, ((Integer) result_));
        }
        // Unknown fields are appended after the known ones, preserving anything the schema didn't
        // recognize.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // A stored -1 means the size hasn't been computed; the message is immutable, so a computed
        // size stays valid and is reused by later calls.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (resultCase_ == 1) {
            size += CodedOutputStream
                    .computeMessageSize(1, (Status) result_);
        }
        if (resultCase_ == 2) {
            size += CodedOutputStream
                    .computeMessageSize(2, (RecognitionResult) result_);
        }
        if (resultCase_ == 3) {
            size += CodedOutputStream
                    .computeMessageSize(3, (TranslationResult) result_);
        }
        if (resultCase_ == 4) {
            size += CodedOutputStream
                    .computeMessageSize(4, (Text2SpeechResult) result_);
        }
        // For END_OF_SINGLE_UTTERANCE (1) this adds 2 bytes: one for tag 40 and one for the varint
        // 1.
        if (resultCase_ == 5) {
            size += CodedOutputStream
                    .computeEnumSize(5, ((Integer) result_));
        }
        // The cached size includes the unknown fields, matching what writeTo emits.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StreamingInterpretationResponse)) {
            // Objects that aren't this message type are handed to the parent's comparison.
            return super.equals(obj);
        }
        StreamingInterpretationResponse other = (StreamingInterpretationResponse) obj;

        // Different active members make two messages unequal before any payload is compared, so an
        // unset message never equals one holding an empty Status.
        if (!getResultCase().equals(other.getResultCase())) return false;
        switch (resultCase_) {
            case 1:
                if (!getError()
                        .equals(other.getError())) return false;
                break;
            case 2:
                if (!getRecognitionResults()
                        .equals(other.getRecognitionResults())) return false;
                break;
            case 3:
                if (!getTranslationResults()
                        .equals(other.getTranslationResults())) return false;
                break;
            case 4:
                if (!getText2SpeechResults()
                        .equals(other.getText2SpeechResults())) return false;
                break;
            case 5:
                // Compared by raw number, so two different unknown numbers are unequal even though
                // both read as UNRECOGNIZED.
                if (getSpeechEventTypeValue()
                        != other.getSpeechEventTypeValue()) return false;
                break;
            case 0:
            default:
        }
        // Unknown fields take part in equality, so matching known content with different
        // unrecognized fields still compares unequal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 in memoizedHashCode means no hash has been stored yet.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts at 41 and folds in the descriptor; then for the active member h becomes 37·h +
        // field number and then 53·h + payload hash, and finally 29·h + unknown-field hash. Mixing
        // in the field number keeps an empty Status and an empty RecognitionResult from hashing
        // alike.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        switch (resultCase_) {
            case 1:
                hash = (37 * hash) + ERROR_FIELD_NUMBER;
                hash = (53 * hash) + getError().hashCode();
                break;
            case 2:
                hash = (37 * hash) + RECOGNITION_RESULTS_FIELD_NUMBER;
                hash = (53 * hash) + getRecognitionResults().hashCode();
                break;
            case 3:
                hash = (37 * hash) + TRANSLATION_RESULTS_FIELD_NUMBER;
                hash = (53 * hash) + getTranslationResults().hashCode();
                break;
            case 4:
                hash = (37 * hash) + TEXT2SPEECH_RESULTS_FIELD_NUMBER;
                hash = (53 * hash) + getText2SpeechResults().hashCode();
                break;
            case 5:
                hash = (37 * hash) + SPEECH_EVENT_TYPE_FIELD_NUMBER;
                // For member 5 with value 1 and h the running hash, this gives 53·(37·h + 5) + 1,
                // based on the same raw number equals compares.
                hash = (53 * hash) + getSpeechEventTypeValue();
                break;
            case 0:
            default:
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public com.google.protobuf.Parser<StreamingInterpretationResponse> getParserForType() {
        // Instances report the shared PARSER, the same one used by the static parse methods.
        return PARSER;
    }

    /**
     * Protobuf type {@code com.evrovan.speech.rmt.v1alpha1.StreamingInterpretationResponse}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
            StreamingInterpretationResponseOrBuilder {
        /**
         * Same meaning as in the message; for message members, result_ holds the payload only
         * until a nested field builder is created for that member, after which the field builder
         * owns it and result_ is null.
         */
        private int resultCase_ = 0;
        private Object result_;
        /**
         * Created lazily by the matching get...FieldBuilder method; while non-null, the getters,
         * setters, merge methods and buildPartial go through it instead of result_.
         */
        private SingleFieldBuilderV3<
                Status, Status.Builder, StatusOrBuilder> errorBuilder_;
        private SingleFieldBuilderV3<
                RecognitionResult, RecognitionResult.Builder, RecognitionResultOrBuilder> recognitionResultsBuilder_;
        private SingleFieldBuilderV3<
                TranslationResult, TranslationResult.Builder, TranslationResultOrBuilder> translationResultsBuilder_;
        private SingleFieldBuilderV3<
                Text2SpeechResult, Text2SpeechResult.Builder, Text2SpeechResultOrBuilder> text2SpeechResultsBuilder_;

        // Construct using com.evrovan.speech.rmt.v1alpha1.StreamingInterpretationResponse.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            // The parent builder is notified when this nested builder changes.
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            // Same descriptor the message class reports, available without an instance.
            return RMTProto.internal_static_sogou_speech_rmt_v1alpha1_StreamingInterpretationResponse_descriptor;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return RMTProto.internal_static_sogou_speech_rmt_v1alpha1_StreamingInterpretationResponse_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            // Binds the reflective accessors to the message class and this Builder, so
            // descriptor-based setField calls reach the typed methods here.
            return RMTProto.internal_static_sogou_speech_rmt_v1alpha1_StreamingInterpretationResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            StreamingInterpretationResponse.class, Builder.class);
        }

        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // super.clear resets the unknown fields; here only the oneof slot is emptied, while
            // any nested field builders stay allocated.
            super.clear();
            resultCase_ = 0;
            result_ = null;
            return this;
        }

        @Override
        public StreamingInterpretationResponse getDefaultInstanceForType() {
            return getDefaultInstance();
        }

        @Override
        public StreamingInterpretationResponse build() {
            // isInitialized is always true for this message, so build never throws here and
            // behaves like buildPartial.
            StreamingInterpretationResponse result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public StreamingInterpretationResponse buildPartial() {
            // The private constructor takes this builder's unknown fields; after it, only the
            // active member is copied.
            StreamingInterpretationResponse result = new StreamingInterpretationResponse(this);
            if (resultCase_ == 1) {
                // Without a field builder the stored message is already immutable and is shared;
                // with one, build() snapshots the nested builder's current state.
                if (errorBuilder_ == null) {
                    result.result_ = result_;
                } else {
                    result.result_ = errorBuilder_.build();
                }
            }
            if (resultCase_ == 2) {
                if (recognitionResultsBuilder_ == null) {
                    result.result_ = result_;
                } else {
                    result.result_ = recognitionResultsBuilder_.build();
                }
            }
            if (resultCase_ == 3) {
                if (translationResultsBuilder_ == null) {
                    result.result_ = result_;
                } else {
                    result.result_ = translationResultsBuilder_.build();
                }
            }
            if (resultCase_ == 4) {
                if (text2SpeechResultsBuilder_ == null) {
                    result.result_ = result_;
                } else {
                    result.result_ = text2SpeechResultsBuilder_.build();
                }
            }
            // A boxed Integer is immutable, so the enum number is shared directly.
            if (resultCase_ == 5) {
                result.result_ = result_;
            }
            // The case is copied after the payload so the new message always pairs the two
            // consistently.
            result.resultCase_ = resultCase_;
            // onBuilt records that this builder's state has been handed out, which decides whether
            // a later edit notifies a parent builder.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // The copy is made by the parent's clone and carries this builder's oneof state and
            // unknown fields.
            return super.clone();
        }

        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            // The reflective setters only narrow the return type to Builder so calls can be
            // chained.
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            // Messages of this type take the typed merge; other Message types go through the
            // parent's reflective merge, which matches fields by descriptor.
            if (other instanceof StreamingInterpretationResponse) {
                return mergeFrom((StreamingInterpretationResponse) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(StreamingInterpretationResponse other) {
            // Identity check against the shared default instance skips work, since it carries
            // nothing to merge.
            if (other == getDefaultInstance()) return this;
            // Message members merge into a payload of the same kind or replace a different one,
            // and the enum simply overwrites; RESULT_NOT_SET leaves this builder's current payload
            // in place rather than clearing it.
            switch (other.getResultCase()) {
                case ERROR: {
                    mergeError(other.getError());
                    break;
                }
                case RECOGNITION_RESULTS: {
                    mergeRecognitionResults(other.getRecognitionResults());
                    break;
                }
                case TRANSLATION_RESULTS: {
                    mergeTranslationResults(other.getTranslationResults());
                    break;
                }
                case TEXT2SPEECH_RESULTS: {
                    mergeText2SpeechResults(other.getText2SpeechResults());
                    break;
                }
                case SPEECH_EVENT_TYPE: {
                    setSpeechEventTypeValue(other.getSpeechEventTypeValue());
                    break;
                }
                case RESULT_NOT_SET: {
                    break;
                }
            }
            // Unknown fields are combined rather than replaced, and onChanged then notifies any
            // parent builder.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // The builder checks no required content, matching the message's isInitialized.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Parses one whole message first and then merges it; on failure the finally block
            // still merges the partial message before the exception leaves this method.
            StreamingInterpretationResponse parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (StreamingInterpretationResponse) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying I/O error when there is one, otherwise
                // the parse error itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public ResultCase
        getResultCase() {
            // Reflects the builder's own resultCase_, which can differ from any message it has
            // already built.
            return ResultCase.forNumber(
                    resultCase_);
        }

        public Builder clearResult() {
            // Drops whatever payload is active, whichever member it is, but leaves nested field
            // builders allocated.
            resultCase_ = 0;
            result_ = null;
            onChanged();
            return this;
        }

        /**
         * @return Whether the error field is set.
         */
        @Override
        public boolean hasError() {
            // Only the case is checked; an error set to an empty Status still reports true.
            return resultCase_ == 1;
        }

        /**
         * @return The error.
         */
        @Override
        public Status getError() {
            // Reads from the nested field builder once one exists, otherwise from result_; either
            // way another active member yields the Status default instance.
            if (errorBuilder_ == null) {
                if (resultCase_ == 1) {
                    return (Status) result_;
                }
                return Status.getDefaultInstance();
            } else {
                if (resultCase_ == 1) {
                    return errorBuilder_.getMessage();
                }
                return Status.getDefaultInstance();
            }
        }

        /**
         * Replaces the payload and switches the oneof to error, discarding any other member; null
         * is rejected here only on the path without a field builder, and with one the check is
         * left to setMessage.
         */
        public Builder setError(Status value) {
            if (errorBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result_ = value;
                onChanged();
            } else {
                errorBuilder_.setMessage(value);
            }
            resultCase_ = 1;
            return this;
        }

        /**
         * builderForValue is built immediately, so later edits to that builder don't reach this
         * one.
         */
        public Builder setError(
                Status.Builder builderForValue) {
            if (errorBuilder_ == null) {
                result_ = builderForValue.build();
                onChanged();
            } else {
                errorBuilder_.setMessage(builderForValue.build());
            }
            resultCase_ = 1;
            return this;
        }

        @SuppressWarnings("Duplicates")
        public Builder mergeError(Status value) {
            if (errorBuilder_ == null) {
                if (resultCase_ == 1 &&
                        result_ != Status.getDefaultInstance()) {
                    result_ = Status.newBuilder((Status) result_)
                            .mergeFrom(value).buildPartial();
                } else {
                    result_ = value;
                }
                onChanged();
            } else {
                // With a nested builder, merging applies only while error is active; otherwise its
                // content is replaced outright so nothing from an earlier error leaks in.
                if (resultCase_ == 1) {
                    errorBuilder_.mergeFrom(value);
                } else {
                    errorBuilder_.setMessage(value);
                }
            }
            resultCase_ = 1;
            return this;
        }

        /**
         * Leaves the oneof alone when another member is active, so calling it can't wipe a
         * recognition, translation, text-to-speech or enum payload.
         */
        public Builder clearError() {
            if (errorBuilder_ == null) {
                if (resultCase_ == 1) {
                    resultCase_ = 0;
                    result_ = null;
                    onChanged();
                }
            } else {
                if (resultCase_ == 1) {
                    resultCase_ = 0;
                    result_ = null;
                }
                // The nested builder's content is reset here regardless of which member is
                // currently active.
                errorBuilder_.clear();
            }
            return this;
        }

        public Status.Builder getErrorBuilder() {
            // Returns a mutable nested builder and makes error the active member, replacing any
            // other payload with an empty Status; edits to the returned builder appear in this
            // builder's next build.
            return getErrorFieldBuilder().getBuilder();
        }

        @Override
        public StatusOrBuilder getErrorOrBuilder() {
            // With a nested builder present, its live read-only view is returned without building
            // a message.
            if ((resultCase_ == 1) && (errorBuilder_ != null)) {
                return errorBuilder_.getMessageOrBuilder();
            } else {
                if (resultCase_ == 1) {
                    return (Status) result_;
                }
                return Status.getDefaultInstance();
            }
        }

        private SingleFieldBuilderV3<
                Status, Status.Builder, StatusOrBuilder>
        getErrorFieldBuilder() {
            // On first use the payload moves into a SingleFieldBuilderV3: the current Status if
            // error is active, otherwise the default instance; getParentForChildren lets nested
            // edits call back into this builder.
            if (errorBuilder_ == null) {
                if (!(resultCase_ == 1)) {
                    result_ = Status.getDefaultInstance();
                }
                errorBuilder_ = new SingleFieldBuilderV3<>(
                        (Status) result_,
                        this.getParentForChildren(),
                        isClean());
                // result_ is emptied because the nested builder is now the only owner; from here
                // on reads go through errorBuilder_.
                result_ = null;
            }
            // Set on every call, even when the nested builder already existed, so requesting it
            // always activates error.
            resultCase_ = 1;
            onChanged();
            return errorBuilder_;
        }

        /**
         * @return Whether the recognitionResults field is set.
         */
        @Override
        public boolean hasRecognitionResults() {
            // True only while member 2 is active, regardless of the payload's content.
            return resultCase_ == 2;
        }

        /**
         * @return The recognitionResults.
         */
        @Override
        public RecognitionResult getRecognitionResults() {
            // Reads through recognitionResultsBuilder_ once it exists, otherwise from result_; the
            // default instance answers when member 2 isn't active.
            if (recognitionResultsBuilder_ == null) {
                if (resultCase_ == 2) {
                    return (RecognitionResult) result_;
                }
                return RecognitionResult.getDefaultInstance();
            } else {
                if (resultCase_ == 2) {
                    return recognitionResultsBuilder_.getMessage();
                }
                return RecognitionResult.getDefaultInstance();
            }
        }

        /**
         * Switches the oneof to member 2, dropping any error, translation, text-to-speech or enum
         * payload.
         */
        public Builder setRecognitionResults(RecognitionResult value) {
            if (recognitionResultsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result_ = value;
                onChanged();
            } else {
                recognitionResultsBuilder_.setMessage(value);
            }
            resultCase_ = 2;
            return this;
        }

        /**
         * The passed builder is built now; its later changes aren't seen here.
         */
        public Builder setRecognitionResults(
                RecognitionResult.Builder builderForValue) {
            if (recognitionResultsBuilder_ == null) {
                result_ = builderForValue.build();
                onChanged();
            } else {
                recognitionResultsBuilder_.setMessage(builderForValue.build());
            }
            resultCase_ = 2;
            return this;
        }

        @SuppressWarnings("Duplicates")
        public Builder mergeRecognitionResults(RecognitionResult value) {
            if (recognitionResultsBuilder_ == null) {
                if (resultCase_ == 2 &&
                        result_ != RecognitionResult.getDefaultInstance()) {
                    result_ = RecognitionResult.newBuilder((RecognitionResult) result_)
                            .mergeFrom(value).buildPartial();
                } else {
                    result_ = value;
                }
                onChanged();
            } else {
                if (resultCase_ == 2) {
                    recognitionResultsBuilder_.mergeFrom(value);
                } else {
                    recognitionResultsBuilder_.setMessage(value);
                }
            }
            resultCase_ = 2;
            return this;
        }

        /**
         * Resets the oneof only when member 2 is active; the nested builder, if any, is cleared
         * either way.
         */
        public Builder clearRecognitionResults() {
            if (recognitionResultsBuilder_ == null) {
                if (resultCase_ == 2) {
                    resultCase_ = 0;
                    result_ = null;
                    onChanged();
                }
            } else {
                if (resultCase_ == 2) {
                    resultCase_ = 0;
                    result_ = null;
                }
                recognitionResultsBuilder_.clear();
            }
            return this;
        }

        /**
         * Activates member 2, seeding an empty RecognitionResult if another member was active, and
         * returns a builder whose edits feed this one.
         */
        public RecognitionResult.Builder getRecognitionResultsBuilder() {
            return getRecognitionResultsFieldBuilder().getBuilder();
        }

        @Override
        public RecognitionResultOrBuilder getRecognitionResultsOrBuilder() {
            // Prefers the nested builder's live view; the stored message or the default instance
            // answers otherwise.
            if ((resultCase_ == 2) && (recognitionResultsBuilder_ != null)) {
                return recognitionResultsBuilder_.getMessageOrBuilder();
            } else {
                if (resultCase_ == 2) {
                    return (RecognitionResult) result_;
                }
                return RecognitionResult.getDefaultInstance();
            }
        }

        private SingleFieldBuilderV3<
                RecognitionResult, RecognitionResult.Builder, RecognitionResultOrBuilder>
        getRecognitionResultsFieldBuilder() {
            // Same lazy handoff as for error: the current payload or the default instance seeds
            // the nested builder, and result_ is emptied.
            if (recognitionResultsBuilder_ == null) {
                if (!(resultCase_ == 2)) {
                    result_ = RecognitionResult.getDefaultInstance();
                }
                recognitionResultsBuilder_ = new SingleFieldBuilderV3<>(
                        (RecognitionResult) result_,
                        this.getParentForChildren(),
                        isClean());
                result_ = null;
            }
            // Requesting the nested builder always makes member 2 active.
            resultCase_ = 2;
            onChanged();
            return recognitionResultsBuilder_;
        }

        /**
         * @return Whether the translationResults field is set.
         */
        @Override
        public boolean hasTranslationResults() {
            // True only while member 3 is active.
            return resultCase_ == 3;
        }

        /**
         * @return The translationResults.
         */
        @Override
        public TranslationResult getTranslationResults() {
            // The nested builder, when present, supplies the current value; otherwise result_
            // does, with the default instance for any other member.
            if (translationResultsBuilder_ == null) {
                if (resultCase_ == 3) {
                    return (TranslationResult) result_;
                }
                return TranslationResult.getDefaultInstance();
            } else {
                if (resultCase_ == 3) {
                    return translationResultsBuilder_.getMessage();
                }
                return TranslationResult.getDefaultInstance();
            }
        }

        /**
         * Switches the oneof to member 3 and discards whatever member was active before.
         */
        public Builder setTranslationResults(TranslationResult value) {
            if (translationResultsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result_ = value;
                onChanged();
            } else {
                translationResultsBuilder_.setMessage(value);
            }
            resultCase_ = 3;
            return this;
        }

        /**
         * Snapshots builderForValue at call time.
         */
        public Builder setTranslationResults(
                TranslationResult.Builder builderForValue) {
            if (translationResultsBuilder_ == null) {
                result_ = builderForValue.build();
                onChanged();
            } else {
                translationResultsBuilder_.setMessage(builderForValue.build());
            }
            resultCase_ = 3;
            return this;
        }

        @SuppressWarnings("Duplicates")
        public Builder mergeTranslationResults(TranslationResult value) {
            if (translationResultsBuilder_ == null) {
                if (resultCase_ == 3 &&
                        result_ != TranslationResult.getDefaultInstance()) {
                    result_ = TranslationResult.newBuilder((TranslationResult) result_)
                            .mergeFrom(value).buildPartial();
                } else {
                    result_ = value;
                }
                onChanged();
            } else {
                if (resultCase_ == 3) {
                    translationResultsBuilder_.mergeFrom(value);
                } else {
                    translationResultsBuilder_.setMessage(value);
                }
            }
            resultCase_ = 3;
            return this;
        }

        /**
         * A translation clear has no effect on the oneof while another member is active.
         */
        public Builder clearTranslationResults() {
            if (translationResultsBuilder_ == null) {
                if (resultCase_ == 3) {
                    resultCase_ = 0;
                    result_ = null;
                    onChanged();
                }
            } else {
                if (resultCase_ == 3) {
                    resultCase_ = 0;
                    result_ = null;
                }
                translationResultsBuilder_.clear();
            }
            return this;
        }

        /**
         * Calling this switches the oneof to member 3 even if it was holding something else.
         */
        public TranslationResult.Builder getTranslationResultsBuilder() {
            return getTranslationResultsFieldBuilder().getBuilder();
        }

        @Override
        public TranslationResultOrBuilder getTranslationResultsOrBuilder() {
            // Returns the live view of the nested builder while member 3 is active.
            if ((resultCase_ == 3) && (translationResultsBuilder_ != null)) {
                return translationResultsBuilder_.getMessageOrBuilder();
            } else {
                if (resultCase_ == 3) {
                    return (TranslationResult) result_;
                }
                return TranslationResult.getDefaultInstance();
            }
        }

        private SingleFieldBuilderV3<
                TranslationResult, TranslationResult.Builder, TranslationResultOrBuilder>
        getTranslationResultsFieldBuilder() {
            // Moves the current translation payload, or an empty one, into a new nested builder on
            // first call and then drops result_.
            if (translationResultsBuilder_ == null) {
                if (!(resultCase_ == 3)) {
                    result_ = TranslationResult.getDefaultInstance();
                }
                translationResultsBuilder_ = new SingleFieldBuilderV3<>(
                        (TranslationResult) result_,
                        this.getParentForChildren(),
                        isClean());
                result_ = null;
            }
            // Asking for the nested builder always activates member 3 and notifies any parent.
            resultCase_ = 3;
            onChanged();
            return translationResultsBuilder_;
        }

        /**
         * @return Whether the text2speechResults field is set.
         */
        @Override
        public boolean hasText2SpeechResults() {
            // True only while member 4 is active.
            return resultCase_ == 4;
        }

        /**
         * @return The text2speechResults.
         */
        @Override
        public Text2SpeechResult getText2SpeechResults() {
            // Member 4 is read from its nested builder when one exists; any other active member
            // yields the default instance.
            if (text2SpeechResultsBuilder_ == null) {
                if (resultCase_ == 4) {
                    return (Text2SpeechResult) result_;
                }
                return Text2SpeechResult.getDefaultInstance();
            } else {
                if (resultCase_ == 4) {
                    return text2SpeechResultsBuilder_.getMessage();
                }
                return Text2SpeechResult.getDefaultInstance();
            }
        }

        /**
         * Setting member 4 replaces whatever member the oneof held before.
         */
        public Builder setText2SpeechResults(Text2SpeechResult value) {
            if (text2SpeechResultsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result_ = value;
                onChanged();
            } else {
                text2SpeechResultsBuilder_.setMessage(value);
            }
            resultCase_ = 4;
            return this;
        }

        /**
         * Builds builderForValue now, so it can keep being edited without affecting this builder.
         */
        public Builder setText2SpeechResults(
                Text2SpeechResult.Builder builderForValue) {
            if (text2SpeechResultsBuilder_ == null) {
                result_ = builderForValue.build();
                onChanged();
            } else {
                text2SpeechResultsBuilder_.setMessage(builderForValue.build());
            }
            resultCase_ = 4;
            return this;
        }

        @SuppressWarnings("Duplicates")
        public Builder mergeText2SpeechResults(Text2SpeechResult value) {
            if (text2SpeechResultsBuilder_ == null) {
                if (resultCase_ == 4 &&
                        result_ != Text2SpeechResult.getDefaultInstance()) {
                    result_ = Text2SpeechResult.newBuilder((Text2SpeechResult) result_)
                            .mergeFrom(value).buildPartial();
                } else {
                    result_ = value;
                }
                onChanged();
            } else {
                if (resultCase_ == 4) {
                    text2SpeechResultsBuilder_.mergeFrom(value);
                } else {
                    text2SpeechResultsBuilder_.setMessage(value);
                }
            }
            resultCase_ = 4;
            return this;
        }

        /**
         * Member 4 is reset only if it is the active one; the nested builder's content is cleared
         * regardless.
         */
        public Builder clearText2SpeechResults() {
            if (text2SpeechResultsBuilder_ == null) {
                if (resultCase_ == 4) {
                    resultCase_ = 0;
                    result_ = null;
                    onChanged();
                }
            } else {
                if (resultCase_ == 4) {
                    resultCase_ = 0;
                    result_ = null;
                }
                text2SpeechResultsBuilder_.clear();
            }
            return this;
        }

        /**
         * Switches the oneof to member 4, starting from an empty Text2SpeechResult if another
         * member was active.
         */
        public Text2SpeechResult.Builder getText2SpeechResultsBuilder() {
            return getText2SpeechResultsFieldBuilder().getBuilder();
        }

        @Override
        public Text2SpeechResultOrBuilder getText2SpeechResultsOrBuilder() {
            // Uses the nested builder's live view when member 4 is active and a nested builder
            // exists.
            if ((resultCase_ == 4) && (text2SpeechResultsBuilder_ != null)) {
                return text2SpeechResultsBuilder_.getMessageOrBuilder();
            } else {
                if (resultCase_ == 4) {
                    return (Text2SpeechResult) result_;
                }
                return Text2SpeechResult.getDefaultInstance();
            }
        }

        private SingleFieldBuilderV3<
                Text2SpeechResult, Text2SpeechResult.Builder, Text2SpeechResultOrBuilder>
        getText2SpeechResultsFieldBuilder() {
            // On first call the nested builder takes over the payload, or an empty one, and
            // result_ is set to null.
            if (text2SpeechResultsBuilder_ == null) {
                if (!(resultCase_ == 4)) {
                    result_ = Text2SpeechResult.getDefaultInstance();
                }
                text2SpeechResultsBuilder_ = new SingleFieldBuilderV3<>(
                        (Text2SpeechResult) result_,
                        this.getParentForChildren(),
                        isClean());
                result_ = null;
            }
            // Every call activates member 4, even when the nested builder already existed.
            resultCase_ = 4;
            onChanged();
            return text2SpeechResultsBuilder_;
        }

        /**
         * @return The enum numeric value on the wire for speechEventType.
         */
        @Override
        public int getSpeechEventTypeValue() {
            // Returns the stored raw number while member 5 is active, and 0 otherwise.
            if (resultCase_ == 5) {
                return ((Integer) result_);
            }
            return 0;
        }

        /**
         * @param value The enum numeric value on the wire for speechEventType to set.
         * @return This builder for chaining.
         */
        public Builder setSpeechEventTypeValue(int value) {
            // Accepts any int, including numbers outside the enum, which are then written to the
            // wire and read back as UNRECOGNIZED; the enum needs no nested builder because it is
            // stored as a boxed Integer.
            resultCase_ = 5;
            result_ = value;
            onChanged();
            return this;
        }

        /**
         * @return The speechEventType.
         */
        @Override
        public SpeechEventType getSpeechEventType() {
            // Maps an unlisted stored number to UNRECOGNIZED instead of returning null.
            if (resultCase_ == 5) {
                @SuppressWarnings("deprecation")
                SpeechEventType result = SpeechEventType.valueOf((Integer) result_);
                return result == null ? SpeechEventType.UNRECOGNIZED : result;
            }
            return SpeechEventType.SPEECH_EVENT_UNSPECIFIED;
        }

        /**
         * @param value The speechEventType to set.
         * @return This builder for chaining.
         */
        public Builder setSpeechEventType(SpeechEventType value) {
            // getNumber throws IllegalArgumentException for UNRECOGNIZED, so that value can't be
            // stored here; setSpeechEventTypeValue takes raw numbers.
            if (value == null) {
                throw new NullPointerException();
            }
            resultCase_ = 5;
            result_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * @return This builder for chaining.
         */
        public Builder clearSpeechEventType() {
            // Does nothing unless member 5 is active, so other payloads survive the call.
            if (resultCase_ == 5) {
                resultCase_ = 0;
                result_ = null;
                onChanged();
            }
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces this builder's unknown fields using the proto3 variant of the parent's
            // setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @SuppressWarnings("Duplicates")
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Combines the given unknown fields with those already held rather than replacing
            // them.
            return super.mergeUnknownFields(unknownFields);
        }
    }

}
