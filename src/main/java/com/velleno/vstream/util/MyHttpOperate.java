/*
 * Runs each form POST on a new thread of its own, so the call returns at once and the reply
 * arrives later through the caller's Handler. The parameters are URL-encoded into one body and
 * sent with the static cookie. The cookie is then overwritten by any Set-Cookie in the reply, so a
 * cookie set by one reply goes out with the requests that follow it.
 */
package com.velleno.vstream.util;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Form POSTs for the login and token requests. The reply comes back to the handler as
 * what = HTTP status and obj = body (also for 4xx and 5xx); a failed connection gives what = -1, obj = null.
 */
public class MyHttpOperate {

    /** The session cookie: sent with every request when not empty, replaced by any Set-Cookie of a reply. */
    public static String cookieString = "";

    /**
     * In milliseconds, for both the connect and the read wait; a timeout is a
     * SocketTimeoutException, an IOException, so the handler gets what = -1.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * encode names the charset used both to URL-encode params and to decode the reply, e.g.
     * "UTF-8"; an unknown name throws UnsupportedEncodingException, an IOException, which ends in
     * what = -1.
     */
    public static void submitPostData(final Handler h, final String strUrl, final Map<String, String> params, final String encode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The body is built before connecting so that its byte length can be sent as
                    // Content-Length.
                    byte[] data = getRequestData(params, encode).getBytes(encode);
                    conn = (HttpURLConnection) new URL(strUrl).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    if (cookieString != null && !cookieString.isEmpty()) {
                        conn.setRequestProperty("Cookie", cookieString);
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();

                    int code = conn.getResponseCode();
                    List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
                    if (cookies != null && !cookies.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (String cookie : cookies) {
                            if (sb.length() > 0) {
                                sb.append("; ");
                            }
                            // Keeps only the name=value part of each cookie and drops attributes;
                            // e.g. "sid=abc; Path=/" and "lang=en" become "sid=abc; lang=en".
                            sb.append(cookie.split(";", 2)[0]);
                        }
                        // Replaces rather than merges, so a cookie from an earlier reply that this
                        // reply does not send again is dropped.
                        cookieString = sb.toString();
                    }
                    // For a status of 400 or more, getInputStream throws, so the error stream is
                    // read instead; it can be null when there is no body, which gives obj = "".
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    String body = in == null ? "" : readStream(in, encode);
                    h.sendMessage(h.obtainMessage(code, body));
                } catch (IOException e) {
                    e.printStackTrace();
                    h.sendMessage(h.obtainMessage(-1, null));
                } finally {
                    // Runs after both success and failure, so the connection is released either
                    // way.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Joins the entries as encoded key=value pairs separated by &, in the map's iteration order;
     * e.g. {user="a b"} gives "user=a+b".
     */
    private static String getRequestData(Map<String, String> params, String encode) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), encode));
        }
        return sb.toString();
    }

    /**
     * Reads to end of stream in 1 KB chunks and decodes all the bytes at once, so a multi-byte
     * character split across two chunks still decodes correctly.
     */
    private static String readStream(InputStream in, String encode) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString(encode);
    }
}
