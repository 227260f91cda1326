/*
 * Provides client and server plumbing for one unary RPC that takes a TranslateTextRequest and
 * returns a TranslateTextResponse. A lazily built method descriptor is the shared piece: all three
 * client stubs open calls with it, the server base class binds it to a dispatcher, and the service
 * descriptor lists it. Both descriptors are built once under the class lock and cached in volatile
 * fields, so any thread may call either getter first.
 */
package com.evrovan.speech.mt.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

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
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

public final class mtGrpc {

  private mtGrpc() {}

  /**
   * Prefix of the method path that client and server must agree on; getServiceDescriptor also
   * registers the service under this name.
   */
  public static final String SERVICE_NAME = "sogou.speech.mt.v1.mt";


  /**
   * Filled during class initialisation by the getter, so it is the same cached instance that later
   * getter calls return.
   */
  @Deprecated
  public static final MethodDescriptor<TranslateTextRequest, TranslateTextResponse> METHOD_TRANSLATE_TEXT =
      getTranslateTextMethod();


  /**
   * Volatile so that the unlocked first read in the getter sees a fully built descriptor published
   * by another thread.
   */
  private static volatile MethodDescriptor<TranslateTextRequest, TranslateTextResponse> getTranslateTextMethod;


  private static volatile ServiceDescriptor serviceDescriptor;

  
  public static MethodDescriptor<TranslateTextRequest, TranslateTextResponse> getTranslateTextMethod() {
    MethodDescriptor<TranslateTextRequest, TranslateTextResponse> getTranslateTextMethod;
    // Fast path: the field is read once into a local, so the value tested is the value returned,
    // and no lock is taken once the descriptor is built.
    if ((getTranslateTextMethod = mtGrpc.getTranslateTextMethod) == null) {
      synchronized (mtGrpc.class) {
        // Rechecked under the lock so that two threads racing past the first test build only one
        // descriptor.
        if ((getTranslateTextMethod = mtGrpc.getTranslateTextMethod) == null) {
          // The path joins the service name and TranslateText with a slash, the marshallers come
          // from the messages' default instances, and the supplier exposes the protobuf schema to
          // tools that read it.
          mtGrpc.getTranslateTextMethod = getTranslateTextMethod = 
              MethodDescriptor.<TranslateTextRequest, TranslateTextResponse>newBuilder()
                  .setType(MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "sogou.speech.mt.v1.mt", "TranslateText"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(ProtoUtils.marshaller(TranslateTextRequest.getDefaultInstance()))
                  .setResponseMarshaller(ProtoUtils.marshaller(TranslateTextResponse.getDefaultInstance()))
                  .setSchemaDescriptor(new mtMethodDescriptorSupplier("TranslateText"))
                  .build();
          }
        }
     }
     return getTranslateTextMethod;
  }

  
  /**
   * The stub factories differ only in how the caller receives the reply: a callback, a blocking
   * return, or a ListenableFuture.
   */
  public static mtStub newStub(Channel channel) {
    return new mtStub(channel);
  }

  
  public static mtBlockingStub newBlockingStub(
      Channel channel) {
    return new mtBlockingStub(channel);
  }

  
  public static mtFutureStub newFutureStub(
      Channel channel) {
    return new mtFutureStub(channel);
  }

  
  /**
   * Subclass this, override translateText, and register the result of bindService with a gRPC
   * server.
   */
  public abstract static class mtImplBase {

    
    public void translateText(TranslateTextRequest request,
        StreamObserver<TranslateTextResponse> responseObserver) {
      // Without an override, each call is answered with an UNIMPLEMENTED status rather than being
      // left without a reply.
      asyncUnimplementedUnaryCall(getTranslateTextMethod(), responseObserver);
    }

    /**
     * The dispatcher tagged METHODID_TRANSLATE_TEXT calls back into this instance's translateText.
     */
    public final ServerServiceDefinition bindService() {
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getTranslateTextMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                TranslateTextRequest,
                TranslateTextResponse>(
                  this, METHODID_TRANSLATE_TEXT)))
          .build();
    }
  }

  
  public static final class mtStub extends AbstractStub<mtStub> {
    private mtStub(Channel channel) {
      super(channel);
    }

    private mtStub(Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when options change, for example through withDeadline, so the copy
     * keeps this stub type together with the new CallOptions.
     */
    @Override
    protected mtStub build(Channel channel, CallOptions callOptions) {
      return new mtStub(channel, callOptions);
    }

    
    public void translateText(TranslateTextRequest request,
        StreamObserver<TranslateTextResponse> responseObserver) {
      // A fresh ClientCall is opened on each invocation; the result or the error reaches
      // responseObserver.
      asyncUnaryCall(
          getChannel().newCall(getTranslateTextMethod(), getCallOptions()), request, responseObserver);
    }
  }

  
  public static final class mtBlockingStub extends AbstractStub<mtBlockingStub> {
    private mtBlockingStub(Channel channel) {
      super(channel);
    }

    private mtBlockingStub(Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected mtBlockingStub build(Channel channel, CallOptions callOptions) {
      return new mtBlockingStub(channel, callOptions);
    }

    
    public TranslateTextResponse translateText(TranslateTextRequest request) {
      // The calling thread waits; a failed call surfaces as a StatusRuntimeException.
      return blockingUnaryCall(
          getChannel(), getTranslateTextMethod(), getCallOptions(), request);
    }
  }

  
  public static final class mtFutureStub extends AbstractStub<mtFutureStub> {
    private mtFutureStub(Channel channel) {
      super(channel);
    }

    private mtFutureStub(Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected mtFutureStub build(Channel channel, CallOptions callOptions) {
      return new mtFutureStub(channel, callOptions);
    }

    
    public ListenableFuture<TranslateTextResponse> translateText(
        TranslateTextRequest request) {
      // Returns at once; the future later completes with the response or fails with the call's
      // status.
      return futureUnaryCall(
          getChannel().newCall(getTranslateTextMethod(), getCallOptions()), request);
    }
  }

  private static final int METHODID_TRANSLATE_TEXT = 0;

  /**
   * Implements every ServerCalls handler shape and routes calls by methodId; only the unary shape
   * has a case.
   */
  private static final class MethodHandlers<Req, Resp> implements
      ServerCalls.UnaryMethod<Req, Resp>,
      ServerCalls.ServerStreamingMethod<Req, Resp>,
      ServerCalls.ClientStreamingMethod<Req, Resp>,
      ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final mtImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(mtImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, StreamObserver<Resp> responseObserver) {
      // The casts hold because bindService pairs this id only with the TranslateText descriptor.
      switch (methodId) {
        case METHODID_TRANSLATE_TEXT:
          serviceImpl.translateText((TranslateTextRequest) request,
              (StreamObserver<TranslateTextResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public StreamObserver<Req> invoke(
        StreamObserver<Resp> responseObserver) {
      // No streaming method exists, so every id reaches the AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * The service is looked up by its short proto name inside MTProto's file descriptor, not by
   * SERVICE_NAME.
   */
  private static abstract class mtBaseDescriptorSupplier
      implements ProtoFileDescriptorSupplier, ProtoServiceDescriptorSupplier {
    mtBaseDescriptorSupplier() {}

    public Descriptors.FileDescriptor getFileDescriptor() {
      return MTProto.getDescriptor();
    }

    public Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("mt");
    }
  }

  private static final class mtFileDescriptorSupplier
      extends mtBaseDescriptorSupplier {
    mtFileDescriptorSupplier() {}
  }

  private static final class mtMethodDescriptorSupplier
      extends mtBaseDescriptorSupplier
      implements ProtoMethodDescriptorSupplier {
    private final String methodName;

    mtMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * The method is looked up by name on each call; a name absent from the proto service yields
     * null.
     */
    public Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Uses the same double-checked locking, and calls getTranslateTextMethod so that both
   * descriptors share one method instance.
   */
  public static ServiceDescriptor getServiceDescriptor() {
    ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (mtGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new mtFileDescriptorSupplier())
              .addMethod(getTranslateTextMethod())
              .build();
        }
      }
    }
    return result;
  }
}
