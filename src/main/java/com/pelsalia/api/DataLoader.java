/*
 * Decides whether the app should fetch fresh display pages or serve the ones it already has, and
 * reports each outcome through the OnTaskCompleted listener. The decision combines three inputs: a
 * JSON list stored under SP_APP (or a page count from the view model), the network state, and two
 * throttles kept in default shared preferences, a check counter and a last sync date. Fetched JSON
 * becomes DisplayPage objects wrapped in an HTML asset template, is saved back to preferences and
 * is reported through one shared DataResult. updateReset runs after a successful sync so that both
 * throttles start over.
 */
package com.pelsalia.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelsalia.R;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {

    //Stores name for Shared Preferences for the App
    public static final String SP_APP = "APP";

    /**
     * Both thresholds are replaced in the constructor from string resources, so these initial
     * values only hold before construction finishes.
     */
    public int VERSION_CHECK_TIMES = 1000;
    public int VERSION_CHECK_DAYS = 1000;

    /**
     * A single instance is reused and mutated for every callback, so a listener that keeps the
     * reference will see later results overwrite it.
     */
    DataResult dataResult = new DataResult();

    /**
     * Listener Interface for Callbacks to the Activity
     */
    public interface OnTaskCompleted {
        /**
         * step is 1 when nothing is stored yet, 2 when an update is due and 0 when stored data is
         * served; progress is a percentage-like value such as 10 or 90.
         */
        void onUpdate(int step, int progress);

        /**
         * fetch true tells the caller to fetch from the network, with step saying why (1 empty, 2
         * update due); false means the data was already reported or failed.
         */
        void onProcess(Boolean fetch, int step);

        void onResult(DataResult dataResult);

    }

    Context context;

    public OnTaskCompleted listener;

    public DataLoader(Context context, OnTaskCompleted listener) {
        this.context = context;
        this.listener = listener;
        // parseInt throws NumberFormatException if the resource is not a plain integer, which
        // makes construction fail.
        VERSION_CHECK_DAYS = Integer.parseInt(context.getResources().getString(R.string.version_check_days));
        VERSION_CHECK_TIMES = Integer.parseInt(context.getResources().getString(R.string.version_check_times));
    }

    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Same decision as init(), but driven by a database count and answered through onProcess
     * instead of a return value. With a count of 0 and a network, onUpdate(1,10) and
     * onProcess(true,1) are called. With a count of 0 and no network, loadFail(0) is called and
     * then onProcess(false,0). With a count of 5, online and due, the result is onProcess(true,2);
     * otherwise the held result is reported and then onProcess(false,0).
     */
    private void onDisplayPageCount(Integer totalCount) throws Exception {
        if (totalCount == 0) {
            Log.w("App Check -> Empty ", "Ready");
            if (isNetworkConnected()) {
                listener.onUpdate(1, 10);
                listener.onProcess(true, 1);
            } else {
                loadFail(0);
                Log.w("App Check -> ", "On Process 1");
                listener.onProcess(false, 0);
            }
        } else {
            if (Util.isConnectedToInternet(context)) {
                Log.w("App Check -> Update ", "Ready");
                // isUpdateReady also increments the stored check counter when it is below the
                // threshold, so each call here counts as a check.
                if (isUpdateReady()) {
                    listener.onUpdate(2, 10);
                    Log.w("Times Check -> Load ", "Ready");
                    listener.onProcess(true, 2);
                } else {
                    Log.w("Times Check -> Offline ", "");
                    listener.onUpdate(0, 90);
                    // Reports whatever dataResult.set already holds; nothing is re-read from
                    // preferences or the database.
                    notifyStoredResult();
                    Log.w("App Check -> ", "On Process 2");
                    listener.onProcess(false, 0);

                }
            } else {
                listener.onUpdate(0, 90);
                notifyStoredResult(); //Update for DB
                Log.w("App Check -> ", "On Process 3");
                listener.onProcess(false, 0);
            }
        }
    }

    /**
     * Only a toast is shown; the listener gets neither onResult nor onProcess for this failure.
     */
    private void onCountError(Throwable throwable) throws Exception {
        Toast.makeText(context, "getTotalCount : Error : " + throwable, Toast.LENGTH_SHORT).show();
    }

    private AssetManager assetManager;

    /**
     * Loads the HTML template that can be used to cover the body content
     */
    private String loadTemplate() {
        // readFileContent uses this field, so this assignment must happen before any template
        // read.
        assetManager = this.context.getAssets();
        try {
            String[] files = assetManager.list("Files");
            for (String f :
                    files) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The template's #TITLE# and #CONTENT# markers are what processDisplayPages substitutes.
        return readFileContent("AMS/datapage.html");
    }

    /**
     * Reports the current result and resets the update state after a sync
     */
    void reloadAfterSync() {
        // Notifying first and then resetting means the throttles restart only after the listener
        // has seen the result.
        notifyStoredResult();
        updateReset();
    }

    /**
     * Processes a JSON response, stores it and resets the update state
     *
     * @param json
     */
    void processJsonResponse(String json) {
        ArrayList<DisplayPage> listOfObjects = new ArrayList<>();//Newly processed objects
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Throws JSONException if any element is not an object, which discards the whole batch
            // through the catch below.
            listOfObjects = processDisplayPages(jsonArray);

            final Gson gson = new Gson();
            String result = gson.toJson(listOfObjects);
            // apply() updates the in-memory preferences at once, so the get(SP_APP) inside
            // loadDisplayPages already sees this value.
            store(SP_APP, result);
            // The argument is parsed only to log its length; the list handed to the listener is
            // read back from preferences.
            loadFromStore(result);
            this.updateReset();


        } catch (JSONException e) {
            // Storing an empty value makes init() and isFirstTimeLoad treat the store as empty, so
            // the next start fetches again.
            store(SP_APP, new String()); //Empty it as Probably Error occured while processing
            e.printStackTrace();
            loadFail(1);
        }
    }

    /**
     * Reports a successful result with the data currently held
     */
    void notifyStoredResult() {
        try {
            // set is left untouched: it is null if nothing has loaded yet, or the last loaded or
            // failure list otherwise.
            listener.onUpdate(0, 90);
            dataResult.result = true;
            dataResult.type = 1;
            listener.onResult(dataResult);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown by the listener itself is converted into a processing-error
            // result.
            loadFail(1);
        }
    }

    public String get(String key) {
        // A missing key yields the empty string, the value init() treats as "nothing stored".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public int getInt(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     * Returns true when the whole days since SYNC_DATE reach VERSION_CHECK_DAYS. A missing or
     * malformed date fails to parse and yields false, so before the first updateReset only the
     * counter can make an update due.
     */
    public boolean getSyncDateDifference() {
        String syncDate = get("SYNC_DATE");
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        try {
            Log.w("ContentValues", "lastSynced : " + syncDate);
            Date date = dateFormat.parse(syncDate);
            Date todayDate = new Date();
            // 1000*60*60*24 = 86,400,000 fits an int. The parsed date is local midnight, so a date
            // two days back checked at 18:00 gives 66 hours and truncates to 2.
            int diffInDays = (int) ((todayDate.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
            Log.w("ContentValues", "diffInDays : " + diffInDays);
            if (diffInDays >= VERSION_CHECK_DAYS) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Loads the stored Display pages and reports them as a successful result
     *
     * @param json
     */
    void loadFromStore(String json) {

        try {

            // Any JSON array passes this check; an empty or malformed value throws and becomes
            // loadFail(1).
            JSONArray jsonArray = new JSONArray(json);
            Log.w("Loading App :", "" + jsonArray.length());
            dataResult.set = loadDisplayPages();
            dataResult.result = true;
            dataResult.type = 1;
            listener.onResult(dataResult);

        } catch (JSONException e) {
            e.printStackTrace();
            loadFail(1);
        }
    }

    /**
     * Method that handles the check of Network and update data Store accordingly and Calls internal methods to process extraction
     *
     * @return false if no condition is statisfied
     */
    public boolean init() {
        String store = get(SP_APP);
        if (store.isEmpty()) {
            Log.w("App Check -> Empty ", "Ready");
            if (isNetworkConnected()) {
                listener.onUpdate(1, 10);
                return true; //Wipe off the old data and Reload
            } else {
                loadFail(0);
            }
        } else {
            if (Util.isConnectedToInternet(context)) {
                Log.w("App Check -> Update ", "Ready");
                if (isUpdateReady()) {
                    listener.onUpdate(2, 10);
                    Log.w("Times Check -> Load ", "Ready");
                    return true; //Process Existing Data and Network Data
                } else {
                    Log.w("Times Check -> Offline ", "");
                    listener.onUpdate(0, 90);
                    loadFromStore(store);
                    return false; //Just offload the Existing Data
                }
            } else {
                listener.onUpdate(0, 90);
                loadFromStore(store);
                return false;
            }
        }
        // Reached only from the empty-store, offline branch, after loadFail(0).
        return false;
    }

    public boolean isFirstTimeLoad() {
        String store = get(SP_APP);
        if (store.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Call from Outside to check if Device is connected to internet - Not necessarily should have network access
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities networks = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networks != null) {
                    if (networks.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    }
                    if (networks.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    }
                    if (networks.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_statut", "Network is available : FALSE ");
        return false;
    }

    /**
     * According to the check count and the last sync date returns whether a new Data can be accessed
     */
    public boolean isUpdateReady() {
        int count = getInt("VERSION_CHECK_TIMES");
        Log.w("Times Check -> Load ", "" + count);
        // At or above the threshold the counter is not incremented, so it stays there until reset.
        if (count >= VERSION_CHECK_TIMES) {
            Log.w("Times Check -> Load ", "TRUE");
            return true;
        } else {
            store(context, "VERSION_CHECK_TIMES", count + 1);
            if (getSyncDateDifference()) {
                Log.w("Days Check -> Load ", "TRUE");
                return true;
            } else {
                return false;

            }
        }
    }

    /**
     * Resets the check count and stores today as the sync date
     */
    public void updateReset() {
        store(context, "VERSION_CHECK_TIMES", 0);
        store("SYNC_DATE", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
    }

    /**
     * Mechanism to Load All Display pages from the Shared Preference Store
     */
    public ArrayList<DisplayPage> loadDisplayPages() throws JSONException {
        ArrayList<DisplayPage> listOfObjects = new ArrayList<>();
        String store = get(SP_APP);
        JSONArray jsonArray = new JSONArray(store);
        Log.w("Loading App :", "" + jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DisplayPage displayPage =
                    (DisplayPage) new DisplayPage().getObject(jsonObject.toString());
            listOfObjects.add(displayPage);
        }
        return listOfObjects;
    }

    /**
     * Call on Failed HTTP Call or Cannot Process JSON to Object - Error Callback to Activity
     *
     * @param type
     */
    public void loadFail(int type) {
        dataResult.set = new ArrayList<DisplayPage>();
        dataResult.result = false;
        dataResult.type = type;
        listener.onResult(dataResult);
    }

    /**
     * Call for Processing JSON and Return an Array of DisplayPage Objects that hold Information and content page
     *
     * @param jsonArray
     * @return
     */
    public ArrayList<DisplayPage> processDisplayPages(JSONArray jsonArray) throws JSONException {

        String template = loadTemplate(); //Load Template from Asset Folder

        ArrayList<DisplayPage> listOfObjects = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            DisplayPage displayPage =
                    (DisplayPage) new DisplayPage().getObject(jsonObject.toString());

            if (displayPage != null) {
                if (displayPage.getTitle() != null && displayPage.getPageContent() != null) {

                    /*At this stage create a composite of Over all or Set individual Content page*/
                    String title = displayPage.getTitle()
                            .replaceAll("&nbsp;", " ")
                            .replaceAll("&amp;", "and")
                            .replaceAll("&#39;", "'")
                            .replaceAll("<code>", "")
                            .replaceAll("</code>", "")
                            .replaceAll("&quot;", "\"")
                            .replaceAll("&lt;", "<")
                            .replaceAll("&gt;", ">");
                    // String.replace is literal and replaces every occurrence, so a template with
                    // two #TITLE# markers gets the title twice.
                    String page = template.replace("#TITLE#", title);
                    page = page.replace("#CONTENT#", displayPage.getPageContent());
                    displayPage.setPageContent(page);
                    displayPage.setTitle(title);

                }
                listOfObjects.add(displayPage);
            }
        }
        return listOfObjects;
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
            // The bytes are decoded with the platform default charset.
            content = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public void store(String key, String json) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Static so that callers holding only a Context can set counters such as VERSION_CHECK_TIMES.
     */
    public static void store(Context context, String key, int count) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, count);
        editor.apply();
    }

    DisplayPageViewModel displayPageViewModel;

    /**
     * The count is read on an IO thread and handled on the main thread, where onDisplayPageCount
     * drives the listener. The subscription is kept in disposables.
     */
    public void init(DisplayPageViewModel displayPageViewModel) {
        this.displayPageViewModel = displayPageViewModel;
        disposables.add(
                displayPageViewModel.getDisplayPageCount()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(totalCount -> onDisplayPageCount(totalCount)
                                , throwable -> onCountError(throwable))
        );
    }

    /**
     * set is null until the first load or failure; data and count are never assigned in this
     * class.
     */
    public class DataResult {
        public ArrayList<DisplayPage> set;
        public boolean result = false;  //Result of Load
        /**
         * Set to 0 on network or load failures, 1 on processing errors and 1 on success.
         */
        public int type = 0;   //On failure: No Network = 0 || Processing Error = 1
        public String data;
        public int count = 0;
    }

}
