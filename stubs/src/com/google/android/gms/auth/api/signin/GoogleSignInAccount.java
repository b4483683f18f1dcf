// Stand-in for Google Sign-In's GoogleSignInAccount: the account read from the sign-in result
// intent's extras (keys below), carried on in its id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PHOTO_URL = "photo_url";

    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    // The email identifies the account here.
    public String getId() {
        return email;
    }

    // Email, display name and photo url joined by "\n" (a missing one as ""); FirebaseAuth
    // reads the account back from it.
    public String getIdToken() {
        return email + "\n" + (displayName == null ? "" : displayName)
                + "\n" + (photoUrl == null ? "" : photoUrl);
    }
}
