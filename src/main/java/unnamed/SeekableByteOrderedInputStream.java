package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link ByteOrderedInputStream} wrapper that also supports seek.
 * This will only work with streams that support mark/reset.
 */
public final class SeekableByteOrderedInputStream extends ByteOrderedInputStream {
    /**
     * Marking at the start with no read limit lets reset return to offset 0 later.
     */
    public SeekableByteOrderedInputStream(InputStream in) {
        super(in);
        if (!in.markSupported()) {
            throw new IllegalArgumentException("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
        }
        stream.mark(Integer.MAX_VALUE);
    }

    public SeekableByteOrderedInputStream(byte[] in) {
        super(in);
        stream.mark(Integer.MAX_VALUE);
    }

    /**
     * Seek to a position along the input stream (given by offsets from the beginning of the stream).
     * This will set the position in this stream to the given offset amount.  Note that the
     * next read of this stream will start at this position.
     *
     * @param offset Position to seek to
     * @throws IOException if there is an error reading in the stream
     */
    public final void seek(long offset) throws IOException {
        // Streams only rewind to the start, so a backward seek resets and skips the whole offset.
        // From 100, a seek to 40 skips 40; from 40, a seek to 100 skips 60.
        if (position > offset) {
            // Rewind input back to position 0
            position = 0;
            stream.reset();
        } else {
            offset -= position;
        }
        skipFully((int) offset);
    }
}
