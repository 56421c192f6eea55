// Stand-in for Firebase Authentication, written for this project, with only the members the app
// calls. Sign-in services are not rebuilt: anonymous sign-in succeeds at once, with no user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Anonymous sign-in only. The database stand-in needs no signed-in user, so there is nothing to
 * keep.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    /**
     * One shared instance serves the whole process.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Returns a task that has already succeeded. Its result is null, since no user is created.
     * Listeners added to it still run later through the task's own executor (the main thread).
     */
    public Task<Void> signInAnonymously() {
        return Tasks.forResult(null);
    }
}
