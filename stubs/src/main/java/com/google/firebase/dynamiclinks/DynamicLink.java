// Stand-in for Firebase Dynamic Links' DynamicLink and its parameter builders (see FirebaseDynamicLinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Query parameters of the long link, in the order they were set. */
    static class Params {
        final Map<String, String> values = new LinkedHashMap<>();

        Params put(String key, String value) {
            if (value != null) values.put(key, value);
            return this;
        }
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private final Params params = new Params();

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters p) {
            params.values.putAll(p.params.values);
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters p) {
            params.values.putAll(p.params.values);
            return this;
        }

        public Builder setIosParameters(IosParameters p) {
            params.values.putAll(p.params.values);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) {
            params.values.putAll(p.params.values);
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                throw new IllegalStateException("link and domainUriPrefix are required");
            }
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> e : params.values.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            return new DynamicLink(builder.build());
        }

        /**
         * No shortener is reachable: the task completes at once with the long link, or fails
         * when link or domainUriPrefix is missing.
         */
        public ShortLinkTask buildShortDynamicLink(int suffix) {
            // The suffix argument is ignored in this stub: Firebase Dynamic Links uses it
            // (ShortDynamicLink.Suffix.UNGUESSABLE or SHORT) to choose how long a path the
            // shortening service gives the link, but here the long link comes back either way.
            try {
                final Uri uri = buildDynamicLink().getUri();
                return new ShortLinkTask(() -> uri, null);
            } catch (IllegalStateException e) {
                return new ShortLinkTask(null, e);
            }
        }
    }

    public static class GoogleAnalyticsParameters {
        final Params params;

        GoogleAnalyticsParameters(Params params) {
            this.params = params;
        }

        public static class Builder {
            private final Params params = new Params();

            public Builder setSource(String source) {
                params.put("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                params.put("utm_medium", medium);
                return this;
            }

            public Builder setContent(String content) {
                params.put("utm_content", content);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(params);
            }
        }
    }

    public static class AndroidParameters {
        final Params params;

        AndroidParameters(Params params) {
            this.params = params;
        }

        public static class Builder {
            private final Params params = new Params();

            public Builder(String packageName) {
                params.put("apn", packageName);
            }

            public AndroidParameters build() {
                return new AndroidParameters(params);
            }
        }
    }

    public static class IosParameters {
        final Params params;

        IosParameters(Params params) {
            this.params = params;
        }

        public static class Builder {
            private final Params params = new Params();

            public Builder(String bundleId) {
                params.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                params.put("isi", appStoreId);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(params);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final Params params;

        SocialMetaTagParameters(Params params) {
            this.params = params;
        }

        public static class Builder {
            private final Params params = new Params();

            public Builder setTitle(String title) {
                params.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                params.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                params.put("si", imageUrl == null ? null : imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(params);
            }
        }
    }
}
