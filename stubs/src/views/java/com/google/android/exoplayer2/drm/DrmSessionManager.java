// Stand-in for ExoPlayer 2's DrmSessionManager (not served): holds media3's DrmSessionManager.
package com.google.android.exoplayer2.drm;

public class DrmSessionManager {
    public static final DrmSessionManager DRM_UNSUPPORTED =
            new DrmSessionManager(androidx.media3.exoplayer.drm.DrmSessionManager.DRM_UNSUPPORTED);

    public final androidx.media3.exoplayer.drm.DrmSessionManager media3;

    DrmSessionManager(androidx.media3.exoplayer.drm.DrmSessionManager media3) {
        this.media3 = media3;
    }
}
