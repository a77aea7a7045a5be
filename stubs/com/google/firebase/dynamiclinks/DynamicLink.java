// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served here: a long link made of
// https://{domain}/?link={deep link}&apn=..&st=..&sd=..&si=.. , and its builders.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Lacks setDomainUriPrefix and the library's iOS, Google Analytics and iTunes parameter
     * setters.
     */
    public static class Builder {
        private Uri longLink;
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder() {
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domain == null)
                throw new IllegalArgumentException("No dynamic link domain set.");
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/");
            if (link != null)
                uri.appendQueryParameter("link", link.toString());
            if (androidParameters != null)
                uri.appendQueryParameter("apn", androidParameters.packageName);
            if (socialMetaTagParameters != null) {
                appendIfSet(uri, "st", socialMetaTagParameters.title);
                appendIfSet(uri, "sd", socialMetaTagParameters.description);
                appendIfSet(uri, "si", socialMetaTagParameters.imageUrl != null ? socialMetaTagParameters.imageUrl.toString() : null);
            }
            return new DynamicLink(uri.build());
        }

        private static void appendIfSet(Uri.Builder uri, String key, String value) {
            if (value != null)
                uri.appendQueryParameter(key, value);
        }

        /** Shortens the long link (or the one these parameters make) to https://{its domain}/{code}. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri target;
            try {
                target = longLink != null ? longLink : buildDynamicLink().getUri();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            if (target.getHost() == null)
                return Tasks.forException(new IllegalArgumentException("Invalid long link: " + target));
            final Uri shortLink;
            synchronized (FirebaseDynamicLinks.shortLinks) {
                // Unlike the library, which gets a random suffix from a server, the path is the
                // count of links shortened so far plus one in base 36: the first is 1 and the 36th
                // is 10. The mapping is kept only in memory.
                shortLink = new Uri.Builder().scheme("https").authority(target.getHost())
                        .path(Integer.toString(FirebaseDynamicLinks.shortLinks.size() + 1, 36)).build();
                FirebaseDynamicLinks.shortLinks.put(shortLink.toString(), target);
            }
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return shortLink.buildUpon().appendQueryParameter("d", "1").build();
                }
            });
        }
    }

    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Takes only a package name; the library builder also has a no-argument constructor,
         * setMinimumVersion and setFallbackUrl.
         */
        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
