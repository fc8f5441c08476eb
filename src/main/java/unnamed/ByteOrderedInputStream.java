/*
 * Reads bytes from a wrapped stream and builds unsigned shorts and ints in the chosen byte order,
 * which is big-endian until setByteOrder changes it. Every multi-byte read goes through
 * readUnsignedByte, so position counts each byte read, and skipFully adds the bytes it skipped.
 * The order can change between reads, as ExifReader does once it has read a byte-order mark.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 * Reads numbers from stream in byteOrder and counts the bytes read in position.
 */
public class ByteOrderedInputStream {
    public final InputStream stream;
    /**
     * Counts bytes read or skipped through this object; reads made directly on stream are not
     * counted.
     */
    public int position;
    public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    public ByteOrderedInputStream(InputStream in) {
        this.stream = in;
    }

    public ByteOrderedInputStream(byte[] in) {
        this(new ByteArrayInputStream(in));
    }

    public final void setByteOrder(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    public final int readUnsignedByte() throws IOException {
        int value = this.stream.read();
        // read returns -1 at the end of the stream, and position grows only for a byte that
        // arrived.
        if (value < 0) {
            throw new EOFException();
        }
        this.position++;
        return value;
    }

    public final void readFully(byte[] bytes) throws IOException {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) readUnsignedByte();
        }
    }

    public final int readUnsignedShort() throws IOException {
        int a = readUnsignedByte();
        int b = readUnsignedByte();
        // Example: bytes 0x12 then 0x34 give 0x1234 big-endian and 0x3412 little-endian.
        return this.byteOrder == ByteOrder.LITTLE_ENDIAN ? (b << 8) | a : (a << 8) | b;
    }

    public final int readInt() throws IOException {
        int a = readUnsignedShort();
        int b = readUnsignedShort();
        // Joins two shorts already read in the chosen order, so bytes 01 02 03 04 give 0x01020304
        // big-endian or 0x04030201 little-endian; a set top bit makes the int negative.
        return this.byteOrder == ByteOrder.LITTLE_ENDIAN ? (b << 16) | a : (a << 16) | b;
    }

    /**
     * Skips exactly count bytes; EOFException when the stream ends first.
     */
    public final void skipFully(int count) throws IOException {
        int skipped = 0;
        while (skipped < count) {
            long step = this.stream.skip(count - skipped);
            // skip may return 0 before the end; reading one byte tells a stalled skip apart from
            // the end of the stream.
            if (step <= 0) {
                if (this.stream.read() < 0) {
                    throw new EOFException();
                }
                step = 1;
            }
            skipped += (int) step;
        }
        this.position += skipped;
    }
}
