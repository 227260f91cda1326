/*
 * Defines the gRPC client and server bindings for a text-to-speech service with two calls.
 * Synthesize is unary, and StreamingSynthesize is server-streaming; both take a SynthesizeRequest
 * and produce SynthesizeResponse messages. Method descriptors and the service descriptor are built
 * lazily once, cached in volatile static fields and guarded by the ttsGrpc class lock. Clients
 * pick one of three stub styles that send calls through a Channel using those descriptors. Servers
 * subclass ttsImplBase and call bindService, which wires each descriptor to a MethodHandlers
 * instance that dispatches by numeric id back to the subclass.
 */
package com.evrovan.speech.tts.v1;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.Descriptors;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.ProtoFileDescriptorSupplier;
import io.grpc.protobuf.ProtoMethodDescriptorSupplier;
import io.grpc.protobuf.ProtoServiceDescriptorSupplier;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.util.Iterator;

public final class ttsGrpc {

  private ttsGrpc() {}

  /**
   * Fully qualified proto service name that prefixes every full method name, so client and server
   * must use the same string for calls to match.
   */
  public static final String SERVICE_NAME = "sogou.speech.tts.v1.tts";

  // Static method descriptors that strictly reflect the proto.
  private static volatile MethodDescriptor<SynthesizeRequest,
      SynthesizeResponse> getSynthesizeMethod;

  /**
   * Returns the single shared descriptor for the unary call, building it on first use.
   */
  public static MethodDescriptor<SynthesizeRequest,
      SynthesizeResponse> getSynthesizeMethod() {
    MethodDescriptor<SynthesizeRequest, SynthesizeResponse> getSynthesizeMethod;
    // The volatile field is read once into a local; the second check inside the lock stops two
    // racing threads from each building and publishing a different descriptor.
    if ((getSynthesizeMethod = ttsGrpc.getSynthesizeMethod) == null) {
      synchronized (ttsGrpc.class) {
        if ((getSynthesizeMethod = ttsGrpc.getSynthesizeMethod) == null) {
          // UNARY means one request and one response, and the full name becomes SERVICE_NAME plus
          // "/Synthesize". The marshallers use the default instances to parse and serialize
          // message bytes, and the supplier lets reflection find the proto method by name.
          ttsGrpc.getSynthesizeMethod = getSynthesizeMethod =
              MethodDescriptor.<SynthesizeRequest, SynthesizeResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Synthesize"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoUtils.marshaller(
                  SynthesizeRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoUtils.marshaller(
                  SynthesizeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ttsMethodDescriptorSupplier("Synthesize"))
              .build();
        }
      }
    }
    return getSynthesizeMethod;
  }
  private static volatile MethodDescriptor<SynthesizeRequest,
      SynthesizeResponse> getStreamingSynthesizeMethod;

