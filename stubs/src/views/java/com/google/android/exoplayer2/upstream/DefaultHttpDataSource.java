// Stand-in for ExoPlayer 2's DefaultHttpDataSource (not served): its Factory is media3's DefaultHttpDataSource.Factory.
package com.google.android.exoplayer2.upstream;

import androidx.media3.datasource.HttpDataSource;

import java.util.Map;

public final class DefaultHttpDataSource {

    private DefaultHttpDataSource() {
    }

    /**
     * Unlike ExoPlayer 2's, this Factory implements media3's HttpDataSource.Factory, so it builds
     * media3 data sources.
     */
    public static final class Factory implements HttpDataSource.Factory {
        private final androidx.media3.datasource.DefaultHttpDataSource.Factory factory =
                new androidx.media3.datasource.DefaultHttpDataSource.Factory();

        public Factory setUserAgent(String userAgent) {
            factory.setUserAgent(userAgent);
            return this;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            factory.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        @Override
        public HttpDataSource createDataSource() {
            return factory.createDataSource();
        }
    }
}
