// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: posts form
// parameters to <server url><method> and hands the answer back on the main thread.
package com.aosc.brucha.registration;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class API {

    public interface ApiListener<T> {
        void loadComplete(T object);

        void loadError(String error);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static String serverUrl;

    private final String method;
    private final StringBuilder form = new StringBuilder();

    private API(String method) {
        this.method = method;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static API prepareRequest(String method) {
        return new API(method);
    }

    /** A null value is left out, so the server sees the parameter as missing. */
    public API putParam(String name, String value) {
        if (value != null) {
            try {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    /** Sends the request and ignores the answer. */
    public void execute() {
        send(null, null);
    }

    /** Turns the JSON answer into the listener's type argument. */
    public <T> void execute(ApiListener<T> listener) {
        Type type = ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        send(listener, type);
    }

    public void downloadString(ApiListener<String> listener) {
        send(listener, String.class);
    }

    @SuppressWarnings("unchecked")
    private void send(final ApiListener listener, final Type type) {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                String error = null;
                try {
                    String body = post();
                    result = type == String.class || type == null ? body : new Gson().fromJson(body, type);
                } catch (Exception e) {
                    result = null;
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                if (listener == null) return;
                final Object answer = result;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) listener.loadError(message);
                        else listener.loadComplete(answer);
                    }
                });
            }
        });
    }

    private String post() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + method).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 400) throw new Exception("HTTP " + code + ": " + body);
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
