// Stand-in for Firebase App Indexing's FirebaseAppIndex: an in-memory index of the app's pages, one
// per URL, shared by the process; its tasks complete at once.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    private final Map<String, Indexable> indexables = new HashMap<>();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    // Adds the page, or replaces the one indexed under the same URL.
    public Task<Void> update(Indexable indexable) {
        indexables.put(indexable.url, indexable);
        return Tasks.forResult(null);
    }
}
