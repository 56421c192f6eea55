// Stand-in for the Firebase Realtime Database client, written for this project. A small working
// replacement with only the members the app calls.
package com.google.firebase.database;

/**
 * Receives the result of DatabaseReference.addValueEventListener. Both methods are called on the
 * main thread, and only one of them is called.
 */
public interface ValueEventListener {

    /**
     * The node was read. A missing node still arrives here, as a snapshot without value.
     */
    void onDataChange(DataSnapshot snapshot);

    /**
     * The document could not be read or parsed, or no location was set.
     */
    void onCancelled(DatabaseError error);
}
