// Stand-in for ExoPlayer 2's DefaultDrmSessionManager (not served): hands on to media3's DefaultDrmSessionManager.
package com.google.android.exoplayer2.drm;

import androidx.media3.exoplayer.drm.ExoMediaDrm;

import java.util.UUID;

public final class DefaultDrmSessionManager extends DrmSessionManager {

    private DefaultDrmSessionManager(androidx.media3.exoplayer.drm.DrmSessionManager media3) {
        super(media3);
    }

    public static final class Builder {
        private final androidx.media3.exoplayer.drm.DefaultDrmSessionManager.Builder builder =
                new androidx.media3.exoplayer.drm.DefaultDrmSessionManager.Builder();

        public Builder setMultiSession(boolean multiSession) {
            builder.setMultiSession(multiSession);
            return this;
        }

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider exoMediaDrmProvider) {
            builder.setUuidAndExoMediaDrmProvider(uuid, exoMediaDrmProvider);
            return this;
        }

        /**
         * ExoPlayer 2's build takes any MediaDrmCallback; this one takes only HttpMediaDrmCallback
         * and passes on its media3 callback.
         */
        public DefaultDrmSessionManager build(HttpMediaDrmCallback mediaDrmCallback) {
            return new DefaultDrmSessionManager(builder.build(mediaDrmCallback.media3));
        }
    }
}
