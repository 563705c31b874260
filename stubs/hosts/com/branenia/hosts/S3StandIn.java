/*
 * A plain stand-in for the S3 storage the app uploads device photos to, used by the tests and the
 * start command: a JDK HttpServer on 127.0.0.1 with a port chosen at run time that keeps every
 * object it is sent (PUT or POST /<bucket>/<key>, path-style as S3UploadManager asks for; aws-chunked
 * bodies are decoded) and answers GET / HEAD / DELETE for it. The ETag is the hex md5 of the object,
 * which the AWS SDK checks. Signatures are not checked. The app's S3 client is pointed here with
 * the SDK's endpoint setting (AmazonS3Client.setEndpoint(endpoint()), see StandIns.pointS3).
 */
package com.branenia.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class S3StandIn {
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public S3StandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "s3-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    public S3StandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The endpoint for the SDK's S3 client. */
    public String endpoint() {
        return "http://127.0.0.1:" + port();
    }

    /** The stored object "<bucket>/<key>", or null. */
    public byte[] object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    public List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Everything after the leading slash becomes the object name, so no bucket is ever checked
        // to exist and the query string is dropped. Unlike S3, a bucket listing or a
        // multipart-upload step is handled here as a plain read or write of that name.
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        name = name.startsWith("/") ? name.substring(1) : name;
        String method = exchange.getRequestMethod();
        try {
            switch (method) {
                case "PUT":
                // A POST body is stored whole, whereas S3 takes a POST object upload as an HTML
                // form and stores only its file field.
                case "POST": {
                    byte[] body = SimDevice.readAll(exchange.getRequestBody());
                    String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                    String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
                    if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
                        body = decodeChunked(body);
                    }
                    objects.put(name, body);
                    exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                    exchange.sendResponseHeaders(200, -1);
                    break;
                }
                case "GET":
                case "HEAD": {
                    byte[] body = objects.get(name);
                    if (body == null) {
                        // The 404 is sent with no body, whereas S3 answers a failed GET with an
                        // XML error document.
                        exchange.sendResponseHeaders(404, -1);
                        break;
                    }
                    exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    if ("HEAD".equals(method)) {
                        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                        exchange.sendResponseHeaders(200, -1);
                    } else {
                        exchange.sendResponseHeaders(200, body.length);
                        OutputStream os = exchange.getResponseBody();
                        os.write(body);
                        os.close();
                    }
                    break;
                }
                case "DELETE":
                    objects.remove(name);
                    exchange.sendResponseHeaders(204, -1);
                    break;
                default:
                    exchange.sendResponseHeaders(405, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /** "<hex size>;chunk-signature=...\r\n<data>\r\n" ... "0;chunk-signature=...\r\n\r\n". */
    static byte[] decodeChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String line = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semi = line.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) {
                break;
            }
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
