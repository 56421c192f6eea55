/*
 * Rebuilds the local display page database from the Firebase Realtime Database. load() deletes the
 * stored pages, signs in anonymously, listens on a fixed child path and inserts each received page
 * wrapped in the HTML asset template. Results reach the same OnTaskCompleted listener through a
 * DataLoader created in init: reloadAfterSync reports success and resets the update throttles, and
 * loadFail reports errors. init must run before load, and the context must be an Activity because
 * the sign-in callback is bound to it.
 */
package com.pelsalia.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pelsalia.R;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;

public class FirebaseLoad {

    /**
     * The same listener is passed to the internal DataLoader, so callbacks from both objects reach
     * one receiver.
     */
    public DataLoader.OnTaskCompleted listener; //Result of Asynchronous Task Callback
    private FirebaseAuth firebaseAuth;
    private final String logTag = FirebaseLoad.class.getSimpleName();
    public Context context;

    DataLoader dataLoader;
    String template;

    private DisplayPageViewModel displayPageViewModel;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Counts inserts still running. Both the increments and the completion decrements happen on
     * the main thread.
     */
    private int pendingInserts = 0;

    public void init(Context context, DataLoader.OnTaskCompleted listener, DisplayPageViewModel displayPageViewModel) {
        this.displayPageViewModel = displayPageViewModel;
        this.listener = listener;
        this.context = context;
        dataLoader = new DataLoader(context, listener);
        // This also starts DataLoader's count subscription, which may call the listener
        // independently of load().
        dataLoader.init(displayPageViewModel);
    }

