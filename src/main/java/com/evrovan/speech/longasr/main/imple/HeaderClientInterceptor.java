/*
 * Wraps each new call made on the channel. When the call starts, every entry of the header map is
 * added to its outgoing metadata as an ASCII header, and the start is then passed on. The map is
 * read at each start, so later changes to it show up on later calls.
 */
package com.evrovan.speech.longasr.main.imple;

import java.util.Map;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

/**
 * Puts the given headers (token, app and device identity) on every call of the channel.
 */
public class HeaderClientInterceptor implements ClientInterceptor {
    private final Map<String, String> headers;

    public HeaderClientInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata metadata) {
                // Metadata.Key.of checks each name. A key ending in "-bin" is refused with the
                // ASCII marshaller and throws when the call starts.
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    metadata.put(Metadata.Key.of(e.getKey(), Metadata.ASCII_STRING_MARSHALLER), e.getValue());
                }
                super.start(responseListener, metadata);
            }
        };
    }
}
