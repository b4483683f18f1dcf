// Stand-in for Firebase Auth's FirebaseUser: the signed-in account's profile; the email is
// its uid here.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String email;
    private final String displayName;
    private final String photoUrl;

    FirebaseUser(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
