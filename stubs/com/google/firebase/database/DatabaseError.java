// Stand-in for the Firebase Realtime Database client, written for this project. A small working
// replacement with only the members the app calls.
package com.google.firebase.database;

/**
 * Why a read failed, as a message.
 */
public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
