// Stand-in for the Firebase Realtime Database client, written for this project. A small working
// replacement with only the members the app calls: the whole tree is one JSON document that is
// read from a file or URL given by a setting.
package com.google.firebase.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Entry point to the database. The tree is one JSON document whose place is given by the Java
 * system property {@value #URL_PROPERTY}, or else by the environment variable {@value #URL_ENV}.
 * The value is a file path, a file: URL or an http(s) URL. The document is read again for each
 * listener, so a test may change it between reads.
 */
public class FirebaseDatabase {

    /** System property naming the JSON document; it wins over the environment variable. */
    public static final String URL_PROPERTY = "firebase.database.url";

    /** Environment variable naming the JSON document, used when the property is not set. */
    public static final String URL_ENV = "FIREBASE_DATABASE_URL";

    private static final int TIMEOUT_MILLIS = 15000;

    private static FirebaseDatabase instance;

    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    /**
     * One shared instance serves the whole process.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Only remembered: every read goes to the document anyway, and nothing is cached on disk.
     */
    public void setPersistenceEnabled(boolean enabled) {
        this.persistenceEnabled = enabled;
    }

    /**
     * Returns the root of the tree; its key is null.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * Reads and parses the whole document. Called on a background thread.
     *
     * @return the root node; never null (a JSON null document gives JsonNull)
     * @throws IOException if no setting is given, or the document cannot be read or parsed
     */
    JsonElement readTree() throws IOException {
        String location = location();
        if (location == null) {
            throw new IOException("No database location: set the system property " + URL_PROPERTY
                    + " or the environment variable " + URL_ENV);
        }
        byte[] bytes;
        try {
            bytes = readBytes(location);
        } catch (IOException e) {
            throw new IOException("Cannot read the database document " + location + ": "
                    + e.getClass().getSimpleName() + ": " + e.getMessage(), e);
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new IOException("The database document is not valid JSON: " + location
                    + ": " + e.getMessage(), e);
        }
    }

    /**
     * The property wins over the environment variable; blank values count as not set.
     */
    private static String location() {
        String value = System.getProperty(URL_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            value = System.getenv(URL_ENV);
        }
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    private static byte[] readBytes(String location) throws IOException {
        String lower = location.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("file:")) {
            // A plain file path.
            return Files.readAllBytes(Paths.get(location));
        }
        URLConnection connection = new URL(location).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setUseCaches(false);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            try {
                int code = http.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP status " + code);
                }
                return readAll(http.getInputStream());
            } finally {
                http.disconnect();
            }
        }
        return readAll(connection.getInputStream());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
