// Stand-in for Firebase Auth: signs in with the account a Google id token carries, keeps the
// user in memory and tells the auth state listeners at once.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // A new listener hears the current state straight away.
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    // The token is "email\ndisplay name\nphoto url" (see GoogleSignInAccount.getIdToken).
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] fields = credential.idToken == null ? new String[0] : credential.idToken.split("\n", -1);
        if (fields.length != 3 || fields[0].isEmpty()) {
            return new Task<>(new IllegalArgumentException("Invalid id token"));
        }
        // The listeners hear the new user before the caller can add a completion listener; the
        // library completes the task later.
        setUser(new FirebaseUser(fields[0], fields[1].isEmpty() ? null : fields[1],
                fields[2].isEmpty() ? null : fields[2]));
        return new Task<>(null);
    }

    public void signOut() {
        setUser(null);
    }

    private void setUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
