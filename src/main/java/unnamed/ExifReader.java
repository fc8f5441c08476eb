/*
 * Walks JPEG segments until it finds the APP1 segment that holds Exif data, then parses the TIFF
 * structure inside it and keeps IFD0's entries in tags, keyed by tag number. byteOrder is set from
 * the TIFF byte-order mark so callers can decode an ExifValue's raw bytes with it. getTag resolves
 * only the orientation tag.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads IFD0 of a JPEG's Exif block (the APP1 segment that starts with "Exif\0\0"). Input with no
 * Exif block has no tags.
 */
public final class ExifReader {
    public static final int TAG_ORIENTATION = 0x0112;
    private static final byte[] EXIF_HEADER = {'E', 'x', 'i', 'f', 0, 0};

    public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    public final Map<Integer, ExifValue> tags = new HashMap<>();

    public ExifReader(InputStream input) throws IOException {
        // JPEG segment headers are big-endian whatever the Exif byte order.
        ByteOrderedInputStream jpeg = new ByteOrderedInputStream(input);
        // Input that does not start with the SOI marker 0xFFD8 is not a JPEG, and tags stay empty.
        if (jpeg.readUnsignedShort() != 0xFFD8) {
            return;
        }
        while (true) {
            int marker = jpeg.readUnsignedShort();
            // Start of scan and end of image: no metadata segment follows.
            if (marker == 0xFFDA || marker == 0xFFD9 || (marker & 0xFF00) != 0xFF00) {
                return;
            }
            // The length field counts its own two bytes, so a value of 0x0010 leaves 14 bytes of
            // payload.
            int length = jpeg.readUnsignedShort() - 2;
            // APP1 segments too short for the header are skipped. An APP1 segment that is not Exif
            // is read fully, and the loop moves on to the next segment.
            if (marker == 0xFFE1 && length > EXIF_HEADER.length) {
                byte[] segment = new byte[length];
                jpeg.readFully(segment);
                if (Arrays.equals(Arrays.copyOf(segment, EXIF_HEADER.length), EXIF_HEADER)) {
                    readTiff(Arrays.copyOfRange(segment, EXIF_HEADER.length, length));
                    return;
                }
            } else {
                jpeg.skipFully(length);
            }
        }
    }

    private void readTiff(byte[] tiff) throws IOException {
        SeekableByteOrderedInputStream in = new SeekableByteOrderedInputStream(tiff);
        // 0x4949 and 0x4D4D read the same in either byte order, so the mark can be read before the
        // order is known.
        int order = in.readUnsignedShort();
        if (order == 0x4949) {
            this.byteOrder = ByteOrder.LITTLE_ENDIAN;
        } else if (order != 0x4D4D) {
            return;
        }
        in.setByteOrder(this.byteOrder);
        // Skips the TIFF magic number without checking it.
        in.readUnsignedShort();
        // IFD0's offset counts from the TIFF header, which is where this array starts; the mask
        // reads it as unsigned.
        in.seek(in.readInt() & 0xFFFFFFFFL);
        int count = in.readUnsignedShort();
        // Each entry is 12 bytes: tag, format, a component count that is discarded, and a 4-byte
        // value field kept raw. When a tag repeats, the last entry is kept.
        for (int i = 0; i < count; i++) {
            int tag = in.readUnsignedShort();
            int format = in.readUnsignedShort();
            in.readInt();
            byte[] value = new byte[4];
            in.readFully(value);
            this.tags.put(tag, new ExifValue(format, value));
        }
    }

    /**
     * The entry for a tag name, or null when the image has none.
     */
    public final ExifValue getTag(String name) {
        return "Orientation".equals(name) ? this.tags.get(TAG_ORIENTATION) : null;
    }
}
