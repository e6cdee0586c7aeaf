// Stand-in for ExoPlayer 2's DefaultDataSource (not served): its Factory is media3's DefaultDataSource.Factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import androidx.media3.datasource.DataSource;

public final class DefaultDataSource {

    private DefaultDataSource() {
    }

    /**
     * Unlike ExoPlayer 2's, this Factory makes media3 DataSource objects, not ExoPlayer 2 ones.
     */
    public static final class Factory implements DataSource.Factory {
        private final androidx.media3.datasource.DefaultDataSource.Factory factory;

        public Factory(Context context) {
            factory = new androidx.media3.datasource.DefaultDataSource.Factory(context);
        }

        @Override
        public DataSource createDataSource() {
            return factory.createDataSource();
        }
    }
}
