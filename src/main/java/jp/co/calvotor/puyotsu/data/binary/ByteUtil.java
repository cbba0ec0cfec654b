/*
 * Static helpers build ints from consecutive bytes, the first byte most significant.
 */
package jp.co.calvotor.puyotsu.data.binary;

/** Reads big-endian values from a byte array. */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static int readInt(byte[] b, int off) {
        // Masking with 0xff keeps a negative byte from filling the upper bits: bytes 0x12, 0x34,
        // 0x56, 0x78 give 0x12345678.
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    /** Signed 16 bits. */
    public static int readShort(byte[] b, int off) {
        // Narrowing to short sign-extends, so bytes 0xFF, 0xFE give -2.
        return (short) readUnsignedShort(b, off);
    }

    public static int readUnsignedShort(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }
}
