/*
 * Posts a love letter text as a URL-encoded form to the server's insertSingleQrText endpoint, on
 * the shared background executor. The response body is read in full and reported through
 * RequestCallback on that background thread, so callers must switch to the main thread before
 * touching views.
 */
package com.landalia.pluginmain.cloudmodule;

import com.landalia.plugincommonbase.callback.RequestCallback;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeRequest;
import com.landalia.pluginmain.executor.BackgroundExecutorHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CloudRequestUtils {
    /**
     * Uploads the request's text off the calling thread. The answer's body goes to
     * onSuccess(0, body); an HTTP error goes to onFailure(status, body), a failed connection to
     * onFailure(-1, exception).
     */
    public static void insertSingleQrText(QrCodeRequest request, RequestCallback callback) {
        // Running on the single-thread executor queues this upload behind any earlier background
        // task.
        BackgroundExecutorHolder.getExecutor().execute(() -> {
            try {
                URL url = new URL(CloudRequestHelper.getServerUrl() + "/qrcode/insertSingleQrText");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 10 seconds; a timeout surfaces as an exception and so reaches
                // onFailure(-1, e).
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // For example, the text "a b&c" is sent as qrText=a+b%26c.
                byte[] body = ("qrText=" + URLEncoder.encode(request.getQrText(), "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int status = connection.getResponseCode();
                // For status 400 and above, getInputStream would throw, so the error stream is
                // read instead; it can be null when there is no body.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = stream.read(buffer)) > 0; ) {
                            answer.write(buffer, 0, n);
                        }
                    }
                }
                connection.disconnect();
                String text = answer.toString("UTF-8");
                // Only 200 counts as success; any other 2xx or 3xx code also goes to onFailure
                // with its status.
                if (status == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(0, text);
                } else {
                    callback.onFailure(status, text);
                }
            } catch (Exception e) {
                callback.onFailure(-1, e);
            }
        });
    }
}
