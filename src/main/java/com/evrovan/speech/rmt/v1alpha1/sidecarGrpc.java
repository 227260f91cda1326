/*
 * Describes a gRPC service with two server-streaming calls, Watch and Get, and provides both the
 * client side and the server side of it. Each method descriptor and the service descriptor is
 * built lazily on first use and cached in a volatile static field. Every client stub and the
 * server binding share these cached objects. Clients get an async stub (responses arrive through a
 * StreamObserver) or a blocking stub (responses come from an Iterator) from a Channel. Servers
 * subclass the abstract base, override the calls they serve and register bindService(); incoming
 * calls reach the subclass through MethodHandlers, which switches on a small integer id.
 */
package com.evrovan.speech.rmt.v1alpha1;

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

public final class sidecarGrpc {

  private sidecarGrpc() {}

  public static final String SERVICE_NAME = "sogou.speech.rmt.v1alpha1.sidecar";

  // Static method descriptors that strictly reflect the proto.
  private static volatile MethodDescriptor<WatchRequest, WatchResponse> getWatchMethod;

  /**
   * Set when the class loads by calling the getter, so it holds the same cached instance that
   * later getWatchMethod() calls return.
   */
  @Deprecated
  public static final MethodDescriptor<WatchRequest, WatchResponse> METHOD_WATCH = getWatchMethod();

