// Stand-in for the sign-in service's user (not served here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** Sets the account's password for the rest of the process. */
    public Task<Void> updatePassword(String password) {
        FirebaseAuth.changedPasswords.put(email, password);
        return Tasks.forResult(null);
    }
}
