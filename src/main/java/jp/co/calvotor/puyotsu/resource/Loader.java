/*
 * Reads and decodes sized ranges of a source: openStream gives raw bytes, decode and decodeRange
 * build objects and may throw CancelException, and close releases the source.
 */
package jp.co.calvotor.puyotsu.resource;

import java.io.IOException;
import java.io.InputStream;
import jp.co.calvotor.puyotsu.loader.CancelException;

public interface Loader {
   InputStream openStream(int offset, int size) throws IOException;

   Object decode(Condition condition, int offset, int size,
         byte[] buffer) throws CancelException;

   void close();

   Object decodeRange(Condition condition, int index,
         byte[] buffer) throws CancelException;

   int getSize();
}
