/*
 * Wraps an HttpURLConnection so that requests made through it are reported to
 * NetworkBridge.monitorRequest with a start time, the URL and the type "http". Most methods pass
 * straight through to the wrapped connection. The connect method reports on each call, while
 * getResponseCode reports only if the connection had not connected yet. So calling connect and
 * then getResponseCode gives one report, not two.
 */
package com.safedk.android.network;

import com.safedk.android.internal.partials.NetworkBridge;
import com.safedk.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public class SafeDKUrlConnection {
    private static final String TAG = SafeDKUrlConnection.class.getSimpleName();
    private static final String REQUEST_TYPE = "http";

    private HttpURLConnection connection;

    public SafeDKUrlConnection(URLConnection urlConnection) {
        // A URLConnection that is not HTTP-based makes this cast throw ClassCastException; null
        // passes the cast and fails on the first delegated call instead.
        connection = (HttpURLConnection) urlConnection;
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public URL getURL() {
        return connection.getURL();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    public void disconnect() {
        connection.disconnect();
    }

    /**
     * Reports through NetworkBridge only when the "connected" field read false before the request,
     * so a request already reported by connect is not counted twice.
     */
    public int getResponseCode() throws IOException {
        // The time is taken before any work, so the reported start covers connecting as well as
        // waiting for the response.
        long requestStartTime = System.currentTimeMillis();
        // Only report the request when the underlying connection was not yet flagged as connected
        boolean connected = (Boolean) Utils.getReflectionFieldValue(connection, "connected");
        // The flag must be read before this call, because getResponseCode connects on its own and
        // would set the flag, which would suppress the report.
        int responseCode = connection.getResponseCode();

        if (!connected) {
            NetworkBridge.monitorRequest("com.safedk", requestStartTime, connection.getURL().toString(), REQUEST_TYPE);
        }
        return responseCode;
    }

    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    public void addRequestProperty(String key, String value) {
        connection.addRequestProperty(key, value);
    }

    public String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    public void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    public void setDoOutput(boolean doOutput) {
        connection.setDoOutput(doOutput);
    }

    public void setDoInput(boolean doInput) {
        connection.setDoInput(doInput);
    }

    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    public void connect() throws IOException {
        long requestStartTime = System.currentTimeMillis();
        // The report follows only when connect returns normally; if connect throws IOException,
        // the exception propagates and nothing is reported.
        connection.connect();
        NetworkBridge.monitorRequest("com.safedk", requestStartTime, connection.getURL().toString(), REQUEST_TYPE);
    }
}
