/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils), which no package registry serves. Written from the
 * app's own calls only; it is not the xUtils source.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends HTTP requests on a background thread with HttpURLConnection and reports the outcome on the
 * main thread. Query parameters go into the URL; files make a multipart/form-data body, otherwise
 * the body is empty. A status below 300 is a success with the body as UTF-8 text.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final String BOUNDARY = "----xUtilsStandInBoundary7d4a6d158c9";

    private int connTimeout;
    private int soTimeout;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /** Sets both the connect and the read timeout, in milliseconds. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    /** Sets the read timeout, in milliseconds. */
    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own new thread and send returns nothing, unlike xUtils, which runs
        // requests on a shared thread pool and returns an HttpHandler that can cancel them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only onSuccess and onFailure are ever called here, while xUtils also
                            // reports onStart and onLoading progress to the callback.
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setRequestMethod(method.name());
            conn.setRequestProperty("Accept-Encoding", "gzip");
            if (method == HttpRequest.HttpMethod.POST) {
                // The body is buffered (no streaming mode), so Content-Length is set and a 301/302
                // can still be followed.
                conn.setDoOutput(true);
                if (!params.getFileParams().isEmpty()) {
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                }
                OutputStream out = conn.getOutputStream();
                if (!params.getFileParams().isEmpty()) {
                    writeMultipart(out, params.getFileParams());
                }
                out.close();
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Appends the query parameters, UTF-8 encoded, after a '?' or to a query the URL already has. */
    private static String withQuery(String url, RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        boolean first = url.indexOf('?') < 0;
        boolean open = url.endsWith("?") || url.endsWith("&");
        for (String[] pair : params.getQueryStringParams()) {
            if (first) {
                sb.append('?');
                first = false;
            } else if (open) {
                open = false;
            } else {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], "UTF-8"));
            if (pair[1] != null) {
                sb.append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, Map<String, File> files) throws IOException {
        for (Map.Entry<String, File> part : files.entrySet()) {
            File file = part.getValue();
            String head = "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
                    + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n"
                    + "Content-Transfer-Encoding: binary\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
