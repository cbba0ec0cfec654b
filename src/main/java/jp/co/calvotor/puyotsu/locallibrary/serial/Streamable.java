/*
 * State that writes itself to a DataWriter and reads itself back from a DataReader in the same
 * field order.
 */
package jp.co.calvotor.puyotsu.locallibrary.serial;

import java.io.IOException;

public interface Streamable {

    public abstract void read(DataReader reader) throws IOException;

    public abstract void write(DataWriter writer) throws IOException;
}
