// Stand-in for ExoPlayer 2's FrameworkMediaDrm (not served): media3's FrameworkMediaDrm provider.
package com.google.android.exoplayer2.drm;

import androidx.media3.exoplayer.drm.ExoMediaDrm;

public final class FrameworkMediaDrm {
    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER =
            androidx.media3.exoplayer.drm.FrameworkMediaDrm.DEFAULT_PROVIDER;

    private FrameworkMediaDrm() {
    }
}
