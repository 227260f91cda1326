/* Part of the stand-in for the app backend (BackendStandIn): the front door on the backend's port. A real web server
 * takes a request whose query holds raw characters that java.net.URI refuses (the pen upgrade check sends its
 * equipment JSON unencoded: {"equipment_id":...}); the JDK HttpServer answers such a request 400 before any handler
 * runs. This front reads each request of a connection, percent-encodes those characters in its request line and
 * hands the request on, unchanged otherwise, to the HttpServer listening on an inner port; answers go back as they are. */
package com.evrovan.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class LenientHttpFront implements AutoCloseable {
    private final ServerSocket socket;
    private final int inner;

    LenientHttpFront(int port, int inner) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.inner = inner;
        Thread t = new Thread(this::accept, "backend-front");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "backend-front-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", inner)) {
            Thread back = new Thread(() -> {            // the server's side ended: so does the connection, as a web server's would
                copy(server, c);
                try { c.close(); } catch (IOException ignored) { }
            }, "backend-front-back");
            back.setDaemon(true);
            back.start();
            InputStream in = c.getInputStream();
            OutputStream out = server.getOutputStream();
            for (String head; (head = readHead(in)) != null; ) {
                int sp = head.indexOf(' '), sp2 = head.indexOf(' ', sp + 1);
                if (sp > 0 && sp2 > sp) head = head.substring(0, sp + 1) + encode(head.substring(sp + 1, sp2)) + head.substring(sp2);
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                String lower = head.toLowerCase(Locale.ROOT);
                if (lower.contains("\ntransfer-encoding: chunked")) {
                    for (long n; (n = Long.parseLong(line(in, out).trim().split(";")[0], 16)) > 0; ) {
                        copy(in, out, n);
                        line(in, out);
                    }
                    while (!line(in, out).isEmpty()) { }
                } else {
                    int i = lower.indexOf("\ncontent-length:");
                    if (i >= 0) copy(in, out, Long.parseLong(lower.substring(i + 16, lower.indexOf('\r', i)).trim()));
                }
                out.flush();
            }
            server.shutdownOutput();
            back.join();
        } catch (IOException | InterruptedException | RuntimeException ignored) {
        }
    }

    /** The request line and headers up to the blank line, or null at the end of the connection. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) >= 0; ) {
            b.write(ch);
            String s = b.toString("ISO-8859-1");
            if (s.endsWith("\r\n\r\n")) return s;
        }
        return null;
    }

    /** One line passed on; answers it without its line end. */
    private static String line(InputStream in, OutputStream out) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int ch; (ch = in.read()) >= 0; ) {
            out.write(ch);
            if (ch == '\n') break;
            s.append((char) ch);
        }
        return s.toString().trim();
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r) out.write(buf, 0, r);
    }

    private static void copy(Socket from, Socket to) {
        try {
            byte[] buf = new byte[8192];
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int r; (r = in.read(buf)) > 0; ) { out.write(buf, 0, r); out.flush(); }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** The request target with the characters java.net.URI refuses percent-encoded (its bytes as sent). */
    static String encode(String target) {
        StringBuilder s = new StringBuilder();
        for (byte b : target.getBytes(StandardCharsets.ISO_8859_1)) {
            int ch = b & 0xff;
            if (ch > 0x20 && ch < 0x7f && "\"<>{}|\\^`[] ".indexOf(ch) < 0) s.append((char) ch);
            else s.append(String.format("%%%02X", ch));
        }
        return s.toString();
    }

    @Override
    public void close() throws IOException { socket.close(); }
}
