/*
 * DataOutputStream that lets Streamable objects write themselves into it; writeObjects writes the
 * array elements in index order, matching DataReader.readObjects, and a null array or element
 * throws.
 */
package jp.co.calvotor.puyotsu.locallibrary.serial;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DataWriter
        extends DataOutputStream {

    public DataWriter(OutputStream output) {
        super(output);
    }

    public final void writeObject(Streamable object) throws IOException {
        object.write(this);
    }

    public final void writeObjects(Streamable[] objects) throws IOException {
        for (int i = 0; i < objects.length; i++) {
            objects[i].write(this);
        }
    }

    @Override
    public final void close() throws IOException {
        super.close();
    }
}
