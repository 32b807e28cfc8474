/*
 * Sends a blocking HTTP request with HttpURLConnection and returns the response body as a UTF-8
 * string. get and post are shortcuts over send, and form builds the url-encoded body that both
 * post and ApiTask.post send. The body of a failed response is read from the error stream and
 * searched for a JSON Message, which becomes the exception's reason phrase; errorBody and
 * messageOf read these back from a caught exception. Each call opens its own connection and closes
 * it in finally, so calls share no state.
 */
package com.zalnotra.android;

import org.apache.http.client.HttpResponseException;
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

/**
 * The one way the app calls its server. Signed-in calls send the access token as a Bearer
 * token; an answer outside 2xx is thrown as an ApiException carrying its status, so that
 * SessionExpiredHandler can tell a 401, and the JSON error body when there is one.
 */
public class ApiClient {

    /**
     * Extends HttpResponseException so that messageOf can read the message as the reason phrase;
     * body stays null when the error response was not JSON.
     */
    public static class ApiException extends HttpResponseException {
        public final JSONObject body;

        ApiException(int statusCode, String message, JSONObject body) {
            super(statusCode, message);
            this.body = body;
        }
    }

    public static String get(String url, String token) throws IOException {
        return send("GET", url, token, null, null);
    }

    /**
     * Posts a form of name/value pairs; pairs whose value is null are left out.
     */
    public static String post(String url, String token, String... namesAndValues) throws IOException {
        return send("POST", url, token, "application/x-www-form-urlencoded", form(namesAndValues));
    }

    static byte[] form(String... namesAndValues) {
        StringBuilder form = new StringBuilder();
        try {
            // Walks the names and values in pairs, and a trailing name with no value is dropped:
            // ("Amount", "5", "Note", null) gives Amount=5.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                if (namesAndValues[i + 1] == null) continue;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            return form.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this is unreachable in practice.
            throw new AssertionError(e);
        }
    }

    public static String send(String method, String url, String token, String contentType, byte[] body)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // A null or empty token sends the request with no Authorization header.
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // A fixed length lets the connection send Content-Length rather than buffer or
                // chunk the body.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // From 400 up the body is on the error stream, and getInputStream would throw there. A
            // 3xx response that is not followed is read normally and then fails the 2xx check
            // below.
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status / 100 != 2) {
                JSONObject json = null;
                String message = connection.getResponseMessage();
                try {
                    json = new JSONObject(text);
                    // optString keeps the status line's message when the JSON has no Message key.
                    message = json.optString("Message", message);
                } catch (JSONException e) {
                    // not a JSON error body: the status line's message stays
                }
                throw new ApiException(status, message, json);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the error has no body; that reads as an empty
        // string, which then fails JSON parsing and keeps the status message.
        if (in == null) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * The JSON error body of a failed call, or null.
     */
    public static JSONObject errorBody(Exception e) {
        return e instanceof ApiException ? ((ApiException) e).body : null;
    }

    /**
     * The server's message for a failed call, to show the user.
     */
    public static String messageOf(Exception e) {
        // Any HttpResponseException gives its reason phrase, not only ApiException; other
        // exceptions give their own message, which may be null.
        return e instanceof HttpResponseException ? ((HttpResponseException) e).getReasonPhrase() : e.getMessage();
    }
}
