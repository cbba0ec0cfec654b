/*
 * Checks the big-endian readers on one eight-byte array. The first four ASCII bytes are read as an
 * int, 0xff 0xfe is read both signed and unsigned, and the last four bytes are read as an int
 * whose sign bit is set.
 */
package jp.co.calvotor.puyotsu.data.binary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {
    @Test
    public void readsBigEndianWithSignedAndUnsignedShorts() {
        byte[] b = {'B', 'B', 'M', 'P', (byte) 0xff, (byte) 0xfe, 0x12, 0x34};
        // The bitmap loader compares this with its "BBMP" magic.
        assertEquals(0x42424D50, ByteUtil.readInt(b, 0));
        // 0xfffe is 65534 unsigned; as a signed short it is 65534 - 65536 = -2.
        assertEquals(-2, ByteUtil.readShort(b, 4));
        assertEquals(0xfffe, ByteUtil.readUnsignedShort(b, 4));
        assertEquals(0x1234, ByteUtil.readShort(b, 6));
        assertEquals(0xfffe1234, ByteUtil.readInt(b, 4));
    }
}
