package com.dalvelio.ess.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the server stand-in and its answer: the form fields (plain, or decoded from the app's wire
 * encoding), the headers, the size of an uploaded file part, and the answer shapes that the app's callers read.
 */
public final class Exchange implements AutoCloseable {

    private final HttpExchange http;
    private final byte[] body;
    private final Map<String, String> form = new HashMap<>();
    private boolean answered;

    Exchange(HttpExchange http) throws IOException {
        this.http = http;
        try (InputStream in = http.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toByteArray();
        }
        String type = http.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                form.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A form field as it was sent, or null. */
    public String field(String name) {
        return form.get(name);
    }

    /** A form field that the app encodes (Utils.encodeString and its other names), decoded; or null. */
    public String decoded(String name) {
        String value = form.get(name);
        return value == null ? null : new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /** A request header, or null. */
    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** The size in bytes of the multipart file part of that name, or -1 when none came. */
    public int fileSize(String part) {
        String type = http.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            return -1;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("name=\"" + part + "\"");
        if (start < 0) {
            return -1;
        }
        int content = text.indexOf("\r\n\r\n", start) + 4;
        int end = text.indexOf("\r\n" + boundary, content);
        return end - content;
    }

    /** The ASMX answer {"d": text}, where the text is a code or a JSON document written into the string. */
    public void d(Object text) throws IOException, JSONException {
        send(200, "application/json; charset=utf-8", new JSONObject().put("d", String.valueOf(text)).toString());
    }

    /** The XML answer of the services called through OkHttp: {@code <string>text</string>}. */
    public void xml(String text) throws IOException {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        send(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<string xmlns=\"http://tempuri.org/\">" + escaped + "</string>");
    }

    public void send(int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
        answered = true;
    }

    @Override
    public void close() throws IOException {
        if (!answered) {
            send(500, "text/plain", "no answer");
        }
        http.close();
    }
}