  public static MethodDescriptor<SynthesizeRequest,
      SynthesizeResponse> getStreamingSynthesizeMethod() {
    MethodDescriptor<SynthesizeRequest, SynthesizeResponse> getStreamingSynthesizeMethod;
    if ((getStreamingSynthesizeMethod = ttsGrpc.getStreamingSynthesizeMethod) == null) {
      synchronized (ttsGrpc.class) {
        if ((getStreamingSynthesizeMethod = ttsGrpc.getStreamingSynthesizeMethod) == null) {
          // Same pattern as Synthesize, except SERVER_STREAMING lets the server send any number of
          // responses to one request.
          ttsGrpc.getStreamingSynthesizeMethod = getStreamingSynthesizeMethod =
              MethodDescriptor.<SynthesizeRequest, SynthesizeResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "StreamingSynthesize"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoUtils.marshaller(
                  SynthesizeRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoUtils.marshaller(
                  SynthesizeResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ttsMethodDescriptorSupplier("StreamingSynthesize"))
              .build();
        }
      }
    }
    return getStreamingSynthesizeMethod;
  }

  /**
   * Evaluating these eager aliases runs the lazy getters during class initialization, so both
   * descriptors exist as soon as ttsGrpc is loaded. The cached fields have no initializer, so the
   * stored values are not reset afterwards.
   */
  @Deprecated
  public static final MethodDescriptor<SynthesizeRequest,
      SynthesizeResponse> METHOD_SYNTHESIZE = getSynthesizeMethod();

  @Deprecated
  public static final MethodDescriptor<SynthesizeRequest,
      SynthesizeResponse> METHOD_STREAMING_SYNTHESIZE = getStreamingSynthesizeMethod();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ttsStub newStub(Channel channel) {
    // Async stubs deliver results through StreamObserver callbacks and never block the caller.
    return new ttsStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ttsBlockingStub newBlockingStub(
      Channel channel) {
    return new ttsBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ttsFutureStub newFutureStub(
      Channel channel) {
    // Only Synthesize is offered here, because a future carries a single value.
    return new ttsFutureStub(channel);
  }

  /**
   * Base class for server implementations. Each method it does not override answers its caller
   * with an UNIMPLEMENTED status rather than leaving the call open.
   */
  public static abstract class ttsImplBase {

    public void synthesize(SynthesizeRequest request,
        StreamObserver<SynthesizeResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getSynthesizeMethod(), responseObserver);
    }

    public void streamingSynthesize(SynthesizeRequest request,
        StreamObserver<SynthesizeResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getStreamingSynthesizeMethod(), responseObserver);
    }

    /**
     * Pairs each descriptor with a handler holding this instance and the matching method id. The
     * ServerCalls adapter must match the descriptor type: unary for Synthesize and
     * server-streaming for StreamingSynthesize. The method is final, so subclasses cannot change
     * the routing.
     */
    public final ServerServiceDefinition bindService() {
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getSynthesizeMethod(),
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                SynthesizeRequest,
                SynthesizeResponse>(
                  this, METHODID_SYNTHESIZE)))
          .addMethod(
            getStreamingSynthesizeMethod(),
            ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                SynthesizeRequest,
                SynthesizeResponse>(
                  this, METHODID_STREAMING_SYNTHESIZE)))
          .build();
    }
  }

  public static final class ttsStub extends AbstractStub<ttsStub> {
    private ttsStub(Channel channel) {
      super(channel);
    }

    private ttsStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this from its with-style methods to produce a copy bound to new
     * CallOptions, such as a deadline, leaving the original stub unchanged.
     */
    @Override
    protected ttsStub build(Channel channel,
        CallOptions callOptions) {
      return new ttsStub(channel, callOptions);
    }

    public void synthesize(SynthesizeRequest request,
        StreamObserver<SynthesizeResponse> responseObserver) {
      // A fresh ClientCall is created per invocation with the stub's current options. The observer
      // then gets one onNext followed by onCompleted, or gets onError.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSynthesizeMethod(), getCallOptions()), request, responseObserver);
    }

    public void streamingSynthesize(SynthesizeRequest request,
        StreamObserver<SynthesizeResponse> responseObserver) {
      // The observer may receive many onNext calls, one per streamed response, before the stream
      // completes or fails.
      ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getStreamingSynthesizeMethod(), getCallOptions()), request, responseObserver);
    }
  }

  public static final class ttsBlockingStub extends AbstractStub<ttsBlockingStub> {
    private ttsBlockingStub(Channel channel) {
      super(channel);
    }

    private ttsBlockingStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected ttsBlockingStub build(Channel channel,
        CallOptions callOptions) {
      return new ttsBlockingStub(channel, callOptions);
    }

    public SynthesizeResponse synthesize(SynthesizeRequest request) {
      // Blocks the calling thread until the response arrives. A failed call surfaces as a thrown
      // StatusRuntimeException rather than a return value.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getSynthesizeMethod(), getCallOptions(), request);
    }

    public Iterator<SynthesizeResponse> streamingSynthesize(
        SynthesizeRequest request) {
      // The returned iterator blocks in hasNext or next until the next response arrives or the
      // stream ends, so the caller should drain it.
      return ClientCalls.blockingServerStreamingCall(
          getChannel(), getStreamingSynthesizeMethod(), getCallOptions(), request);
    }
  }

  public static final class ttsFutureStub extends AbstractStub<ttsFutureStub> {
    private ttsFutureStub(Channel channel) {
      super(channel);
    }

    private ttsFutureStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected ttsFutureStub build(Channel channel,
        CallOptions callOptions) {
      return new ttsFutureStub(channel, callOptions);
    }

    public ListenableFuture<SynthesizeResponse> synthesize(
        SynthesizeRequest request) {
      // The returned future completes with the single response or fails with the call's error
      // status.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(getSynthesizeMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids must match both the ids passed in bindService and the cases in
   * MethodHandlers.invoke; they only need to be distinct.
   */
  private static final int METHODID_SYNTHESIZE = 0;
  private static final int METHODID_STREAMING_SYNTHESIZE = 1;

  // Routes incoming calls to the ttsImplBase method selected by methodId.
  private static final class MethodHandlers<Req, Resp> implements
      ServerCalls.UnaryMethod<Req, Resp>,
      ServerCalls.ServerStreamingMethod<Req, Resp>,
      ServerCalls.ClientStreamingMethod<Req, Resp>,
      ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final ttsImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(ttsImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Serves both unary and server-streaming calls, since each receives exactly one request. An id
     * with no case throws AssertionError.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SYNTHESIZE:
          serviceImpl.synthesize((SynthesizeRequest) request,
              (StreamObserver<SynthesizeResponse>) responseObserver);
          break;
        case METHODID_STREAMING_SYNTHESIZE:
          serviceImpl.streamingSynthesize((SynthesizeRequest) request,
              (StreamObserver<SynthesizeResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    /**
     * Variant for client-streaming and bidirectional calls. This service defines neither kind, so
     * reaching it throws AssertionError.
     */
    @Override
    @SuppressWarnings("unchecked")
    public StreamObserver<Req> invoke(
        StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Gives gRPC reflection access to the protobuf descriptors in TTSProto, resolved on demand
   * rather than cached here.
   */
  private static abstract class ttsBaseDescriptorSupplier
      implements ProtoFileDescriptorSupplier, ProtoServiceDescriptorSupplier {
    ttsBaseDescriptorSupplier() {}

    public Descriptors.FileDescriptor getFileDescriptor() {
      return TTSProto.getDescriptor();
    }

    public Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its short proto name "tts" inside the file descriptor, not by
      // SERVICE_NAME.
      return getFileDescriptor().findServiceByName("tts");
    }
  }

  private static final class ttsFileDescriptorSupplier
      extends ttsBaseDescriptorSupplier {
    ttsFileDescriptorSupplier() {}
  }

  private static final class ttsMethodDescriptorSupplier
      extends ttsBaseDescriptorSupplier
      implements ProtoMethodDescriptorSupplier {
    private final String methodName;

    ttsMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * Resolves the method by the name given at construction, for example "Synthesize", each time
     * it is asked.
     */
    public Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  private static volatile ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked locking as the method getters. Calling those getters while
   * already holding the ttsGrpc lock is allowed because Java monitors are reentrant.
   */
  public static ServiceDescriptor getServiceDescriptor() {
    ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ttsGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Registers both method descriptors under SERVICE_NAME, so the server definition from
          // bindService lists exactly these two calls.
          serviceDescriptor = result = ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new ttsFileDescriptorSupplier())
              .addMethod(getSynthesizeMethod())
              .addMethod(getStreamingSynthesizeMethod())
              .build();
        }
      }
    }
    return result;
  }
}
