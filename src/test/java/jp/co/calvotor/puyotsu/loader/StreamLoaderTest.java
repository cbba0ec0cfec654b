/*
 * Feeds StreamLoader a stream that gives at most two bytes per read and checks that both
 * length-prefixed blocks still reach the cache whole. The decoders return the raw bytes unchanged,
 * so each cache slot holds a block's bytes.
 */
package jp.co.calvotor.puyotsu.loader;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.calvotor.puyotsu.resource.Condition;
import jp.co.calvotor.puyotsu.resource.Loader;
import org.junit.Test;

public class StreamLoaderTest {
    @Test
    public void blocksThatArriveInShortReadsLoadWhole() {
        // Two length-prefixed blocks, delivered at most two bytes a read, as a compressed asset may.
        byte[] blocks = {0, 0, 0, 5, 1, 2, 3, 4, 5, 0, 0, 0, 3, 6, 7, 8};
        StreamLoader loader = new StreamLoader(new Loader() {
            public InputStream openStream(int type, int index) {
                return new ByteArrayInputStream(blocks) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        // Caps each read at 2 bytes, so the 5-byte block takes three reads: 2, 2
                        // and 1.
                        return super.read(b, off, Math.min(len, 2));
                    }
                };
            }

            public Object decode(Condition condition, int type, int index, byte[] data) {
                return data;
            }

            public Object decodeRange(Condition condition, int type, byte[] data) {
                return data;
            }

            public void close() {
            }

            public int getSize() {
                return 0;
            }
        });
        ResourceCache cache = new ResourceCache(AssetFiles.NO_RELEASE, 2, 4);
        CommandQueue commands = cache.getCommands(true);
        commands.push(0x1000, 0);
        commands.push(0x3000, 2);
        commands.push(0x2000, 0);
        loader.enqueue(cache);
        // Returns only once the loader thread is idle, so the cache reads below see final data.
        AssetFiles.run(loader);

        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, (byte[]) cache.get(0));
        assertArrayEquals(new byte[] {6, 7, 8}, (byte[]) cache.get(1));
    }
}
