/*
 * Runs one HTTP request at a time on a new background thread and keeps the response for polling.
 * open starts run on that thread, and isReady reports the running flag, which stays true until run
 * ends, whether or not it succeeded. readData returns the body only once run has ended, and reset
 * clears the state between requests. run sets running to false only after body, responseCode and
 * error are final, and those fields are volatile, so a caller that sees the flag false also sees
 * the finished result.
 */
package jp.co.calvotor.puyotsu.platform.android;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.calvotor.puyotsu.listener.Storage;

public final class HttpDownloadTask implements Runnable, Storage {

    private static final int TIMEOUT_MILLIS = 30000;

    private volatile String url;
    private volatile byte[] body;
    /**
     * Cap on the bytes to read; open sets it to 1024, which run also uses as the first buffer
     * size.
     */
    private volatile int expectedLength;
    private volatile int receivedBytes;
    private volatile int responseCode;
    private volatile boolean running;
    private volatile Throwable error;
    private HttpURLConnection connection;
    private long lastActivityTime;
    private long waitStart;
    private boolean aborted;
    private boolean binaryBody;

    /**
     * The code is stored before the test, so a non-200 status stays in responseCode even though
     * run swallows the exception.
     */
    private void checkStatus(final int responseCode) {
        this.responseCode = responseCode;
        if (this.responseCode != HttpURLConnection.HTTP_OK) {
            throw new RuntimeException();
        }
    }

    private synchronized void setRunning(final boolean running) {
        this.running = running;
    }

    /**
     * Throws while an earlier request is still running; running is set before the thread starts,
     * so isReady is already true when open returns.
     */
    private synchronized void startRequest(final String url) {
        if (isReady()) {
            throw new IllegalStateException();
        }
        this.setRunning(true);
        this.url = url;
        this.body = null;
        this.expectedLength = 1024;
        this.receivedBytes = 0;
        this.responseCode = 0;
        this.error = null;
        this.waitStart = 0L;
        this.aborted = false;
        this.touch();
        this.binaryBody = false;
        new Thread(this).start();
    }

    private synchronized void touch() {
        this.lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Also throws while a request runs, since run still writes these fields.
     */
    @Override
    public final synchronized void reset() {
        if (isReady()) {
            throw new IllegalStateException();
        }
        setRunning(false);
        url = null;
        body = null;
        expectedLength = 0;
        receivedBytes = 0;
        responseCode = 0;
        error = null;
        waitStart = 0L;
        aborted = false;
        binaryBody = false;
    }

    @Override
    public final synchronized void open(final String s) {
        this.startRequest(s);
    }

    @Override
    public final synchronized boolean isReady() {
        return this.running;
    }

    /**
     * After the run this holds the trimmed body, or null if any error occurred.
     */
    @Override
    public final byte[] readData() {
        return isReady() ? null : this.body;
    }

    @Override
    public final void run() {
        this.connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            Throwable t = null;
            try {
                this.touch();
                // A malformed URL throws before connection is assigned; the status call then fails
                // on the null connection and is ignored, which leaves responseCode at 0.
                final URL url = new URL(this.url);
                // A null body selects GET; otherwise the body is sent by POST, marked as
                // octet-stream only when binaryBody is set.
                if (this.body == null) {
                    this.connection = (HttpURLConnection) url.openConnection();
                    this.connection.setRequestMethod("GET");
                    this.connection.setConnectTimeout(TIMEOUT_MILLIS);
                    this.connection.setReadTimeout(TIMEOUT_MILLIS);
                }
                else {
                    this.connection = (HttpURLConnection) url.openConnection();
                    this.connection.setRequestMethod("POST");
                    this.connection.setConnectTimeout(TIMEOUT_MILLIS);
                    this.connection.setReadTimeout(TIMEOUT_MILLIS);
                    if (this.binaryBody) {
                        this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                    }
                    this.connection.setDoOutput(true);
                    outputStream = this.connection.getOutputStream();
                    outputStream.write(this.body);
                    outputStream.close();
                }
                outputStream = null;
                this.connection.connect();
                // When the length is unknown (-1), reading goes on to the end of stream; below 1024
                // it stops at the end of stream as well.
                final long contentLength = this.connection.getContentLength();
                final int initialLength = this.expectedLength;
                // the expected length keeps its initial value unless the announced length is larger
                this.expectedLength = contentLength < 0 ? Integer.MAX_VALUE : ((this.expectedLength > contentLength) ? this.expectedLength : ((int) contentLength));
                this.body = null;
                // the buffer grows with the data actually received, up to the expected length
                this.body = new byte[initialLength];
                inputStream = this.connection.getInputStream();
                this.touch();
                int n;
                // For example, with a 3000-byte response the buffer grows from 1024 to 2048 and
                // then to 3000, capped by expectedLength, and the loop stops at 3000 bytes.
                while (true) {
                    if (this.receivedBytes == this.body.length) {
                        final int grownLength = (int) Math.min((long) this.expectedLength, (long) this.body.length * 2L);
                        final byte[] grown = new byte[grownLength];
                        System.arraycopy(this.body, 0, grown, 0, this.receivedBytes);
                        this.body = grown;
                    }
                    n = inputStream.read(this.body, this.receivedBytes, this.body.length - this.receivedBytes);
                    if (n > 0) {
                        this.receivedBytes += n;
                        this.touch();
                    }
                    Thread.yield();
                    if (this.receivedBytes == this.expectedLength || n < 0) {
                        break;
                    }
                }
                // For example, a 500-byte response leaves a 1024-byte buffer partly full when the
                // stream ends, so body is cut down to 500 bytes.
                if (this.receivedBytes != this.body.length) {
                    final byte[] body = this.body;
                    final int receivedBytes = this.receivedBytes;
                    final byte[] body2 = new byte[receivedBytes];
                    System.arraycopy(body, 0, body2, 0, receivedBytes);
                    this.body = body2;
                }
            }
            catch (Throwable ex) {
                t = ex;
            }
            // a status other than 200 is recorded but does not fail the request
            try {
                this.checkStatus(this.connection.getResponseCode());
            }
            catch (Throwable ex) { }
            // Closing runs on every path; a failure here also counts as an error and replaces any
            // earlier one.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
            catch (Throwable ex) {
                t = ex;
            }
            // On error the body is dropped and a 200 status is reset to 0, so callers see neither
            // data nor success; other codes are kept.
            if (t != null) {
                if (this.responseCode == HttpURLConnection.HTTP_OK) {
                    this.responseCode = 0;
                }
                this.body = null;
                this.error = t;
            }
        }
        finally {
            this.connection = null;
        }
        this.setRunning(false);
    }
}
