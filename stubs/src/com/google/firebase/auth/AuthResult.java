// Stand-in for Firebase Auth's AuthResult: only the result type of the sign-in Task; nothing
// reads it.
package com.google.firebase.auth;

public interface AuthResult {
}
