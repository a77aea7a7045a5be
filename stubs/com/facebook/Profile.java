// Stand-in for Facebook Login (com.facebook.android:facebook-login/-common/-core), a sign-in service not rebuilt here:
// the profile of the signed-in user, set by a successful login (see LoginManager).
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile currentProfile;
    private final String name;
    private final Uri pictureUri;

    public Profile(String name, Uri pictureUri) {
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getName() {
        return name;
    }

    /** The picture the login handed in, whatever the size asked for. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri;
    }
}
