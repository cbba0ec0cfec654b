/*
 * Stores one byte array per slot in the app's private file storage and reads it back. decode
 * writes the bytes and reports success as a boolean. encode returns the stored bytes, or null when
 * the file cannot be opened or read.
 */
package jp.co.calvotor.puyotsu.platform.android;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.calvotor.puyotsu.listener.Codec;

public final class AndroidLocalStorage implements Codec {
    private final Activity activity;
    private final int slot;

    public AndroidLocalStorage(final Activity activity, int n) {
        this.activity = activity;
        this.slot = n;
    }

    /**
     * A fixed 0 suffix follows the slot number, so slot 3 gives the name "3_0".
     */
    private String fileName() {
        return String.valueOf(this.slot) + "_" + 0;
    }

    /**
     * Returns false when the file cannot be created or any write fails, and true once the data is
     * flushed; a null array fails inside the guarded block and also gives false.
     */
    @Override
    public final boolean decode(final byte[] array) {
        final FileOutputStream fileOutputStream;
        try {
            // MODE_PRIVATE replaces any existing file.
            fileOutputStream = this.activity.openFileOutput(fileName(), Context.MODE_PRIVATE);
        }
        catch (FileNotFoundException ex) {
            return false;
        }
        try {
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                int n;
                if (array.length < 1024) {
                    n = array.length;
                }
                else {
                    n = 1024;
                }
                // written in chunks of at most 1024 bytes
                int i = 0;
                // For example, 2500 bytes go out as 1024, 1024 and 452, after which n becomes 0;
                // an empty array skips the loop and leaves an empty file.
                while (n > 0) {
                    bufferedOutputStream.write(array, i, n);
                    i = n + i;
                    n = array.length - i;
                    if (1024 < n) {
                        n = 1024;
                    }
                }
                bufferedOutputStream.flush();
            }
            catch (Throwable ex) {
                // Close errors are ignored here and below, so only write or flush failures decide
                // the result.
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    }
                    catch (IOException ex2) {}
                }
                return false;
            }
            try {
                bufferedOutputStream.close();
            }
            catch (IOException ex) {}
            return true;
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException ex) {}
            }
        }
    }

    /**
     * An existing empty file yields an empty array, not null, so null means only that opening or
     * reading failed.
     */
    @Override
    public final byte[] encode() {
        final FileInputStream fileInputStream;
        try {
            fileInputStream = this.activity.openFileInput(fileName());
        }
        catch (Throwable ex) {
            return null;
        }
        try {
            BufferedInputStream bufferedInputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                byteArrayOutputStream = new ByteArrayOutputStream();
                final byte[] array = new byte[1024];
                while (true) {
                    final int read = bufferedInputStream.read(array, 0, 1024);
                    // With a 1024-byte request, read returns -1 at end of stream and otherwise
                    // delivers at least one byte.
                    if (read <= 0) {
                        break;
                    }
                    byteArrayOutputStream.write(array, 0, read);
                }
                return byteArrayOutputStream.toByteArray();
            }
            finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    }
                    catch (IOException ex) {}
                }
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    }
                    catch (IOException ex) {}
                }
            }
        }
        catch (Throwable ex) {
            return null;
        }
        finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException ex) {}
            }
        }
    }
}
