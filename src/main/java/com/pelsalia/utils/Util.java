/*
 * Static helpers for an Android app covering dialogs, preference storage, connectivity checks,
 * favourites, and opening a page by its place in a three-level chain of page types 1, 2 and 3.
 * Navigation starts at loadURLPage or at either loadGroupById. These find a page's ancestors in an
 * in-memory list or through Rx lookups on the view model. They then write the resulting IDs into
 * StaticValues fields and call HomeFragment.autoLoad as StaticValues.AUTOLOAD directs. Favourites
 * live in their own preferences file, and each store or remove rebuilds the shared
 * StaticValues.favouriteDisplayPages list from that file.
 */
package com.pelsalia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.pelsalia.R;
import com.pelsalia.activity.BlankWebview;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.fragments.HomeFragment;
import com.pelsalia.interfaces.DialogResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class Util {
    /**
     * Cached instance, created on the first getDatabase call and reused afterwards so that
     * persistence is switched on only once.
     */
    static FirebaseDatabase database = null;

    static String logTag = "Util";

    /**
     * Casts con to Activity, so any other Context throws ClassCastException before the dialog is
     * built; response is handed to the dialog, which is shown at once.
     */
    public static void RateApp(final Context con, final DialogResponse response) {

        CustomDialogBox cdd = new CustomDialogBox((Activity) con,
                ContextCompat.getDrawable(con, R.drawable.ic_nav_rate),
                con.getResources().getString(R.string.app_name),
                con.getResources().getString(R.string.rate_us_text), false, null, true,
                "RATE NOW", false, true, false, false,
                false, null,
                response);

        cdd.show();
    }

    /**
     * Stores the IDs of the given pages in StaticValues and then, depending on
     * StaticValues.AUTOLOAD, hands the page objects themselves to HomeFragment.autoLoad; domain
     * and group must be non-null, and only article may be null.
     */
    public static void autoLoadArticle(Context context, DisplayPage domain, DisplayPage group,
                                       DisplayPage article) {
        Activity act = (Activity) context;

        StaticValues.autoLoadDomainId = domain.getCurrentID();
        StaticValues.autoLoadGroupId = group.getCurrentID();
        // With a null article the article ID from an earlier call is left in place, unlike
        // loadArticleById, which writes 0.
        if (article != null) {
            StaticValues.autoLoadArticleId = article.getCurrentID();
        }

        // Modes 2 and 6 reset AUTOLOAD to 0 before loading, so the load happens once; mode 5 keeps
        // its value, so later calls load again; mode 3 loads and then finishes the activity; any
        // other value only records the IDs.
        if (StaticValues.AUTOLOAD == 2) {
            StaticValues.AUTOLOAD = 0;
            HomeFragment.autoLoad(context, domain, group, article);
            Log.d(logTag, "Loading favs");
        } else if (StaticValues.AUTOLOAD == 3) {
            HomeFragment.autoLoad(context, domain, group, article);
            // The cast at the top runs in every mode, so context must be an Activity even though
            // only this branch uses act.
            act.finish();
        } else if (StaticValues.AUTOLOAD == 5) {
            HomeFragment.autoLoad(context, domain, group, article);
            Log.d(logTag, "Loading done");
        } else if (StaticValues.AUTOLOAD == 6) {
            StaticValues.AUTOLOAD = 0;
            HomeFragment.autoLoad(context, domain, group, article);
            Log.d(logTag, "Loading favs");
        }
    }

    /**
     * Wraps the whole string in a light sans-serif span; EXCLUSIVE_EXCLUSIVE keeps text inserted
     * later at either end unstyled, and a null name gives null rather than an empty spannable.
     */
    public static SpannableString changeFontOf(String name) {
        if (name != null) {
            SpannableString s = new SpannableString(name);
            s.setSpan(new TypefaceSpan("sans-serif-light"), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        } else {
            return null;
        }
    }

    /**
     * Opens the mailto URI with ACTION_VIEW and fixed subject and body extras; if no installed app
     * handles mailto, startActivity throws ActivityNotFoundException.
     */
    public static void composeEmail(Context context, String eMailId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + eMailId));
        intent.putExtra(Intent.EXTRA_SUBJECT, "email_subject");
        intent.putExtra(Intent.EXTRA_TEXT, "email_body");
        context.startActivity(intent);
    }

    /**
     * Lowercases with the device's default locale, so results can vary by locale; for example
     * {"Hello", "WORLD"} gives ["hello", "world"]; an empty array gives an empty list, and a null
     * array or element throws NullPointerException.
     */
    public static List<String> covertArrayValuesToLowerCase(String[] input) {
        List<String> name = new ArrayList<>();
        for (String s : input) {
            name.add(s.toLowerCase(Locale.getDefault()));
        }
        return name;
    }

    /**
     * Formats the date with the given pattern in the default locale; any exception, such as one
     * from an invalid pattern, is logged, and null is returned in place of a string.
     */
    public static String covertUtilDateIntoDatebaseDateString(Date utilDate, String strFormat) {
        String sd = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.getDefault());
            sd = sdf.format(utilDate);
        } catch (Exception e) {
            Log.e(logTag, "covertUtilDateIntoDatebaseDateString: " + e.getMessage(), e);
        }
        return sd;
    }

    /**
     * The message is parsed as HTML, so tags are rendered and a literal less-than sign must be
     * written as an entity; the OK button only dismisses.
     */
    public static void displayErrorMessage(Context con, String Message) {
        Activity act = (Activity) con;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
        // The flags overload exists from Android N; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alertDialog.setMessage(Html.fromHtml(Message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            alertDialog.setMessage(Html.fromHtml(Message));
        }

        alertDialog.setPositiveButton("OK", (dialog, which) -> dismissDialog(dialog, which));
        alertDialog.show();
    }

    /**
     * Firebase requires setPersistenceEnabled before any other use of the instance and throws if
     * it is called later, so it runs only inside the null check on first creation.
     */
    public static FirebaseDatabase getDatabase() {
        if (database == null) {
            database = FirebaseDatabase.getInstance();
            database.setPersistenceEnabled(true);
        }
        return database;
    }

    /**
     * nextDouble is in [0, 1), so the product truncated to long lies in 0 to 111111179 and the
     * result lies in 123456712 to 234567891 inclusive; for example 0.5 gives 55555590 + 123456712
     * = 179012302.
     */
    public static Long getRandomId() {
        Random r = new Random();
        return (long) (r.nextDouble() * 111111180L) + 123456712L;
    }

    /**
     * Uses the NetworkInfo API on every SDK level and counts a connection that is still being set
     * up, so it can return true where isOnline returns false.
     */
    public static boolean isConnectedToInternet(Context con) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Parses every stored favourite back into a page and compares its ID with equals, stopping at
     * the first match; an empty store or a null currentID gives false.
     */
    public static boolean isFavourite(Context context, Long currentID) {
        boolean hasFavourite = false;
        Map<String, ?> allEntries =
                context.getSharedPreferences(StaticValues.favouriteKey, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values ", entry.getKey() + ": " + entry.getValue().toString());

            // DisplayPage implements Converter, so a fresh instance serves only as the parser for
            // the stored string.
            Converter conv = new DisplayPage();
            DisplayPage page = null;

            if (entry.getValue().toString() != null) {
                page = (DisplayPage) conv.getObject(entry.getValue().toString());
            }

            if (page != null && page.getCurrentID() != null) {
                if (page.getCurrentID().equals(currentID)) {
                    hasFavourite = true;
                    break;
                }
            }

        }
        return hasFavourite;
    }

    /**
     * On Q and later, only cellular, Wi-Fi or Ethernet transport on the active network counts, and
     * anything else, or no active network, falls through to false; below Q the network must
     * already be connected, and any exception there is logged and also gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                NetworkCapabilities capabilities =
                        cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        if (activeNetwork.isConnected()) {
                            Log.i("update_statut", "Network is available : true");
                            return true;
                        }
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
     * Checks only the default preferences file, not the favourites file.
     */
    public static boolean isSharedPreferenceKeyExists(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.contains(key);
    }

    /**
     * For type 3 it looks up the type 2 parent, then that page's type 1 parent, and passes all
     * three pages to autoLoadArticle; for type 2 it looks up only the type 1 parent and passes no
     * article; other types do nothing. Lookups run on the io scheduler and results arrive on the
     * main thread for the UI work and toasts. Each subscription joins the caller's
     * CompositeDisposable, so clearing it cancels pending lookups.
     */
    public static void loadGroupById(Context context, CompositeDisposable compositeDisposable,
                                     DisplayPageViewModel displayPageViewModel, DisplayPage displayPage) {

        if (displayPage.getPageType() == 3) {
            compositeDisposable
                    .add(displayPageViewModel.getParentDisplayPageById(displayPage.getParentID(), 2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(groupDisplayPage -> loadParentDisplayPage(compositeDisposable,
                                            displayPageViewModel, context, displayPage, groupDisplayPage),
                                    throwable -> showInsertError(context, throwable)));
        } else if (displayPage.getPageType() == 2) {
            Log.d(logTag, "loadGroupById group 2 : " + displayPage);
            compositeDisposable
                    .add(displayPageViewModel
                            .getParentDisplayPageById(displayPage.getParentID(), 1)//domain id
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(domain -> autoLoadGroupArticle(context, displayPage, domain),
                                    throwable -> showGroupThrowable(context, throwable)));
        }
    }

    /**
     * Resolves the group from displayPages without any database lookup. For type 3 the group is
     * the last entry whose ID equals the page's parent ID; for type 2 the page is its own group
     * and the article is null. With no match, or any other type, the empty pages created at the
     * top go on unchanged.
     */
    public static void loadGroupById(Context context, ArrayList<DisplayPage> displayPages,
                                     DisplayPage page) {
        DisplayPage articleDisplayPage = new DisplayPage();
        DisplayPage groupDisplayPage = new DisplayPage();
        Log.d(logTag, "loadGroupById : getPageType : " + page.getPageType());
        if (page.getPageType() == 3) {
            Log.d(logTag, "loadGroupById : articleDisplayPage : " + page.getJSON());
            for (int i = 0; i < displayPages.size(); i++) {
                Log.d(logTag, "loadGroupById : displayPages.get(i).getCurrentID() : " + displayPages.get(i).getCurrentID());
                if (displayPages.get(i).getCurrentID() != null && displayPages.get(i).getCurrentID().equals(page.getParentID())) {
                    groupDisplayPage = displayPages.get(i);
                }
            }
            articleDisplayPage = page;
        } else if (page.getPageType() == 2) {
            groupDisplayPage = page;
            articleDisplayPage = null;
        }

        Log.d(logTag, "loadGroupById : " + groupDisplayPage.getJSON());
        loadArticleById(context, groupDisplayPage, articleDisplayPage);

    }

    /**
     * Renders text as HTML in the view, using the flags overload where the SDK has it.
     */
    public static void loadHtmlTextInTextView(TextView view, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(
                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(
                    Html.fromHtml(text));
        }
    }

    public static void loadURLPage(Context context, String url, ArrayList<DisplayPage> displayPages) {
        // URLs under the base URL open as display pages, all others in the web view
        if (url.toLowerCase().contains(context.getResources().getString(R.string.base_url).toLowerCase())) {
            // The (?i) prefix with Pattern.quote removes every case-insensitive occurrence of the
            // base URL as literal text, so dots in it do not act as wildcards; the base URL
            // followed by "topic/7" leaves "topic/7".
            String requestedUrl = url.replaceAll("(?i)" + Pattern.quote(context.getResources().getString(R.string.base_url)), "");
            Log.d(logTag, "#BACK Url in overriding : " + requestedUrl);
            DisplayPage page = new DisplayPage();

            // The last page whose request URL equals the remainder wins; with no match, the new
            // empty DisplayPage is passed on to loadGroupById.
            for (int i = 0; i < displayPages.size(); i++) {
                if (displayPages.get(i).getRequestURL().equals(requestedUrl)) {
                    page = displayPages.get(i);
                }
            }
            Log.d(logTag, "#BACK Url in overriding " + page.getTitle());
            loadGroupById(context, displayPages, page);
        } else {
            loadWebURL(context, url);
        }
    }

    /**
     * The URL travels through DataHolder rather than an intent extra and is set before the
     * activity starts; when offline, the retry dialog appears instead and nothing is stored.
     */
    public static void loadWebURL(Context context, String url) {
        if (isOnline(context)) {
            DataHolder.get().setLargeData(DataHolder.URL, url);
            Intent intent = new Intent(context, BlankWebview.class);
            context.startActivity(intent);
        } else {
            showRetryInternetConnectionDialog(context);
        }
    }

    /**
     * Code to show message in alertdialogue with an OK button and an optional CANCEL button
     */
    public static void messageShow(Context context, String msg, boolean showCancel) {
        Activity act = (Activity) context;
        //Creating dialog box
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
        //Setting the message
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK",
                (dialog, which) -> {
                    dialog.dismiss();
                });
        // With showCancel false only OK appears; both buttons just dismiss, so the caller learns
        // nothing of the user's choice.
        if (showCancel) {
            alertDialog.setNegativeButton("CANCEL",
                    (dialog, which) -> {
                        dialog.dismiss();
                    });
        }
        alertDialog.show();
    }

    /**
     * Reorders the pages found by the type 3 lookup chain into autoLoadArticle's domain, group,
     * article order.
     */
    private static void autoLoadArticleWithPages(Context context, DisplayPage groupDisplayPage,
                                                 DisplayPage displayPage, DisplayPage domainDisplayPage) throws Exception {
        autoLoadArticle(context, domainDisplayPage,
                groupDisplayPage, displayPage);
    }

    /**
     * For a type 2 page the page itself is the group, and no article is passed.
     */
    private static void autoLoadGroupArticle(Context context, DisplayPage displayPage,
                                             DisplayPage domain) throws Exception {
        Log.d(logTag, "loadGroupById domain 2 : " + domain);
        autoLoadArticle(context, domain,
                displayPage, null);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Dismisses before notifying; listener must be non-null, or the click throws
     * NullPointerException after the dialog closes.
     */
    private static void dismissAndNotifyOk(NotifyListener listener, DialogInterface dialog,
                                           int which) {
        dialog.dismiss();
        listener.onOkClicked();
    }

    /**
     * Second step of the type 3 chain: the group found by the first lookup supplies the parent ID
     * for the type 1 lookup, and only that result completes the call to autoLoadArticle.
     */
    private static void loadParentDisplayPage(CompositeDisposable compositeDisposable,
                                              DisplayPageViewModel displayPageViewModel,
                                              Context context, DisplayPage displayPage,
                                              DisplayPage groupDisplayPage) throws Exception {
        compositeDisposable
                .add(displayPageViewModel
                        .getParentDisplayPageById(groupDisplayPage.getParentID(), 1)//domain id
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(domainDisplayPage -> autoLoadArticleWithPages(context, groupDisplayPage,
                                displayPage, domainDisplayPage), throwable -> showArticleLoadError(context, throwable)));
    }

    /**
     * Like the other two error handlers, shows a short toast built from the throwable's string
     * form.
     */
    private static void showArticleLoadError(Context context, Throwable throwable) throws Exception {
        Toast.makeText(context, "insertAllDisplayPages : Error : " + throwable,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The only error handler that also logs the throwable.
     */
    private static void showGroupThrowable(Context context, Throwable throwable) throws Exception {
        Log.d(logTag, "loadGroupById : throwable : " + throwable);
        Toast.makeText(context, "insertAllDisplayPages : Error : " + throwable,
                Toast.LENGTH_SHORT).show();
    }

    private static void showInsertError(Context context, Throwable throwable) throws Exception {
        Toast.makeText(context, "insertAllDisplayPages : Error : " + throwable,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike autoLoadArticle, takes the domain ID straight from the group's parent ID and writes 0
     * when there is no article. HomeFragment.autoLoad receives the three IDs rather than page
     * objects. The AUTOLOAD modes behave the same way.
     */
    private static void loadArticleById(Context context, DisplayPage groupDisplayPage,
                                        DisplayPage articleDisplayPage) {
        Activity act = (Activity) context;

        StaticValues.autoLoadDomainId = groupDisplayPage.getParentID();
        StaticValues.autoLoadGroupId = groupDisplayPage.getCurrentID();
        if (articleDisplayPage != null) {
            StaticValues.autoLoadArticleId = articleDisplayPage.getCurrentID();
        } else {
            StaticValues.autoLoadArticleId = 0L;
        }

        Log.d(logTag, "loadArticleById : domainId : " + StaticValues.autoLoadDomainId);
        Log.d(logTag, "loadArticleById : groupId : " + StaticValues.autoLoadGroupId);
        Log.d(logTag, "loadArticleById : articleId : " + StaticValues.autoLoadArticleId);
        Log.d(logTag, "loadArticleById : AUTOLOAD : " + StaticValues.AUTOLOAD);
        if (StaticValues.AUTOLOAD == 2) {
            StaticValues.AUTOLOAD = 0;
            HomeFragment.autoLoad(context, StaticValues.autoLoadDomainId,
                    StaticValues.autoLoadGroupId, StaticValues.autoLoadArticleId);
            Log.d(logTag, "Loading favs");
        } else if (StaticValues.AUTOLOAD == 3) {
            HomeFragment.autoLoad(context, StaticValues.autoLoadDomainId,
                    StaticValues.autoLoadGroupId, StaticValues.autoLoadArticleId);
            act.finish();
            Log.d(logTag, "Loading search");
        } else if (StaticValues.AUTOLOAD == 5) {
            HomeFragment.autoLoad(context, StaticValues.autoLoadDomainId,
                    StaticValues.autoLoadGroupId, StaticValues.autoLoadArticleId);
            Log.d(logTag, "Loading done");
        } else if (StaticValues.AUTOLOAD == 6) {
            StaticValues.AUTOLOAD = 0;
            HomeFragment.autoLoad(context, StaticValues.autoLoadDomainId,
                    StaticValues.autoLoadGroupId, StaticValues.autoLoadArticleId);
            Log.d(logTag, "Loading favs");
        }
    }

    /**
     * Opens the fixed store URL with ACTION_VIEW; startActivity throws ActivityNotFoundException
     * if nothing can handle it.
     */
    public static void openMoreApps(Context context) {
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
        context.startActivity(browse);
    }

    /**
     * Builds the key exactly as storeFavourites does: the current ID as a string for page types
     * below 4, the title otherwise; a page whose key was built differently is not removed.
     */
    public static void removeFavourite(Context context, DisplayPage page) {
        SharedPreferences pref = context.getSharedPreferences(StaticValues.favouriteKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (page.getPageType() < 4) {
            editor.remove(page.getCurrentID() + "");
        } else {
            editor.remove(page.getTitle());
        }

        // commit writes synchronously, so the reread below already sees the removal.
        editor.commit(); // commit changes

        // Refills the shared list in place rather than replacing it, so code holding a reference
        // to it sees the update.
        StaticValues.favouriteDisplayPages.clear();
        StaticValues.favouriteDisplayPages.addAll(retrieveAllFavourites(context));
    }

    /**
     * Removes from the default preferences file with a synchronous commit; a missing key leaves
     * the file as it was.
     */
    public static void removeSharedPrference(Context context, String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Parses every entry of the favourites file into a page, so the result reflects the file after
     * the latest commit; a file with no entries gives an empty list.
     */
    public static ArrayList<DisplayPage> retrieveAllFavourites(Context context) {
        ArrayList<DisplayPage> displayPages = new ArrayList<>();
        SharedPreferences pref = context.getSharedPreferences(StaticValues.favouriteKey, Context.MODE_PRIVATE);
        if (pref != null) {
            Map<String, ?> allEntries = pref.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
                Converter conv = new DisplayPage();
                DisplayPage page = (DisplayPage) conv;
                if (entry.getValue().toString() != null) {
                    page = (DisplayPage) conv.getObject(entry.getValue().toString());
                }
                displayPages.add(page);
            }

        }

        return displayPages;
    }

    /**
     * Returns defaultValue when the key is absent from the default preferences file.
     */
    public static boolean retrieveBooleanInSharedPref(Context context, String sharedprefrence,
                                                      boolean defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(sharedprefrence, defaultValue);
    }

    /**
     * Returns 0 when the key is absent; setFullScreen relies on this, so an unset "Fullscreen" key
     * means not full screen.
     */
    public static int retrieveIntFromSharedPrefrence(Context con, String constant) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        int i = settings.getInt(constant, 0);
        editor.commit();
        Log.d(logTag, "Retrived size : " + i);
        return i;
    }

    /**
     * The default is the element at index 3 of R.array.textSize, read on every call, so that array
     * needs at least four entries or ArrayIndexOutOfBoundsException is thrown.
     */
    public static int retrieveIntTextSizeFromSharedPrefrence(Context con, String constant) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        int[] textSize = con.getResources().getIntArray(R.array.textSize);
        int i = settings.getInt(constant, textSize[3]);
        editor.commit();
        Log.d(logTag, "Retrived size : " + i);
        return i;
    }

    /**
     * A missing key gives an empty string rather than null.
     */
    public static String retrieveStringFromSharedPref(Context context, String constant) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        return appPref.getString(constant, "");
    }

    /**
     * Only a stored value of 1 turns full screen on; each branch clears the opposite flag before
     * adding its own, so the window never carries both.
     */
    public static void setFullScreen(Activity activity) {
        if (retrieveIntFromSharedPrefrence(activity, "Fullscreen") == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Shows a dialog offering to open the system settings or to try the connection again.
     */
    public static void showRetryInternetConnectionDialog(Context context) {
        final Activity activity = (Activity) context;
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view =
                inflater.inflate(R.layout.internet_layout, null);
        builder.setView(view);

        final androidx.appcompat.app.AlertDialog dialog = builder.show();
        Button open_setting = view.findViewById(R.id.open_settings);
        Button tryagain = view.findViewById(R.id.tryagain);
        // The back button can cancel the dialog, but a touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // The activity's onActivityResult receives request code 1 when the user returns from the
        // settings screen.
        open_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
            }
        });

        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog first. Try again tests the connection: online,
                // an activity that is a NotifyListener loads again in onOkClicked; offline, the
                // same dialog reopens 2500 ms later, until the user opens settings or backs out.
                // The Handler is bound to the looper of the thread running onClick, which is the
                // main thread.
                dialog.dismiss();
                dialog.cancel();
                if (isOnline(activity)) {
                    if (activity instanceof NotifyListener) {
                        ((NotifyListener) activity).onOkClicked();
                    }
                    return;
                }
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        showRetryInternetConnectionDialog(activity);
                    }
                }, 2500);
            }
        });

        dialog.show();
    }

    /**
     * commit writes synchronously and returns only after the write is done.
     */
    public static void storeBooleanInSharedPref(Context con, String constant, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
        sp.edit().putBoolean(constant, value).commit();
    }

    /**
     * Stores the page's JSON under its current ID for page types below 4 and under its title
     * otherwise, so a second page with the same key overwrites the first; removeFavourite must
     * build the same key.
     */
    public static void storeFavourites(Context context, DisplayPage page) {
        SharedPreferences pref = context
                .getSharedPreferences(StaticValues.favouriteKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String JSONPage = page.getJSON();
        Log.d(logTag, "Storing bookmark : " + JSONPage);

        if (page.getPageType() < 4) {
            editor.putString(page.getCurrentID() + "", JSONPage);
        } else {
            editor.putString(page.getTitle(), JSONPage);
        }

        // The synchronous commit ensures the reread below includes the new entry before the shared
        // list is refilled.
        editor.commit(); // commit changes

        StaticValues.favouriteDisplayPages.clear();
        StaticValues.favouriteDisplayPages.addAll(retrieveAllFavourites(context));
    }

    /**
     * apply updates memory at once and writes to disk in the background, unlike the commit used by
     * the other store helpers.
     */
    public static void storeIntIntoSharedPrefrence(Context con, String constant, int size) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(constant, size);
        Log.d(logTag, "Stored size : " + size);
        editor.apply();
    }

    /**
     * Stores the string in the default preferences file with a synchronous commit.
     */
    public static void storeStringInSharedPref(Context con, String constant, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
        sp.edit().putString(constant, value).commit();
    }

    /**
     * Code to show message in alertdialogue with only OK button
     */
    public static void displayErrorMessage(Context con, String Message,
                                           final NotifyListener listener) {
        Activity act = (Activity) con;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alertDialog.setMessage(Html.fromHtml(Message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            alertDialog.setMessage(Html.fromHtml(Message));
        }

        // OK dismisses and then calls listener.onOkClicked; closing the dialog with back does not
        // reach the listener.
        alertDialog.setPositiveButton("OK",
                (dialog, which) -> dismissAndNotifyOk(
                        listener, dialog, which));
        alertDialog.show();
    }

    /**
     * Callback for displayErrorMessage, and for the retry dialog's Try again once online; only
     * onOkClicked is wired.
     */
    public interface NotifyListener {
        void onCancelClicked();

        void onOkClicked();
    }
}
