/*
 * Holds what is known about one playable item (URLs, display text, stream type, optional DRM,
 * subtitles, HTTP headers) and turns it into an ExoPlayer MediaSource. Instances are immutable
 * once made by the nested Builder, whose source type defaults to 4 (progressive). buildMediaSource
 * first loads the item's headers into a single static HTTP data-source factory shared by all
 * items, then picks a separate video+audio merge, a video+first-subtitle merge, or a single
 * source. Each URL goes through getInternalMediaSource, which adds a DRM session manager when a
 * configuration is present and picks the DASH, SmoothStreaming, HLS or progressive factory by the
 * integer type; getSourceType derives that integer from a URL.
 */
package live.hearo.providers.cast;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import live.hearo.Model.tv.ExtractorSubtitle;

/**
 * Abstracting video source
 */
public class MediaPlayerItem {
    private static final String USER_AGENT = "ExoPlayer";
    /**
     * Shared by every item and every source built from it, including subtitle loading and DRM
     * license requests; its request properties are whatever the latest buildMediaSource call set.
     */
    private static final DefaultHttpDataSource.Factory DATA_SOURCE_FACTORY = new DefaultHttpDataSource.Factory().setUserAgent(USER_AGENT);
    private final String webUrl;
    private final String videoUrl;
    private final String audioUrl;
    private final String videoName;
    private final String videoChannel;
    private final String videoDescription;
    /**
     * 0 DASH, 1 SmoothStreaming, 2 HLS, any other value progressive.
     */
    private final int videoSourceType;
    private final DrmConfiguration drmConfiguration;
    private final List<ExtractorSubtitle> subtitles;
    private final Map<String, String> headers;
    private String thumbnailUrl;

