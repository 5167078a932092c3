package com.safedk.android.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/** Sends a multipart/form-data request: form fields and files, in the order they are added. */
public class MultipartUtility {
    private static final String LINE_END = "\r\n";

    /**
     * One boundary per request: "SafeDK" followed by the current epoch millis. It goes into the
     * Content-Type header and before every part.
     */
    private final String boundary = "SafeDK" + System.currentTimeMillis();
    private final String charset;
    private final SafeDKUrlConnection connection;
    private final OutputStream out;
    private int responseCode;

    public MultipartUtility(String method, String url, String charset, int timeout, Map<String, String> headers) throws IOException {
        this.charset = charset;
        connection = new SafeDKUrlConnection(new URL(url).openConnection());
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        // The caller's headers are set after this one, so a "Content-Type" entry in the map would
        // replace the boundary header.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // The output stream is opened last, because request properties can no longer be set once
        // it is open.
        out = connection.getOutputStream();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }

    /**
     * Each part is a "--boundary" line, its headers, a blank line, then the value and CRLF. The
     * name and value are written as given, without escaping.
     */
    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END
                + value + LINE_END);
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        // The type is guessed from the file name only. An unknown extension falls back to
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\""
                + LINE_END + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END + LINE_END);
        // The file is copied in 4 KB chunks, so a large file is never held whole in memory.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        write(LINE_END);
    }

    /** Ends the form and sends it; the server's answer code is then kept for getResponseCode. */
    public void finish() throws IOException {
        // The closing boundary has two trailing dashes. Parts added after it would fall outside
        // the form.
        write("--" + boundary + "--" + LINE_END);
        out.close();
        // Reading the code sends the request and waits for the answer. Before finish,
        // getResponseCode returns 0.
        responseCode = connection.getResponseCode();
        connection.disconnect();
    }

    public int getResponseCode() {
        return responseCode;
    }
}
