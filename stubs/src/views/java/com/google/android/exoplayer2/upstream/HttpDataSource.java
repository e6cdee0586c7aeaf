// Stand-in for ExoPlayer 2's HttpDataSource (not served): its InvalidResponseCodeException, made from media3's.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpDataSource {

    /** An HTTP status outside 2xx, with the response's headers and body. */
    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;
        public final Map<String, List<String>> headerFields;
        public final byte[] responseBody;

        public InvalidResponseCodeException(androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException e) {
            super(e.getMessage(), e);
            this.responseCode = e.responseCode;
            this.headerFields = e.headerFields;
            this.responseBody = e.responseBody;
        }
    }
}
