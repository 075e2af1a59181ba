// Stand-in for Firebase App Indexing's FirebaseUserActions: keeps in memory the user actions
// started and not yet ended, shared by the process; its tasks complete at once.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class FirebaseUserActions {
    private static FirebaseUserActions instance;

    private final Set<Action> started = new HashSet<>();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public Task<Void> start(Action action) {
        started.add(action);
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        started.remove(action);
        return Tasks.forResult(null);
    }
}
