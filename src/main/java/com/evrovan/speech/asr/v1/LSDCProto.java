/*
 * Holds the descriptor for a protobuf file that defines two message types. The static initializer
 * parses a serialized file descriptor, stores the result through an assigner callback, then looks
 * up each message descriptor by index and builds its field accessor table. The steps must run in
 * this order, because getDescriptor returns null until the assigner has run. The indices 0 and 1
 * follow the order of the messages in the serialized data.
 */
package com.evrovan.speech.asr.v1;

/**
 * Private constructor: the class only exposes static descriptor state.
 */
public final class LSDCProto {
  private LSDCProto() {
  }

  /**
   * The file declares no extensions, so there is nothing to register.
   */
  public static void registerAllExtensions(
          com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Casts to the lite registry so both overloads share the one empty body.
   */
  public static void registerAllExtensions(
          com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
            (com.google.protobuf.ExtensionRegistryLite) registry);
  }

  static final com.google.protobuf.Descriptors.Descriptor
          internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfig_descriptor;
  static final
  com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfig_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
          internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfigInfo_descriptor;
  static final
  com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfigInfo_fieldAccessorTable;

  /**
   * Valid only after the static initializer has finished, which class loading guarantees before
   * any outside caller can reach it.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor descriptor;
  static {
    // Serialized descriptor split across concatenated literals; its bytes must stay exact, because
    // the library parses them when the class loads.
    String[] descriptorData = {
            "\n\036sogou/speech/asr/v1/lsdc.proto\022\023sogou" +
                    ".speech.asr.v1\"w\n#LongrunningSpeakerDiari" +
                    "zationConfig\022P\n\nsd_configs\030\001 \003(\0132<.sogo" +
                    "u.speech.asr.v1.LongrunningSpeakerDiariz" +
                    "ationConfigInfo\"o\n\'LongrunningSpeakerDi" +
                    "arizationConfigInfo\022!\n\031diarization_spea" +
                    "ker_count\030\001 \001(\005\022!\n\031diarization_result_su" +
                    "ffix\030\002 \001(\tB\212\001\n\027com.sogou.speech.asr.v1B\t" +
                    "LSDCProtoP\001Z\'go.voicevendors.example/api" +
                    "s/asr/v1;asr\370\001\001\242\002\003SPB\252\002\023Sogou.Speech.Asr" +
                    ".V1\272\002\003SPB\312\002\023Sogou\\Speech\\Asr\\V1b\006proto3"
    };
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
            new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
              public com.google.protobuf.ExtensionRegistry assignDescriptors(
                      com.google.protobuf.Descriptors.FileDescriptor root) {
                // The callback is the only place the descriptor field is set.
                descriptor = root;
                // Returning null signals that no extension registry needs to be applied.
                return null;
              }
            };
    // The empty array means the file depends on no other descriptors.
    com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
            new com.google.protobuf.Descriptors.FileDescriptor[] {
            }, assigner);
    internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfig_descriptor =
            getDescriptor().getMessageTypes().get(0);
    // The accessor names are the message fields in camel case and in field order; they must match
    // the descriptor, or reflection lookups fail.
    internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfig_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfig_descriptor,
            new String[] { "SdConfigs", });
    // Index 1 is the second message in the serialized data; reordering the messages there would
    // change which descriptor this picks.
    internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfigInfo_descriptor =
            getDescriptor().getMessageTypes().get(1);
    // Two names here, matching the second message's two fields in order.
    internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfigInfo_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_sogou_speech_asr_v1_LongrunningSpeakerDiarizationConfigInfo_descriptor,
            new String[] { "DiarizationSpeakerCount", "DiarizationResultSuffix", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
