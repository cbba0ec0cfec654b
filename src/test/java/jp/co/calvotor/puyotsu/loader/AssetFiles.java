package jp.co.calvotor.puyotsu.loader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.calvotor.puyotsu.resource.Condition;
import jp.co.calvotor.puyotsu.resource.Listener;
import jp.co.calvotor.puyotsu.resource.Loader;

/**
 * Test support: the loader thread reading the placeholder assets from src/main/assets. Raw blocks
 * stay bytes as on a device; image blocks stay bytes too (the frames draw filled rectangles).
 */
public final class AssetFiles implements Loader {
    public static final Listener NO_RELEASE = new Listener() {
        public void accept(Object result) {
        }
    };

    private InputStream stream;

    public static StreamLoader loader() {
        return new StreamLoader(new AssetFiles());
    }

    /** Runs what the views queued and waits for the loader thread to finish. */
    public static void run(StreamLoader loader) {
        loader.start();
        while (loader.isActive()) {
            Thread.yield();
        }
    }

    public InputStream openStream(int type, int index) throws IOException {
        stream = new FileInputStream("src/main/assets/f" + index);
        return stream;
    }

    public Object decode(Condition condition, int type, int index, byte[] data) {
        return data;
    }

    public Object decodeRange(Condition condition, int type, byte[] data) {
        return data;
    }

    public void close() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
        stream = null;
    }

    public int getSize() {
        return 0;
    }
}
