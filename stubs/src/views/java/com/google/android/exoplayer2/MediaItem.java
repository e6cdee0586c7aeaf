// Stand-in for ExoPlayer 2's MediaItem (not served): hands on to media3's MediaItem.
package com.google.android.exoplayer2;

import android.net.Uri;

/**
 * Unlike ExoPlayer 2's MediaItem, equals and hashCode are not overridden here, so two items built
 * from the same Uri are not equal.
 */
public final class MediaItem {
    public final androidx.media3.common.MediaItem media3;

    MediaItem(androidx.media3.common.MediaItem media3) {
        this.media3 = media3;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(androidx.media3.common.MediaItem.fromUri(uri));
    }

    public static final class Builder {
        private final androidx.media3.common.MediaItem.Builder builder = new androidx.media3.common.MediaItem.Builder();

        public Builder setUri(Uri uri) {
            builder.setUri(uri);
            return this;
        }

        public MediaItem build() {
            return new MediaItem(builder.build());
        }
    }

    /** A side-loaded subtitle file: media3's SubtitleConfiguration. */
    public static final class Subtitle {
        public final androidx.media3.common.MediaItem.SubtitleConfiguration media3;

        public Subtitle(Uri uri, String mimeType, String language, int selectionFlags) {
            media3 = new androidx.media3.common.MediaItem.SubtitleConfiguration.Builder(uri)
                    .setMimeType(mimeType)
                    .setLanguage(language)
                    .setSelectionFlags(selectionFlags)
                    .build();
        }
    }
}
