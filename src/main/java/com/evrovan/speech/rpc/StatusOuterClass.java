/*
 * Defines two lite protocol-buffer messages: RespID holds one string identifier, and Status holds
 * an int32 code, a string error message and a repeated list of google.protobuf.Any details.
 * Callers change a message only through its nested Builder, which calls copyOnWrite and then
 * forwards each change to the message's private setters. Serializing, merging, freezing and parser
 * creation are routed by the GeneratedMessageLite runtime through each message's dynamicMethod,
 * switched on an operation code. Every static parseFrom and newBuilder starts from one frozen
 * default instance per message, and the parser is built once and cached in a volatile static
 * field.
 */
package com.evrovan.speech.rpc;

import com.google.protobuf.Any;
import com.google.protobuf.AnyOrBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only a namespace for the two message types and their read-only interfaces; the private
 * constructor below keeps it from being instantiated.
 */
public final class StatusOuterClass {
  private StatusOuterClass() {
  }
  /**
   * Has an empty body, since neither message declares extensions, so calling it leaves the
   * registry unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Read-only view shared by RespID and RespID.Builder, so code that only reads resp_id can accept
   * either one.
   */
  public interface RespIDOrBuilder extends
      // @@protoc_insertion_point(interface_extends:RespID)
      MessageLiteOrBuilder {

    /**
     * <code>string resp_id = 1;</code>
     * @return The respId.
     */
    String getRespId();
    /**
     * <code>string resp_id = 1;</code>
     * @return The bytes for respId.
     */
    ByteString
        getRespIdBytes();
  }
  /**
   * Protobuf type {@code RespID}
   */
  public  static final class RespID extends
      GeneratedMessageLite<
          RespID, RespID.Builder> implements
      // @@protoc_insertion_point(message_implements:RespID)
      RespIDOrBuilder {
    private RespID() {
      // Starts as the empty string, so respId_ is never null and later code can call isEmpty on it
      // without a check.
      respId_ = "";
    }
    public static final int RESP_ID_FIELD_NUMBER = 1;
    /**
     * Holds the decoded text of field 1; the empty string stands for "not set" and is left off the
     * wire by writeTo.
     */
    private String respId_;
    /**
     * <code>string resp_id = 1;</code>
     * @return The respId.
     */
    @Override
    public String getRespId() {
      return respId_;
    }
    /**
     * <code>string resp_id = 1;</code>
     * @return The bytes for respId.
     */
    @Override
    public ByteString
        getRespIdBytes() {
      // Re-encodes the string to UTF-8 on every call, so the returned ByteString is a new value
      // each time and nothing is cached.
      return ByteString.copyFromUtf8(respId_);
    }
    /**
     * <code>string resp_id = 1;</code>
     * @param value The respId to set.
     */
    private void setRespId(
        String value) {
      // Rejects null so the field keeps its never-null rule; to unset the value, use clearRespId
      // instead.
      if (value == null) { throw new NullPointerException(); }

      respId_ = value;
    }
    /**
     * <code>string resp_id = 1;</code>
     */
    private void clearRespId() {

      // Resets to the default instance's value, which its constructor sets to the empty string.
      respId_ = getDefaultInstance().getRespId();
    }
    /**
     * <code>string resp_id = 1;</code>
     * @param value The bytes for respId to set.
     */
    private void setRespIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Validates the bytes before decoding, so respId_ never holds text decoded from malformed
      // UTF-8.
      checkByteStringIsUtf8(value);
      respId_ = value.toStringUtf8();

    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Proto3 rules omit a string equal to its default, so an empty resp_id writes no bytes and
      // an all-default message serializes to zero bytes.
      if (!respId_.isEmpty()) {
        output.writeString(1, getRespId());
      }
    }

