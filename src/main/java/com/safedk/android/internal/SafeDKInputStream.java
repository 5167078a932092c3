/*
 * Wraps another input stream and passes every call through to it, while gathering as text the
 * bytes returned by the two array reads. On close, the gathered text is logged and handed to
 * CreativeInfoManager.onAdFetched together with the SDK package name. mark and reset save and
 * restore the gathered text along with the wrapped stream's position, so re-read bytes are not
 * counted twice. Single-byte reads and skips move through the stream without adding anything to
 * the text.
 */
package com.safedk.android.internal;

import android.support.annotation.NonNull;
import android.util.Log;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class SafeDKInputStream extends InputStream {
    private final static  String TAG = "SafeDKInputStream";
    private final static  String ALTERNATIVE_TAG = "SafeDKInputStream1";

    private InputStream impl;
    /**
     * Text gathered so far. It starts empty, grows with each read that returns bytes, and is the
     * payload reported on close.
     */
    private String value = "";
    /** The text gathered when mark was called, restored by reset so re-read bytes are not gathered twice. */
    private String markedValue = "";
    private String sdkPackageName;

    public SafeDKInputStream(String sdkPackageName,InputStream other) {
        this.sdkPackageName = sdkPackageName;
        this.impl = other;
    }

    /**
     * Copies only the bytes just filled, from offset to offset plus length, and decodes them with
     * the platform default charset. For example, offset 4 and a result of 3 gather buffer[4..6].
     * Because length is the wrapped read's result, an end-of-stream -1 or a zero-byte read adds
     * nothing. Any failure here is logged and swallowed, so the caller's read still returns its
     * normal result.
     */
    private void handleStreamRead(byte[] buffer, int offset, int length) {
        try {
            if (length > 0) {
                byte[] subBuffer = Arrays.copyOfRange(buffer, offset, offset + length);
                String creativeValue = new String(subBuffer);
                Logger.d(ALTERNATIVE_TAG, creativeValue);
                value += creativeValue;
            }
        } catch (Throwable th) {
            try {
                Logger.e(TAG, th.getMessage());
            } catch (Throwable th2) {
                //Swallowing all exceptions thrown from SafeDK and letting the app live
            }
        }
    }
    @Override
    public int available() throws IOException {
        return this.impl.available();
    }

    @Override
    public void close() throws IOException {

        // The wrapped stream is closed first; if that throws, the log and the onAdFetched report
        // below are not sent.
        this.impl.close();

        Log.d(TAG, this.value);
        CreativeInfoManager.onAdFetched(sdkPackageName, value, null);
    }

    @Override
    public boolean markSupported() {
        return this.impl.markSupported();
    }

    @Override
    public int read() throws IOException {
        Logger.d(TAG, "read()");
        return this.impl.read();
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        int readResult = this.impl.read(buffer);
        // The read's result is passed as the length, so only bytes actually filled are gathered,
        // not the whole buffer.
        handleStreamRead(buffer, 0, readResult);
        return readResult;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
        int readResult = this.impl.read(buffer, offset, length);
        handleStreamRead(buffer, offset, readResult);
        return readResult;
    }

    @Override
    public synchronized void mark(int readlimit) {
        this.impl.mark(readlimit);
        this.markedValue = this.value;
    }

    @Override
    public synchronized void reset() throws IOException {
        this.impl.reset();
        this.value = this.markedValue;
    }


    @Override
    public long skip(long byteCount) throws IOException {
        return this.impl.skip(byteCount);
    }
}
