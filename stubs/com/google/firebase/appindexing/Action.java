// Stand-in for Firebase App Indexing's Action: a user action on app content, made by
// builders.Actions; actions with the same content are equal.
package com.google.firebase.appindexing;

public interface Action {
}
