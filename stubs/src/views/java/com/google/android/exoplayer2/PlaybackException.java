// Stand-in for ExoPlayer 2's PlaybackException (not served): a media3 PlaybackException carrying the
// player's error code and cause, with media3's HTTP status error shown as ExoPlayer 2's.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public class PlaybackException extends androidx.media3.common.PlaybackException {

    PlaybackException(androidx.media3.common.PlaybackException error) {
        super(error.getMessage(), cause(error.getCause()), error.errorCode);
    }

    private static Throwable cause(Throwable cause) {
        return cause instanceof androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
                ? new HttpDataSource.InvalidResponseCodeException(
                (androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException) cause)
                : cause;
    }
}
