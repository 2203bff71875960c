package com.dalvelio.ess.vibe.api;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts form fields to a web service and reads its JSON answer.
 */
public class JsonHttpClient {

    /**
     * Posts the pairs, in their order, as an application/x-www-form-urlencoded form to the URL and
     * returns the JSON object answered. On any failure (no connection, an error status, an answer
     * that is not a JSON object) it returns an empty object, which the callers read as no
     * connection.
     */
    public static JSONObject postJsonRequest(List<? extends NameValuePair> params, String url) {
        HttpURLConnection connection = null;
        try {
            // The form is encoded before connecting, so an encoding failure opens no connection.
            byte[] form = encodeForm(params).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // The body is written and closed before any reading; getInputStream then waits for the
            // answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            // For an HTTP error status (400 and up) getInputStream throws IOException, which lands
            // in the catch and returns an empty object.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                // An answer that is a JSON array or plain text fails here with JSONException and
                // also gives an empty object.
                return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        } finally {
            // Runs after the return as well, so the connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** name=value pairs joined by "&"; a pair without a value is sent as its name alone. */
    private static String encodeForm(List<? extends NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            // "&" goes only between pairs: [a=1, b=null, c="x y"] gives "a=1&b&c=x+y"; an empty
            // list gives "".
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            if (pair.getValue() != null) {
                form.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
