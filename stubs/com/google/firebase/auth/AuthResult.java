// Stand-in for the sign-in service's result type (not served here).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