    @Override
    public int getSerializedSize() {
      // -1 means the size has not been computed yet; the message is frozen once built, so the
      // first result stays correct and is reused.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!respId_.isEmpty()) {
        // Counts one tag byte, the length varint and the UTF-8 bytes; for "abc" that is 1 + 1 + 3
        // = 5 bytes.
        size += CodedOutputStream
          .computeStringSize(1, getRespId());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static RespID parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      // Each parseFrom overload hands DEFAULT_INSTANCE to the GeneratedMessageLite helper as the
      // template, which builds a new instance from it and fills that one, never the default
      // itself.
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static RespID parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RespID parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static RespID parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RespID parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static RespID parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RespID parseDelimitedFrom(InputStream input)
        throws IOException {
      // Reads a varint length prefix first and then only that many bytes, so several messages can
      // share one stream.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static RespID parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RespID parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static RespID parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Starts from the frozen default, so a new builder begins with resp_id empty.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(RespID prototype) {
      // Copies every non-default field of prototype into a new builder; the prototype itself is
      // not changed.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code RespID}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          RespID, Builder> implements
        // @@protoc_insertion_point(builder_implements:RespID)
        RespIDOrBuilder {
      // Construct using StatusOuterClass.RespID.newBuilder()
      private Builder() {
        // The builder begins by pointing at the shared default and only copies it once a setter
        // calls copyOnWrite.
        super(DEFAULT_INSTANCE);
      }

      /**
       * <code>string resp_id = 1;</code>
       * @return The respId.
       */
      @Override
      public String getRespId() {
        return instance.getRespId();
      }
      /**
       * <code>string resp_id = 1;</code>
       * @return The bytes for respId.
       */
      @Override
      public ByteString
          getRespIdBytes() {
        return instance.getRespIdBytes();
      }
      /**
       * <code>string resp_id = 1;</code>
       * @param value The respId to set.
       * @return This builder for chaining.
       */
      public Builder setRespId(
          String value) {
        // copyOnWrite must come before the setter: it gives the builder its own mutable instance,
        // so the shared default or a message already returned from build() is never changed.
        copyOnWrite();
        instance.setRespId(value);
        return this;
      }
      /**
       * <code>string resp_id = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearRespId() {
        copyOnWrite();
        instance.clearRespId();
        return this;
      }
      /**
       * <code>string resp_id = 1;</code>
       * @param value The bytes for respId to set.
       * @return This builder for chaining.
       */
      public Builder setRespIdBytes(
          ByteString value) {
        copyOnWrite();
        instance.setRespIdBytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:RespID)
    }
    /**
     * Single entry point through which the lite runtime asks for each operation; cases that break
     * out of the switch fall through to returning DEFAULT_INSTANCE at the end.
     */
    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new RespID();
        }
        case IS_INITIALIZED: {
          // No field is checked here, so every instance answers this query the same way.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing to freeze, because the only field is an immutable String.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          RespID other = (RespID) arg1;
          // Hands both values and their "is set" flags to the visitor; during a merge a non-empty
          // other.respId_ replaces ours, so merging "" into "a" keeps "a".
          respId_ = visitor.visitString(!respId_.isEmpty(), respId_,
              !other.respId_.isEmpty(), other.respId_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          boolean done = false;
          while (!done) {
            try {
              // A tag packs field number and wire type as (field << 3) | type, and readTag returns
              // 0 once input ends.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 10 is (1 << 3) | 2: field 1, length-delimited; the read also rejects bytes
                // that are not valid UTF-8.
                case 10:
                  respId_ = input.readStringRequireUtf8();
                  break;
                default:
                  // Unknown fields are skipped and dropped rather than kept; skipField returns
                  // false on an end-group tag, which ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
              }
            } catch (InvalidProtocolBufferException e) {
              // The unchecked wrapper carries the partly parsed message, so the error keeps
              // whatever fields were read before the failure.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // Other I/O failures are converted into InvalidProtocolBufferException so both
              // failure paths give the caller the same shape of error.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            }
          }
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          // Breaks to the final return, which gives back the shared DEFAULT_INSTANCE.
          break;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<RespID> parser = PARSER;
          // Double-checked locking: the volatile read skips the lock once PARSER is set, and the
          // second read under the lock keeps two threads from each building a parser.
          if (parser == null) {
            synchronized (RespID.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<RespID>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    // @@protoc_insertion_point(class_scope:RespID)
    private static final RespID DEFAULT_INSTANCE;
    static {
      // The default instance is frozen before it is published, so no caller can alter the shared
      // template.
      RespID defaultInstance = new RespID();
      defaultInstance.makeImmutable();
      DEFAULT_INSTANCE = defaultInstance;
    }

    public static RespID getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile makes a parser written under the lock visible to threads that read it without
     * locking.
     */
    private static volatile com.google.protobuf.Parser<RespID> PARSER;

    public static com.google.protobuf.Parser<RespID> parser() {
      // Goes through the runtime, which reaches the GET_PARSER case of dynamicMethod and so shares
      // the cached PARSER.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by Status and Status.Builder, covering the code, the error message and
   * the details list.
   */
  public interface StatusOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Status)
      MessageLiteOrBuilder {

    /**
     * <code>int32 code = 1;</code>
     * @return The code.
     */
    int getCode();

    /**
     * <code>string errmsg = 2;</code>
     * @return The errmsg.
     */
    String getErrmsg();
    /**
     * <code>string errmsg = 2;</code>
     * @return The bytes for errmsg.
     */
    ByteString
        getErrmsgBytes();

    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    java.util.List<Any>
        getDetailsList();
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    Any getDetails(int index);
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    int getDetailsCount();
  }
  /**
   * Protobuf type {@code Status}
   */
  public  static final class Status extends
      GeneratedMessageLite<
          Status, Status.Builder> implements
      // @@protoc_insertion_point(message_implements:Status)
      StatusOrBuilder {
    private Status() {
      // Both fields start at non-null defaults, an empty string and the shared empty protobuf
      // list, so later code can call isEmpty and size on them without checks.
      errmsg_ = "";
      details_ = emptyProtobufList();
    }
    private int bitField0_;
    public static final int CODE_FIELD_NUMBER = 1;
    /**
     * Field 1; 0 is the proto3 default and is not written on the wire.
     */
    private int code_;
    /**
     * <code>int32 code = 1;</code>
     * @return The code.
     */
    @Override
    public int getCode() {
      return code_;
    }
    /**
     * <code>int32 code = 1;</code>
     * @param value The code to set.
     */
    private void setCode(int value) {

      code_ = value;
    }
    /**
     * <code>int32 code = 1;</code>
     */
    private void clearCode() {

      // Sets the int32 default directly, since 0 is the same value the default instance holds.
      code_ = 0;
    }

    public static final int ERRMSG_FIELD_NUMBER = 2;
    /**
     * Field 2; never null, and the empty string means "not set".
     */
    private String errmsg_;
    /**
     * <code>string errmsg = 2;</code>
     * @return The errmsg.
     */
    @Override
    public String getErrmsg() {
      return errmsg_;
    }
    /**
     * <code>string errmsg = 2;</code>
     * @return The bytes for errmsg.
     */
    @Override
    public ByteString
        getErrmsgBytes() {
      // Encodes the string to UTF-8 afresh on each call.
      return ByteString.copyFromUtf8(errmsg_);
    }
    /**
     * <code>string errmsg = 2;</code>
     * @param value The errmsg to set.
     */
    private void setErrmsg(
        String value) {
      if (value == null) { throw new NullPointerException(); }

      errmsg_ = value;
    }
    /**
     * <code>string errmsg = 2;</code>
     */
    private void clearErrmsg() {

      // Resets to the default instance's value, the empty string set by its constructor.
      errmsg_ = getDefaultInstance().getErrmsg();
    }
    /**
     * <code>string errmsg = 2;</code>
     * @param value The bytes for errmsg to set.
     */
    private void setErrmsgBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects malformed UTF-8 before decoding so errmsg_ only holds text from valid bytes.
      checkByteStringIsUtf8(value);
      errmsg_ = value.toStringUtf8();

    }

    public static final int DETAILS_FIELD_NUMBER = 3;
    /**
     * Repeated field 3; it starts as the shared immutable empty list and is swapped for a mutable
     * copy only on the first change.
     */
    private com.google.protobuf.Internal.ProtobufList<Any> details_;
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    @Override
    public java.util.List<Any> getDetailsList() {
      // Returns the backing list itself; once the message is frozen, that list is immutable too.
      return details_;
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    public java.util.List<? extends AnyOrBuilder>
        getDetailsOrBuilderList() {
      return details_;
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    @Override
    public int getDetailsCount() {
      return details_.size();
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    @Override
    public Any getDetails(int index) {
      return details_.get(index);
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    public AnyOrBuilder getDetailsOrBuilder(
        int index) {
      return details_.get(index);
    }
    private void ensureDetailsIsMutable() {
      // Any write to the list must go through here first, since both the initial empty list and a
      // frozen list throw on modification; the copy keeps the existing elements.
      com.google.protobuf.Internal.ProtobufList<Any> tmp = details_;
      if (!tmp.isModifiable()) {
        details_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void setDetails(
        int index, Any value) {
      // A null element is rejected before the list is copied, so a failed call leaves details_ as
      // it was.
      if (value == null) {
        throw new NullPointerException();
      }
      ensureDetailsIsMutable();
      // set replaces an existing entry, so index must be in 0 to size - 1.
      details_.set(index, value);
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void setDetails(
        int index, Any.Builder builderForValue) {
      ensureDetailsIsMutable();
      // The builder is built immediately, so later changes to builderForValue do not reach the
      // stored element.
      details_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void addDetails(Any value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureDetailsIsMutable();
      details_.add(value);
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void addDetails(
        int index, Any value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureDetailsIsMutable();
      // Inserting allows index 0 to size inclusive, shifting later entries up by one.
      details_.add(index, value);
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void addDetails(
        Any.Builder builderForValue) {
      ensureDetailsIsMutable();
      details_.add(builderForValue.build());
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void addDetails(
        int index, Any.Builder builderForValue) {
      ensureDetailsIsMutable();
      details_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void addAllDetails(
        Iterable<? extends Any> values) {
      ensureDetailsIsMutable();
      // Appends in the iteration order of values after the list has been made mutable.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, details_);
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void clearDetails() {
      // Swaps in the shared empty list rather than clearing in place, so no mutable copy is needed
      // first.
      details_ = emptyProtobufList();
    }
    /**
     * <code>repeated .google.protobuf.Any details = 3;</code>
     */
    private void removeDetails(int index) {
      ensureDetailsIsMutable();
      // Removing shifts later entries down by one; index must be in 0 to size - 1.
      details_.remove(index);
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fields are written in field-number order, each default-valued scalar is left out, and
      // every details entry is written as its own tag-3 record.
      if (code_ != 0) {
        output.writeInt32(1, code_);
      }
      if (!errmsg_.isEmpty()) {
        output.writeString(2, getErrmsg());
      }
      for (int i = 0; i < details_.size(); i++) {
        output.writeMessage(3, details_.get(i));
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Reuses the cached size once computed; -1 marks "not yet computed".
      if (size != -1) return size;

      size = 0;
      if (code_ != 0) {
        // An int32 is written as a varint: code 5 costs 1 tag byte + 1 byte = 2, while a negative
        // code is sign-extended to 10 bytes, so -1 costs 11.
        size += CodedOutputStream
          .computeInt32Size(1, code_);
      }
      if (!errmsg_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(2, getErrmsg());
      }
      for (int i = 0; i < details_.size(); i++) {
        // Each entry costs one tag byte, a length varint and the size of the Any message itself.
        size += CodedOutputStream
          .computeMessageSize(3, details_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Status parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Status parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Status parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Status parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Status parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Status parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Status parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Status parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Status parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Status parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Status prototype) {
      // Merges prototype's set fields into a builder started from the default; its details entries
      // are appended to the builder's list, which begins empty.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Status}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Status, Builder> implements
        // @@protoc_insertion_point(builder_implements:Status)
        StatusOrBuilder {
      // Construct using StatusOuterClass.Status.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      /**
       * <code>int32 code = 1;</code>
       * @return The code.
       */
      @Override
      public int getCode() {
        return instance.getCode();
      }
      /**
       * <code>int32 code = 1;</code>
       * @param value The code to set.
       * @return This builder for chaining.
       */
      public Builder setCode(int value) {
        copyOnWrite();
        instance.setCode(value);
        return this;
      }
      /**
       * <code>int32 code = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearCode() {
        copyOnWrite();
        instance.clearCode();
        return this;
      }

      /**
       * <code>string errmsg = 2;</code>
       * @return The errmsg.
       */
      @Override
      public String getErrmsg() {
        return instance.getErrmsg();
      }
      /**
       * <code>string errmsg = 2;</code>
       * @return The bytes for errmsg.
       */
      @Override
      public ByteString
          getErrmsgBytes() {
        return instance.getErrmsgBytes();
      }
      /**
       * <code>string errmsg = 2;</code>
       * @param value The errmsg to set.
       * @return This builder for chaining.
       */
      public Builder setErrmsg(
          String value) {
        copyOnWrite();
        instance.setErrmsg(value);
        return this;
      }
      /**
       * <code>string errmsg = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearErrmsg() {
        copyOnWrite();
        instance.clearErrmsg();
        return this;
      }
      /**
       * <code>string errmsg = 2;</code>
       * @param value The bytes for errmsg to set.
       * @return This builder for chaining.
       */
      public Builder setErrmsgBytes(
          ByteString value) {
        copyOnWrite();
        instance.setErrmsgBytes(value);
        return this;
      }

      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      @Override
      public java.util.List<Any> getDetailsList() {
        // Wrapped read-only so callers cannot edit the list directly and skip copyOnWrite; changes
        // must go through the builder's methods.
        return java.util.Collections.unmodifiableList(
            instance.getDetailsList());
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      @Override
      public int getDetailsCount() {
        return instance.getDetailsCount();
      }/**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      @Override
      public Any getDetails(int index) {
        return instance.getDetails(index);
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder setDetails(
          int index, Any value) {
        copyOnWrite();
        // Each list method copies first, then checks arguments, so a rejected value can still
        // leave the builder holding its own copy.
        instance.setDetails(index, value);
        return this;
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder setDetails(
          int index, Any.Builder builderForValue) {
        copyOnWrite();
        instance.setDetails(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder addDetails(Any value) {
        copyOnWrite();
        instance.addDetails(value);
        return this;
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder addDetails(
          int index, Any value) {
        copyOnWrite();
        instance.addDetails(index, value);
        return this;
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder addDetails(
          Any.Builder builderForValue) {
        copyOnWrite();
        instance.addDetails(builderForValue);
        return this;
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder addDetails(
          int index, Any.Builder builderForValue) {
        copyOnWrite();
        instance.addDetails(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder addAllDetails(
          Iterable<? extends Any> values) {
        copyOnWrite();
        instance.addAllDetails(values);
        return this;
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder clearDetails() {
        copyOnWrite();
        instance.clearDetails();
        return this;
      }
      /**
       * <code>repeated .google.protobuf.Any details = 3;</code>
       */
      public Builder removeDetails(int index) {
        copyOnWrite();
        instance.removeDetails(index);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Status)
    }
    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Status();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the details list along with the message; the two strings and the int are
          // already immutable.
          details_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          Status other = (Status) arg1;
          // Each scalar is taken from other only when other holds a non-default value, so merging
          // a Status with code 0 keeps the current code.
          code_ = visitor.visitInt(code_ != 0, code_,
              other.code_ != 0, other.code_);
          errmsg_ = visitor.visitString(!errmsg_.isEmpty(), errmsg_,
              !other.errmsg_.isEmpty(), other.errmsg_);
          // The merge visitor appends other's entries after ours, so merging lists [a] and [b]
          // gives [a, b].
          details_ = visitor.visitList(details_, other.details_);
          if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8:
                  // Tag 8 is (1 << 3) | 0: field 1 as a varint.
                  code_ = input.readInt32();
                  break;
                case 18:
                  // Tag 18 is (2 << 3) | 2: field 2, length-delimited, and the read requires valid
                  // UTF-8.
                  errmsg_ = input.readStringRequireUtf8();
                  break;
                case 26:
                  // Tag 26 is (3 << 3) | 2; the list is copied once on the first entry, and each
                  // later tag-26 record appends one Any in wire order.
                  if (!details_.isModifiable()) {
                    details_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(details_);
                  }
                  details_.add(
                      input.readMessage(Any.parser(), extensionRegistry));
                  break;
                default:
                  // Unknown fields are dropped, not stored; a false from skipField (an end-group
                  // tag) stops the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
              }
            } catch (InvalidProtocolBufferException e) {
              // Wraps the error with the partly filled message so fields read before the failure
              // stay available.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            }
          }
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          // Breaks to the final return, which supplies the shared DEFAULT_INSTANCE.
          break;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<Status> parser = PARSER;
          // The same double-checked locking as RespID, keyed on Status.class, so the Status parser
          // is built at most once.
          if (parser == null) {
            synchronized (Status.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Status>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        default:
          throw new UnsupportedOperationException();
      }
      return DEFAULT_INSTANCE;
    }


    // @@protoc_insertion_point(class_scope:Status)
    private static final Status DEFAULT_INSTANCE;
    static {
      // Built with an empty details list and frozen before it is published, so every parse and
      // builder starts from the same unchangeable template.
      Status defaultInstance = new Status();
      defaultInstance.makeImmutable();
      DEFAULT_INSTANCE = defaultInstance;
    }

    public static Status getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Status> PARSER;

    public static com.google.protobuf.Parser<Status> parser() {
      // Routes through the runtime to the GET_PARSER case above and returns the cached parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


  // @@protoc_insertion_point(outer_class_scope)
}
