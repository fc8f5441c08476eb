/*
 * Stand-in for the device's media decoder behind MediaMetadataRetriever: a path's MP4 header gives
 * its duration, video width and height. Named in robolectric.properties.
 */
package devicestubs;

import android.media.MediaMetadataRetriever;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        // Only duration, width and height are added, so other keys such as rotation stay null,
        // unlike on the device.
        Mp4MediaDecoder header = Mp4MediaDecoder.read(new File(path));
        if (header != null) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(header.durationMs));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(header.width));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(header.height));
        }
        super.setDataSource(path);
    }
}