    private MediaPlayerItem(String webUrl,
                            String videoUrl,
                            String audioUrl,
                            String videoName,
                            String videoChannel,
                            String videoDescription,
                            String thumbnailUrl,
                            int videoSourceType,
                            DrmConfiguration drmConfiguration,
                            List<ExtractorSubtitle> subtitles,
                            Map<String, String> headers) {
        this.webUrl = webUrl;
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;
        this.videoName = videoName;
        this.videoChannel = videoChannel;
        this.videoDescription = videoDescription;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.videoSourceType = videoSourceType;
        this.drmConfiguration = drmConfiguration;
        this.subtitles = subtitles;
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isLiveHlsVideo() {
        // True for any HLS item; the type alone decides, nothing about the stream is checked.
        return this.videoSourceType == 2;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public MediaSource buildMediaSource() {
        // Headers are reset on every build so one item's headers do not carry over into the next
        // item through the shared factory.
        if (headers != null) {
            DATA_SOURCE_FACTORY.setDefaultRequestProperties(headers);
        } else {
            DATA_SOURCE_FACTORY.setDefaultRequestProperties(Collections.emptyMap());
        }

        // A separate audio URL wins over subtitles: when both URLs are set, any subtitles are
        // ignored.
        if (videoUrl != null && audioUrl != null) {
            MediaSource videoSource = getInternalMediaSource(videoUrl);
            MediaSource audioSource = getInternalMediaSource(audioUrl);
            return new MergingMediaSource(videoSource, audioSource);
        }

        // Only the first subtitle is used, so a non-null list must be non-empty; its language code
        // must have at least two characters, of which the first two become the track language, and
        // the track is always declared as TTML.
        if (subtitles != null) {
            ExtractorSubtitle subtitle = subtitles.get(0);
            MediaItem.Subtitle item =
                    new MediaItem.Subtitle(
                            Uri.parse(subtitle.getUrl()),
                            MimeTypes.APPLICATION_TTML,
                            subtitle.getLanguageCode().substring(0, 2),
                            0);
            // C.TIME_UNSET leaves the subtitle duration unknown, so it does not constrain the
            // merged timeline.
            MediaSource subtitleSource = new SingleSampleMediaSource.Factory(DATA_SOURCE_FACTORY).createMediaSource(item, C.TIME_UNSET);
            return new MergingMediaSource(getInternalMediaSource(videoUrl), subtitleSource);
        }

        return getInternalMediaSource(videoUrl);
    }

    /**
     * @param url: url of playable data (video/audio)
     */
    private MediaSource getInternalMediaSource(String url) {
        Uri uri = Uri.parse(url);
        // Without a DRM configuration the source is built with DRM unsupported, so encrypted
        // content will not play.
        DrmSessionManager drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;

        if (drmConfiguration != null) {
            // A null license URI becomes an empty string before it reaches the license callback.
            String drmLicenseUrl = drmConfiguration.licenseUri != null ? drmConfiguration.licenseUri : "";
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(drmLicenseUrl, DATA_SOURCE_FACTORY);

            // Extra DRM headers go only on key requests; requestHeaders is never null because both
            // DrmConfiguration constructors substitute an empty map.
            for (Map.Entry<String, String> entry : drmConfiguration.requestHeaders.entrySet()) {
                drmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
            }
            // Multi-session lets separate streams, such as merged video and audio, each open their
            // own DRM session with the same scheme UUID.
            drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .setMultiSession(true)
                    .setUuidAndExoMediaDrmProvider(drmConfiguration.uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(drmCallback);
        }

        // 0: DASH, 1: Smooth Streaming, 2: HLS, otherwise progressive
        MediaSource source;
        switch (videoSourceType) {
            //@formatter:off
            case 0: source = new DashMediaSource.Factory(DATA_SOURCE_FACTORY).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)); break;
            case 1: source = new SsMediaSource.Factory(DATA_SOURCE_FACTORY).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)); break;
            case 2: source = new HlsMediaSource.Factory(DATA_SOURCE_FACTORY).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)); break;
            default: source = new ProgressiveMediaSource.Factory(DATA_SOURCE_FACTORY).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)); break;
            //@formatter:on
        }
        return source;
    }

    /**
     * Same integer mapping as the switch above, with every unknown type reported as MP4.
     */
    private String getMimeType() {
        if (videoSourceType == 0) {
            return MimeTypes.APPLICATION_MPD;
        } else if (videoSourceType == 2) {
            return MimeTypes.APPLICATION_M3U8;
        } else if (videoSourceType == 1) {
            return MimeTypes.APPLICATION_SS;
        } else {
            return MimeTypes.VIDEO_MP4;
        }
    }

    /**
     * Maps a URL to the type codes used by the switch: blank or null gives 4 (progressive);
     * lower-cased containment is checked in order, so a URL holding both ".mpd" and ".m3u8" is
     * DASH.
     */
    public static int getSourceType(final String videoUrl) {
        if (videoUrl == null || videoUrl.trim().length() <= 0) {
            return 4;
        }

        String lowerUrl = videoUrl.toLowerCase();
        if (lowerUrl.contains(".mpd")) {
            return 0;
        } else if (lowerUrl.contains(".m3u8")) {
            return 2;
        } else if (lowerUrl.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return 1;
        } else {
            return 4;
        }
    }

    /**
     * Scheme UUID, license server URI and extra key-request headers used to build a DRM session
     * manager for each source.
     */
    public static final class DrmConfiguration {
        private final UUID uuid;
        private final String licenseUri;
        private final Map<String, String> requestHeaders;

        public DrmConfiguration(UUID drmSchemeUuid, String licenseUri,
                             Map<String, String> requestHeaders) {
            this.uuid = drmSchemeUuid;
            this.licenseUri = licenseUri;
            // The caller's map is wrapped in a read-only view, not copied, so later changes to it
            // still show through.
            this.requestHeaders =
                requestHeaders == null
                        ? Collections.emptyMap()
                        : Collections.unmodifiableMap(requestHeaders);
        }

        public DrmConfiguration(UUID drmSchemeUuid, String licenseUri) {
            this.uuid = drmSchemeUuid;
            this.licenseUri = licenseUri;
            this.requestHeaders = Collections.emptyMap();
        }
    }

    public static final class Builder {
        private String webUrl;
        private String videoUrl;
        private String audioUrl;
        private String videoName;
        private String videoChannel;
        private String videoDescription;
        private String thumbnailUrl;
        private int videoSourceType;
        private DrmConfiguration drmConfiguration;
        private List<ExtractorSubtitle> subtitles;
        private Map<String, String> headers;

        public Builder() {
            // 4 falls into the progressive branch unless setVideoSourceType or a getSourceType
            // result overrides it.
            this.videoSourceType = 4;
        }

        /**
         * No field is validated here; a null video URL only fails later when buildMediaSource
         * parses it.
         */
        public MediaPlayerItem build() {
            return new MediaPlayerItem(this.webUrl,
                    this.videoUrl,
                    this.audioUrl,
                    this.videoName,
                    this.videoChannel,
                    this.videoDescription,
                    this.thumbnailUrl,
                    this.videoSourceType,
                    this.drmConfiguration,
                    this.subtitles,
                    this.headers);
        }

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public Builder setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
            return this;
        }

        public Builder setVideoName(String videoName) {
            this.videoName = videoName;
            return this;
        }

        public Builder setVideoChannel(String videoChannel) {
            this.videoChannel = videoChannel;
            return this;
        }

        public Builder setVideoDescription(String videoDescription) {
            this.videoDescription = videoDescription;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setDrmConfiguration(DrmConfiguration drmConfiguration) {
            this.drmConfiguration = drmConfiguration;
            return this;
        }

        public Builder setVideoSourceType(int videoSourceType) {
            this.videoSourceType = videoSourceType;
            return this;
        }

        public Builder setSubtitles(List<ExtractorSubtitle> subtitles) {
            this.subtitles = subtitles;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }
    }
}
