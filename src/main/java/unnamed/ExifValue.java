/*
 * Decodes an IFD entry's raw value field as a number, in the byte order the caller passes, usually
 * ExifReader.byteOrder.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One IFD entry: its TIFF format and the four bytes of its value field, as stored.
 */
public final class ExifValue {
    public static final int FORMAT_SHORT = 3;
    public static final int FORMAT_LONG = 4;

    public final int format;
    public final byte[] bytes;

    public ExifValue(int format, byte[] bytes) {
        this.format = format;
        this.bytes = bytes;
    }

    public final int getValue(ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.wrap(this.bytes).order(byteOrder);
        switch (this.format) {
            case FORMAT_SHORT:
                // A SHORT sits in the field's first two bytes: little-endian 06 00 00 00 and
                // big-endian 00 06 00 00 both give 6.
                return buffer.getShort() & 0xFFFF;
            case FORMAT_LONG:
                // A LONG uses all four bytes; values above 0x7FFFFFFF come out negative.
                return buffer.getInt();
            default:
                throw new NumberFormatException("Format " + this.format + " is no number.");
        }
    }
}
