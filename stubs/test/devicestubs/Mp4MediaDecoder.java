/*
 * Stand-in for the device's media decoder, which Robolectric does not have. It reads an MP4's
 * header from a local file (mvhd timescale and duration, tkhd width and height) and tells
 * Robolectric's media player about it; ShadowMp4MetadataRetriever does the same for the metadata
 * retriever. Only version-0 boxes are read.
 */
package devicestubs;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public final class Mp4MediaDecoder {
    public long durationMs;
    public int width;
    public int height;

    /** Makes the media player know every local MP4 file; a source it cannot read is refused. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(Mp4MediaDecoder::mediaInfo);
    }

    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        // Only file: URIs and plain paths are read here, so a content: URI or other source fails
        // and the player refuses it, where the device decoder could open it.
        String path = name.startsWith("file:") ? Uri.parse(name).getPath() : name;
        Mp4MediaDecoder header = read(new File(path));
        return header == null ? null : new ShadowMediaPlayer.MediaInfo((int) header.durationMs, 0);
    }

    /** The header of an MP4 file, or null when the file is missing or has no movie header. */
    public static Mp4MediaDecoder read(File file) {
        Mp4MediaDecoder header = new Mp4MediaDecoder();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return header.readBoxes(in, file.length()) ? header : null;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean readBoxes(DataInputStream in, long end) throws IOException {
        boolean movie = false;
        while (end >= 8) {
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            // A box with size 1 (a 64-bit size) or 0 (a box that runs to the end) ends the scan
            // here, where a full MP4 reader would follow it.
            if (size < 8 || size > end) {
                return movie;
            }
            long body = size - 8;
            end -= size;
            if (type.equals("moov") || type.equals("trak")) {
                movie |= readBoxes(in, body);
            } else if (type.equals("mvhd")) {
                in.skipBytes(12);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = in.readInt() & 0xFFFFFFFFL;
                durationMs = timescale == 0 ? 0 : duration * 1000 / timescale;
                in.skipBytes((int) body - 20);
                movie = true;
            } else if (type.equals("tkhd")) {
                in.skipBytes(76);
                int w = in.readInt() >>> 16;
                int h = in.readInt() >>> 16;
                if (w > 0 && h > 0) {
                    width = w;
                    height = h;
                }
                in.skipBytes((int) body - 84);
            } else {
                in.skipBytes((int) body);
            }
        }
        return movie;
    }
}
