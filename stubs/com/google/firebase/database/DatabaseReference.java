// Stand-in for the Firebase Realtime Database client, written for this project. A small working
// replacement with only the members the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A place in the tree, given as the path of keys from the root. References are immutable:
 * child() returns a new one.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    /**
     * Returns the reference one key deeper. A key holding '/' goes down one level per part; empty
     * parts are ignored.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        if (childPath.size() == path.size()) {
            throw new IllegalArgumentException("Empty child path: '" + pathString + "'");
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Returns the last key of the path, or null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Reads the document once on a background thread, then calls the listener on the main
     * thread: onDataChange with the node at this path (a missing node gives a snapshot without
     * value), or onCancelled if the document cannot be read. There are no later updates.
     *
     * @return the listener that was passed in
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread reader = new Thread(() -> {
            final JsonElement root;
            try {
                root = database.readTree();
            } catch (IOException | RuntimeException e) {
                final DatabaseError error = new DatabaseError(String.valueOf(e.getMessage()));
                mainHandler.post(() -> listener.onCancelled(error));
                return;
            }
            final DataSnapshot snapshot = new DataSnapshot(getKey(), walk(root));
            mainHandler.post(() -> listener.onDataChange(snapshot));
        }, "database-read");
        reader.setDaemon(true);
        reader.start();
        return listener;
    }

    /**
     * Follows the path from the root. Objects are entered by property name, arrays by index.
     *
     * @return the node, or null when a key is missing
     */
    private JsonElement walk(JsonElement root) {
        JsonElement node = root;
        for (String key : path) {
            if (node == null) {
                return null;
            }
            if (node.isJsonObject()) {
                node = ((JsonObject) node).get(key);
            } else if (node.isJsonArray()) {
                JsonArray array = (JsonArray) node;
                int index = indexOf(key);
                node = index >= 0 && index < array.size() ? array.get(index) : null;
            } else {
                return null;
            }
        }
        return node;
    }

    /**
     * Returns the array index a key names, or -1 if it is not a plain non-negative number.
     */
    private static int indexOf(String key) {
        if (key.isEmpty() || key.length() > 9) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') {
                return -1;
            }
        }
        return Integer.parseInt(key);
    }

    @Override
    public String toString() {
        return "DatabaseReference { /" + String.join("/", path) + " }";
    }
}