    public void load() {
        // The template is read first because loadData wraps every page with it.
        template = loadTemplate(); //Load the Template into Local Buffer
        // Sign-in starts only after the old pages are deleted, so new inserts never mix with stale
        // rows.
        disposables.add(displayPageViewModel.deleteAllDisplayPages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> processFirebaseLogin()
                        , throwable -> onDeleteError(throwable))
        );
    }

    private void onDeleteError(Throwable throwable) throws Exception {
        Log.w("TG@ Traceable delete:", "Failure");
        Toast.makeText(context, "insertAllDisplayPages : Error : " + throwable, Toast.LENGTH_SHORT).show();
        // A delete failure is reported with type 0, the no-network code.
        dataLoader.loadFail(0);
    }

    /**
     * A null snapshot is reported as loadFail(0). Children with a null value, or that map to null,
     * are skipped. Unlike DataLoader, title cleanup here also strips <strong> tags, so "<strong>A
     * &amp; B</strong>" becomes "A and B".
     */
    public void loadData(DataSnapshot snapshot) {
        if (snapshot != null) {
            for (DataSnapshot subSnap : snapshot.getChildren()) {
                if (subSnap.getValue() != null) {
                    DisplayPage displayPage = subSnap.getValue(DisplayPage.class);
                    if (displayPage != null) {
                        if (displayPage.getTitle() != null && displayPage.getPageContent() != null) {
                            Log.w("TG@ " + " Title :", "" + displayPage.getTitle());
                            String pageTitle = displayPage.getTitle().replaceAll("&nbsp;", " ")
                                    .replaceAll("&amp;", "and")
                                    .replaceAll("&#39;", "'")
                                    .replaceAll("<code>", "")
                                    .replaceAll("</code>", "")
                                    .replaceAll("&quot;", "\"")
                                    .replaceAll("&lt;", "<")
                                    .replaceAll("<strong>", "")
                                    .replaceAll("</strong>", "")
                                    .replaceAll("&gt;", ">");

                            String page = template.replace("#TITLE#", pageTitle);

                            page = page.replace("#CONTENT#", displayPage.getPageContent());

                            displayPage.setPageContent(page);
                            displayPage.setTitle(pageTitle);
                        }
                        // Pages missing a title or content are still inserted, just without the
                        // template.
                        insertPage(displayPage);
                    }
                }
            }
            // The inserts finish asynchronously: the last one to complete reports the load.
            if (pendingInserts == 0) {
                // Runs at once when no page was inserted, for example for a snapshot with no
                // children.
                notifyDataLoaded();
            }
        } else {
            dataLoader.loadFail(0);
        }
    }

    private void notifyDataLoaded() {
        // Reports the held DataResult and restarts the update throttles.
        dataLoader.reloadAfterSync();
    }

    private DatabaseReference databaseReference;

    private void processFirebaseLogin() throws Exception {
        Log.d(logTag, "processFireBaseLogin");
        firebaseAuth = FirebaseAuth.getInstance();
        Log.d(logTag, "firebaseAuth : " + firebaseAuth);
        Task authResult = firebaseAuth.signInAnonymously();
        // Casting throws ClassCastException for a non-Activity context. An activity-scoped
        // listener is removed when that activity stops.
        authResult.addOnCompleteListener((Activity) context, this::onSignInComplete);
        authResult.addOnFailureListener(this::onSignInFailure);
    }

    /**
     * On failure only a dialog and a toast appear; the listener gets no onResult.
     */
    private void onSignInComplete(Task task) {
        if (task.isSuccessful()) {
            loadFireBaseData();
            listener.onUpdate(2, 10);
        } else {
            Log.w(logTag, "signInAnonymously:failure", task.getException());
            Util.showRetryInternetConnectionDialog(context);
            Toast.makeText(context, "Some error occurred while syncing. Please make sure that you are online ", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * A failed sign-in triggers both this and onSignInComplete, since the completion listener
     * fires on failure too.
     */
    private void onSignInFailure(Exception e) {
        Log.w(logTag, "signInAnonymously:failure" + e.toString());
        if (Util.isOnline(context)) {
            Util.displayErrorMessage(context, "Firebase is not working");
        }
    }

    public void loadFireBaseData() {
        Log.d(logTag, "loadFireBaseData");
        Log.d(logTag, "loadFireBaseData : firststart : " + Util.retrieveBooleanInSharedPref(context, StaticValues.firstStartKey, true));
        // Marks that the first start has happened once data loading begins.
        Util.storeBooleanInSharedPref(context, StaticValues.firstStartKey, false);

        // The path comes from three string resources, so a change to them reads a different node.
        databaseReference = Util
                .getDatabase()
                .getReference().child(context.getResources().getString(R.string.child_1))
                .child(context.getResources().getString(R.string.child_2)).child(context.getResources().getString(R.string.child_3));
        Log.d(logTag, "mainReference : " + databaseReference.getKey());

        // addValueEventListener stays attached, so every later change at this path runs loadData
        // again and inserts its pages.
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(logTag, "onCancelled : database error : " + databaseError);
                Toast.makeText(context, "Error occurred while logging in. Please check your internet connection and try again", Toast.LENGTH_SHORT)
                        .show();
                // A cancelled read is reported with the no-network code 0.
                dataLoader.loadFail(0);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.w("JSONx", "Data :" + dataSnapshot.toString());
                listener.onUpdate(2, 20);
                loadData(dataSnapshot);
            }
        });

        Log.d(logTag, "Auto sync enabled");
    }

    private void insertPage(DisplayPage page) {
        // Counted before subscribing, so the counter already includes this insert when its
        // completion runs.
        pendingInserts++;
        disposables.add(displayPageViewModel.insertDisplayPage(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onInsertComplete()
                        , throwable -> onInsertError(page, throwable)));

    }

    /**
     * Completion is reported once every insert asked for by loadData is done.
     */
    private void onInsertComplete() throws Exception {
        // Decrements first, so the completion that brings the count from 1 to 0 reports the load.
        if (--pendingInserts == 0) {
            notifyDataLoaded();
        }
    }

    private void onInsertError(DisplayPage page, Throwable throwable) throws Exception {
        Log.w("TG@ Traceable insert:" + page.getTitle(), "Success");
        Toast.makeText(context, "insertAllDisplayPages : Error : " + throwable, Toast.LENGTH_SHORT).show();
        // An insert failure is reported with type 0, the same code as a network failure.
        dataLoader.loadFail(0);
    }

    private AssetManager assetManager;

    /**
     * Loads the HTML template that can be used to cover the body content
     */
    private String loadTemplate() {
        // readFileContent reads through this field, so it must be assigned before reading.
        assetManager = context.getAssets();
        try {
            String[] files = assetManager.list("Files");
            for (String f : files) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readFileContent("AMS/datapage.html");
    }

    /**
     * Method to perform I/O function for loading the Body content of HTML files
     *
     * @param name
     * @return
     */
    public String readFileContent(String name) {
        String content = new String();
        InputStream in = null;
        try {
            in = assetManager.open(name);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            content = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

}
