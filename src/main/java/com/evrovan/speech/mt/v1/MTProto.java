/*
 * Builds and holds the protobuf descriptors for a translation API made of three messages: a
 * request carrying a config and text, a config carrying source and target language codes, and a
 * response carrying source text, translated text and both language codes. The static initializer
 * parses the embedded encoded descriptor, captures the resulting file descriptor through an
 * assigner callback, and then derives each message descriptor and its field accessor table from
 * it. The message classes use these static fields for reflection-based field access.
 */
package com.evrovan.speech.mt.v1;

public final class MTProto {
  /**
   * The private constructor blocks instantiation, because the class only exposes static descriptor
   * state.
   */
  private MTProto() {}
  /**
   * Set exactly once by the assigner inside the static initializer, and read afterwards through
   * getDescriptor.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;

  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_sogou_speech_mt_v1_TranslateTextRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_mt_v1_TranslateTextRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_sogou_speech_mt_v1_TranslateConfig_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_mt_v1_TranslateConfig_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_sogou_speech_mt_v1_TranslateTextResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_mt_v1_TranslateTextResponse_fieldAccessorTable;

  static {
    // This is the encoded descriptor of the proto file, split into concatenated literals. It is
    // parsed as a whole by internalBuildGeneratedFileFrom below.
    java.lang.String[] descriptorData = {
      "\n\033sogou/speech/mt/v1/mt.proto\022\022sogou.sp" +
      "eech.mt.v1\"Y\n\024TranslateTextRequest\0223\n\006co" +
      "nfig\030\001 \001(\0132#.sogou.speech.mt.v1.Transla" +
      "teConfig\022\014\n\004text\030\002 \001(\t\"M\n\017TranslateConfi" +
      "g\022\034\n\024source_language_code\030\001 \001(\t\022\034\n\024targe" +
      "t_language_code\030\002 \001(\t\"\201\001\n\025TranslateTextR" +
      "esponse\022\023\n\013source_text\030\001 \001(\t\022\027\n\017translat" +
      "ed_text\030\002 \001(\t\022\034\n\024source_language_code\030\003 " +
      "\001(\t\022\034\n\024target_language_code\030\004 \001(\t2j\n\002mt\022" +
      "d\n\rTranslateText\022(.sogou.speech.mt.v1.Tr" +
      "anslateTextRequest\032).sogou.speech.mt.v1." +
      "TranslateTextResponseB\203\001\n\026com.sogou.speec" +
      "h.mt.v1B\007MTProtoP\001Z%golang.vendorco." +
      "example/apis/mt/v1;mt\370\001\001\242\002\003SPB\252\002\022Sogou.Spee" +
      "ch.MT.V1\272\002\003SPB\312\002\022Sogou\\Speech\\MT\\V1b\006pro" +
      "to3"
    };
    // The callback receives the built root descriptor and stores it in the static field. Returning
    // null signals that no extension registry needs to be applied.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          @Override
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // The empty array means this proto file depends on no other proto files.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
    // The indexes 0, 1 and 2 follow the declaration order inside the encoded descriptor (request,
    // config, response). Reordering them would bind the wrong descriptor to a message.
    internal_static_sogou_speech_mt_v1_TranslateTextRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The field names are camel-cased and listed in field-number order, and reflection uses them
    // to locate the matching accessor methods.
    internal_static_sogou_speech_mt_v1_TranslateTextRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_mt_v1_TranslateTextRequest_descriptor,
        new java.lang.String[] { "Config", "Text", });
    internal_static_sogou_speech_mt_v1_TranslateConfig_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_sogou_speech_mt_v1_TranslateConfig_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_mt_v1_TranslateConfig_descriptor,
        new java.lang.String[] { "SourceLanguageCode", "TargetLanguageCode", });
    internal_static_sogou_speech_mt_v1_TranslateTextResponse_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_sogou_speech_mt_v1_TranslateTextResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_mt_v1_TranslateTextResponse_descriptor,
        new java.lang.String[] { "SourceText", "TranslatedText", "SourceLanguageCode", "TargetLanguageCode", });
  }

  /**
   * This works during static initialization because the assigner has already stored the descriptor
   * before the first lookup below.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }

  /**
   * Empty because this proto file declares no extensions.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * The cast selects the Lite overload. Without it, the call would resolve to this same method and
   * recurse forever.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
}
