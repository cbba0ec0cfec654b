/*
 * DataInputStream that lets Streamable objects read themselves from it; readObjects goes through
 * the array in index order, so the objects must have been written in that order, and a null array
 * or element throws.
 */
package jp.co.calvotor.puyotsu.locallibrary.serial;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataReader
        extends DataInputStream {

    public DataReader(InputStream stream) {
        super(stream);
    }

    public final void readObject(Streamable object) throws IOException {
        object.read(this);
    }

    public final void readObjects(Streamable[] objects) throws IOException {
        for (int i = 0; i < objects.length; i++) {
            objects[i].read(this);
        }
    }

    @Override
    public final void close() throws IOException {
        super.close();
    }
}
