/*
 * Holds protobuf descriptor metadata for three message types that other classes in this package
 * use for reflection. The static initializer builds a file descriptor once from embedded
 * serialized data, with the Duration descriptor as its one dependency. It then looks up each
 * message descriptor by index and wraps it in a field accessor table. The file descriptor must be
 * assigned before those lookups run, and getDescriptor returns that shared instance.
 */
package com.evrovan.speech.asr.v1;

public final class NSDProto {
  private NSDProto() {}
  /**
   * No-op, because no extensions are registered here.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Casts to the lite registry and delegates, so both registry types get the same empty
   * registration.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Package-private so the generated message classes alongside this one can reach it; it is set
   * once in the static initializer.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_StreamingNonSpeechSoundDetectionConfig_descriptor;
  /**
   * Maps the camel-case field names to the generated getters and setters that reflection uses.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_StreamingNonSpeechSoundDetectionConfig_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_LongrunningNonSpeechSoundDetectionConfig_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_LongrunningNonSpeechSoundDetectionConfig_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_NonSpeechSoundInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_NonSpeechSoundInfo_fieldAccessorTable;

  /**
   * Not null once class initialization has finished, because the static block sets it through the
   * assigner callback.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor bytes split across concatenated literals; the octal escapes carry raw
    // bytes, so a hand edit can corrupt the whole descriptor.
    String[] descriptorData = {
      "\n sogou/speech/asr/v1/snssdc.proto\022\023sog" +
      "ou.speech.asr.v1\032\036google/protobuf/durati" +
      "on.proto\"S\n&StreamingNonSpeechSoundDetect" +
      "ionConfig\022)\n!enable_non_speech_sound_dete" +
      "ction\030\001 \001(\b\"U\n(LongrunningNonSpeechSound" +
      "DetectionConfig\022)\n!enable_non_speech_soun" +
      "d_detection\030\001 \001(\b\"\204\001\n\022NonSpeechSoundInfo" +
      "\022-\n\nstart_time\030\001 \001(\0132\031.google.protobuf.D" +
      "uration\022+\n\010end_time\030\002 \001(\0132\031.google.proto" +
      "buf.Duration\022\022\n\nsound_type\030\003 \001(\tB\211\001\n\027com" +
      ".sogou.speech.asr.v1B\010NSDProtoP\001Z\'golang" +
      ".speech.evrovan.com/apis/asr/v1;asr\370\001\001\242\002\003SP" +
      "B\252\002\023Sogou.Speech.Asr.V1\272\002\003SPB\312\002\023Sogou\\Spe" +
      "ech\\Asr\\V1b\006proto3"
    };
    // Stores the built root into the static field; returning null means no extension registry
    // needs filling.
    com.google.protobuf.Descriptors.FileDescriptor .InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
					public com.google.protobuf.ExtensionRegistry assignDescriptors(
						com.google.protobuf.Descriptors.FileDescriptor root) {
						descriptor = root;
						return null;}};
					// Parses the data and links its imported types against the dependency array,
					// which here holds only the Duration descriptor.
					com.google.protobuf.Descriptors.FileDescriptor
				      .internalBuildGeneratedFileFrom(descriptorData,
				        new com.google.protobuf.Descriptors.FileDescriptor[] {
				          com.google.protobuf.DurationProto.getDescriptor(),
				        }, assigner);
          // Indexes 0, 1 and 2 follow the order in which the messages are declared in the
          // serialized data, so reordering them would mismatch descriptors and tables.
          internal_static_sogou_speech_asr_v1_StreamingNonSpeechSoundDetectionConfig_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_sogou_speech_asr_v1_StreamingNonSpeechSoundDetectionConfig_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
              internal_static_sogou_speech_asr_v1_StreamingNonSpeechSoundDetectionConfig_descriptor,
              new String[] { "EnableNonSpeechSoundDetection", });
          internal_static_sogou_speech_asr_v1_LongrunningNonSpeechSoundDetectionConfig_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_sogou_speech_asr_v1_LongrunningNonSpeechSoundDetectionConfig_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
              internal_static_sogou_speech_asr_v1_LongrunningNonSpeechSoundDetectionConfig_descriptor,
              new String[] { "EnableNonSpeechSoundDetection", });
          internal_static_sogou_speech_asr_v1_NonSpeechSoundInfo_descriptor =
            getDescriptor().getMessageTypes().get(2);
          // Three names for three fields, listed in field-number order, because the table pairs
          // each name with a field by position.
          internal_static_sogou_speech_asr_v1_NonSpeechSoundInfo_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
              internal_static_sogou_speech_asr_v1_NonSpeechSoundInfo_descriptor,
              new String[] { "StartTime", "EndTime", "SoundType", });
          // Touches the Duration descriptor so its class is initialized together with this one.
          com.google.protobuf.DurationProto.getDescriptor();
  }
}
