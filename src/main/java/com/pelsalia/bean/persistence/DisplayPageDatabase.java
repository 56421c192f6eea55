/*
 * Builds the Room database file DisplayPages.db on first use with double-checked locking, so
 * concurrent first calls still create a single instance. volatile makes the finished instance
 * visible to other threads.
 */
package com.pelsalia.bean.persistence;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.pelsalia.bean.DisplayPage;

/**
 * The Room database of the pages; one instance serves the whole process.
 */
@Database(entities = {DisplayPage.class}, version = 1, exportSchema = false)
public abstract class DisplayPageDatabase extends RoomDatabase {

    private static volatile DisplayPageDatabase instance;

    public abstract DisplayPageDao displayPageDao();

    public static DisplayPageDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (DisplayPageDatabase.class) {
                if (instance == null) {
                    // The application context is kept, so passing an activity here does not hold
                    // that activity after it closes.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            DisplayPageDatabase.class, "DisplayPages.db").build();
                }
            }
        }
        return instance;
    }
}