  /**
   * Uses double-checked locking: it reads the volatile field into a local once, and only if that
   * is null locks the class and checks again, so exactly one thread builds the descriptor. The
   * descriptor marks the call as server streaming, names it SERVICE_NAME plus "/Watch", marshals
   * through protobuf default instances, and attaches a supplier that finds "Watch" in the proto
   * file descriptor.
   */
  public static MethodDescriptor<WatchRequest, WatchResponse> getWatchMethod() {
    MethodDescriptor<WatchRequest, WatchResponse> getWatchMethod;
    if ((getWatchMethod = sidecarGrpc.getWatchMethod) == null) {
      synchronized (sidecarGrpc.class) {
        if ((getWatchMethod = sidecarGrpc.getWatchMethod) == null) {
          sidecarGrpc.getWatchMethod = getWatchMethod = 
              MethodDescriptor.<WatchRequest, WatchResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Watch"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoUtils.marshaller(
                  WatchRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoUtils.marshaller(
                  WatchResponse.getDefaultInstance()))
                  .setSchemaDescriptor(new sidecarMethodDescriptorSupplier("Watch"))
                  .build();
        }
      }
    }
    return getWatchMethod;
  }

  private static volatile MethodDescriptor<GetRequest, GetResponse> getGetMethod;

  @Deprecated
  public static final MethodDescriptor<GetRequest, GetResponse> METHOD_GET = getGetMethod();

  /**
   * Same lazy, double-checked construction as getWatchMethod, for Get; it is also server
   * streaming, so a single GetRequest yields a stream of GetResponse messages.
   */
  public static MethodDescriptor<GetRequest, GetResponse> getGetMethod() {
    MethodDescriptor<GetRequest, GetResponse> getGetMethod;
    if ((getGetMethod = sidecarGrpc.getGetMethod) == null) {
      synchronized (sidecarGrpc.class) {
        if ((getGetMethod = sidecarGrpc.getGetMethod) == null) {
          sidecarGrpc.getGetMethod = getGetMethod = 
              MethodDescriptor.<GetRequest, GetResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Get"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoUtils.marshaller(
                  GetRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoUtils.marshaller(
                  GetResponse.getDefaultInstance()))
                  .setSchemaDescriptor(new sidecarMethodDescriptorSupplier("Get"))
                  .build();
        }
      }
    }
    return getGetMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static sidecarStub newStub(Channel channel) {
    return new sidecarStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static sidecarBlockingStub newBlockingStub(
      Channel channel) {
    return new sidecarBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static sidecarFutureStub newFutureStub(
      Channel channel) {
    return new sidecarFutureStub(channel);
  }

  /**
   * The default methods answer with an UNIMPLEMENTED status rather than throwing, so a subclass
   * needs to override only the calls it serves.
   */
  public static abstract class sidecarImplBase {

    public void watch(WatchRequest request,
        StreamObserver<WatchResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getWatchMethod(), responseObserver);
    }

    public void get(GetRequest request,
        StreamObserver<GetResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getGetMethod(), responseObserver);
    }

    /**
     * Pairs each method descriptor with a MethodHandlers that carries this instance and the
     * matching id. Descriptor and id must agree, because invoke uses the id to choose the override
     * and to cast the request to its type.
     */
    public final ServerServiceDefinition bindService() {
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getWatchMethod(),
            ServerCalls.asyncServerStreamingCall(
              (ServerCalls.ServerStreamingMethod<WatchRequest, WatchResponse>)
              new MethodHandlers<
                WatchRequest,
                WatchResponse>(
                  this, METHODID_WATCH)))
          .addMethod(
            getGetMethod(),
            ServerCalls.asyncServerStreamingCall(
              (ServerCalls.ServerStreamingMethod<GetRequest, GetResponse>)
              new MethodHandlers<
                GetRequest,
                GetResponse>(
                  this, METHODID_GET)))
          .build();
    }
  }

  /**
   * Calls return at once and deliver each response, then completion or an error, to the supplied
   * observer. AbstractStub's with-methods call build to make a copy with changed CallOptions, such
   * as a deadline, and leave the original unchanged.
   */
  public static final class sidecarStub extends AbstractStub<sidecarStub> {
    private sidecarStub(Channel channel) {
      super(channel);
    }

    private sidecarStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected sidecarStub build(Channel channel,
        CallOptions callOptions) {
      return new sidecarStub(channel, callOptions);
    }

    public void watch(WatchRequest request,
        StreamObserver<WatchResponse> responseObserver) {
      // Opens a new ClientCall for every invocation using the stub's current call options; the
      // single request is sent and the client side is half-closed.
      ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getWatchMethod(), getCallOptions()), request, responseObserver);
    }

    public void get(GetRequest request,
        StreamObserver<GetResponse> responseObserver) {
      ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Each call blocks only as the returned Iterator is advanced: hasNext or next waits for the next
   * message, and a failed call surfaces as a StatusRuntimeException from the iterator.
   */
  public static final class sidecarBlockingStub extends AbstractStub<sidecarBlockingStub> {
    private sidecarBlockingStub(Channel channel) {
      super(channel);
    }

    private sidecarBlockingStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected sidecarBlockingStub build(Channel channel,
        CallOptions callOptions) {
      return new sidecarBlockingStub(channel, callOptions);
    }

    public Iterator<WatchResponse> watch(
        WatchRequest request) {
      return ClientCalls.blockingServerStreamingCall(
          getChannel(), getWatchMethod(), getCallOptions(), request);
    }

    public Iterator<GetResponse> get(
        GetRequest request) {
      return ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetMethod(), getCallOptions(), request);
    }
  }

  /**
   * Declares no call methods of its own, so it offers only what AbstractStub provides, such as
   * deriving copies with other CallOptions.
   */
  public static final class sidecarFutureStub extends AbstractStub<sidecarFutureStub> {
    private sidecarFutureStub(Channel channel) {
      super(channel);
    }

    private sidecarFutureStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected sidecarFutureStub build(Channel channel,
        CallOptions callOptions) {
      return new sidecarFutureStub(channel, callOptions);
    }
  }

  /**
   * Dispatch ids for MethodHandlers; each must be distinct and must match the id passed for the
   * same method in bindService.
   */
  private static final int METHODID_WATCH = 0;
  private static final int METHODID_GET = 1;

  /**
   * One adapter class implements all four handler interfaces so that a single type can be cast to
   * whichever kind ServerCalls needs; bindService uses it only as a server-streaming method.
   */
  private static final class MethodHandlers<Req, Resp> implements
      ServerCalls.UnaryMethod<Req, Resp>,
      ServerCalls.ClientStreamingMethod<Req, Resp>,
      ServerCalls.ServerStreamingMethod<Req, Resp>,
      ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final sidecarImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(sidecarImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, StreamObserver<Resp> responseObserver) {
      // Routes to the override chosen by methodId; any id other than the two constants reaches the
      // AssertionError.
      switch (methodId) {
        case METHODID_WATCH:
          serviceImpl.watch((WatchRequest) request,
              (StreamObserver<WatchResponse>) responseObserver);
          break;
        case METHODID_GET:
          serviceImpl.get((GetRequest) request,
              (StreamObserver<GetResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    /**
     * This request-stream form serves client-streaming and bidirectional calls. No method bound in
     * bindService uses it, so every id falls through to the AssertionError.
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
   * Resolves protobuf reflection data from SidecarProto: first the file descriptor, then the
   * service named "sidecar" inside it. One subclass adds nothing, and the other adds a lookup of a
   * method by name.
   */
  private static abstract class sidecarBaseDescriptorSupplier
      implements ProtoFileDescriptorSupplier, ProtoServiceDescriptorSupplier {
    sidecarBaseDescriptorSupplier() {}

    public Descriptors.FileDescriptor getFileDescriptor() {
      return SidecarProto.getDescriptor();
    }

    public Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("sidecar");
    }
  }

  private static final class sidecarFileDescriptorSupplier
      extends sidecarBaseDescriptorSupplier {
    sidecarFileDescriptorSupplier() {}
  }

  private static final class sidecarMethodDescriptorSupplier
      extends sidecarBaseDescriptorSupplier
      implements ProtoMethodDescriptorSupplier {
    private final String methodName;

    sidecarMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    /**
     * Looks the method up by its short proto name each time it is asked, and returns null if the
     * service declares no such name.
     */
    public Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  private static volatile ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked caching as the method getters. The built descriptor lists both
   * methods, and building a ServerServiceDefinition from it requires a handler for each one, which
   * bindService supplies.
   */
  public static ServiceDescriptor getServiceDescriptor() {
    ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (sidecarGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new sidecarFileDescriptorSupplier())
              .addMethod(getWatchMethod())
              .addMethod(getGetMethod())
              .build();
        }
      }
    }
    return result;
  }
}
