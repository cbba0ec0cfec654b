/*
 * Static helpers that run a Streamable through an in-memory DataWriter or DataReader and turn any
 * Throwable, errors included, into 0 or false instead of throwing. The streams are closed on both
 * paths, the writer or reader before its byte stream.
 */
package jp.co.calvotor.puyotsu.locallibrary.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class StreamCodec {

    private StreamCodec() {}

    // 失敗時は 0 を返す
    public static int sizeOf(Streamable object) {
        // Measures by fully serializing into memory and counting the bytes; an object that writes
        // nothing also yields 0, the same as a failure.
        ByteArrayOutputStream output = null;
        DataWriter writer = null;
        int size;

        try {
            output = new ByteArrayOutputStream();
            writer = new DataWriter(output);
            writer.writeObject(object);
            size = output.size();
        }
        catch (Throwable t) {
            try {
                if (writer != null) writer.close();
                if (output != null) output.close();
            }
            catch (Throwable ignored) {}
            return 0;
        }

        try {
            writer.close();
            output.close();
            return size;
        }
        catch (Throwable t) {
            return 0;
        }
    }

    // 書き出した残りの領域は 0 で埋める
    public static boolean serialize(Streamable object, byte[] buffer) {
        ByteArrayOutputStream output = null;
        DataWriter writer = null;

        try {
            output = new ByteArrayOutputStream();
            writer = new DataWriter(output);
            writer.writeObject(object);

            byte[] data = output.toByteArray();
            // If the encoding is longer than buffer, arraycopy throws before copying and the
            // method returns false; otherwise the tail is cleared, so 6 bytes in a 10-byte buffer
            // leave bytes 6 to 9 as 0.
            System.arraycopy(data, 0, buffer, 0, data.length);
            for (int i = data.length; i < buffer.length; i++) {
                buffer[i] = 0;
            }
        }
        catch (Throwable t) {
            try {
                if (writer != null) writer.close();
                if (output != null) output.close();
            }
            catch (Throwable ignored) {}
            return false;
        }

        try {
            writer.close();
            output.close();
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }

    public static boolean deserialize(Streamable object, byte[] buffer) {
        ByteArrayInputStream input = null;
        DataReader reader = null;

        try {
            input = new ByteArrayInputStream(buffer);
            reader = new DataReader(input);
            // Reads from the start of buffer and ignores any trailing bytes; if buffer runs out,
            // the object may already hold some read fields when false comes back.
            reader.readObject(object);
        }
        catch (Throwable t) {
            try {
                if (reader != null) reader.close();
                if (input != null) input.close();
            }
            catch (Throwable ignored) {}
            return false;
        }

        try {
            reader.close();
            input.close();
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }
}
