// Stand-in for Firebase Authentication's signed-in user: the uid is derived from the e-mail, so it
// stays the same for an account (also across runs, for the backend's records).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    final String email;

    FirebaseUser(String email) {
        this.email = email;
        uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getUid() {
        return uid;
    }

    // No mail is sent here, so no verification link is ever followed.
    public boolean isEmailVerified() {
        return false;
    }

    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }
}
