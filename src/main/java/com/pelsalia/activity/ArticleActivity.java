/*
 * Shows one article of a group in a WebView and lets the user step through the group's articles in
 * order and bookmark the one on screen. onCreate reads the article and group ids from the intent,
 * decodes every stored page from shared preferences for link lookups, and subscribes to the
 * group's pages; onArticlesLoaded sorts them, finds the requested article and hands its index to
 * showArticle. The buttons and menu items change clickedPosition through moveLeft and moveRight,
 * which start a slide-out and set the static animationDirection that onPageFinished later reads to
 * choose the slide-in. The WebViewClient serves image URLs from bundled assets or a cache file
 * named by the URL's hashCode. Links containing the base URL open the matching stored page; all
 * other links open in a separate activity. Bookmark reads and writes run on the io scheduler, and
 * their results are posted back to the UI thread.
 */
package com.pelsalia.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsalia.R;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.SettingsBean;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.bean.persistence.Injection;
import com.pelsalia.bean.persistence.ViewModelFactory;
import com.pelsalia.utils.DataHolder;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ArticleActivity extends AppCompatActivity {
    public final int ACTION_LINK_MOVE = 2000;
    ScrollView scrollView;
    WebView webView;
    TextView loadingText;
    TextView saveButton;
    long articleId;
    String title;
    long groupId;
    LinearLayout nextArticleButton, previousArticleButton;
    RelativeLayout buttonLayout;
    /**
     * Every stored page, decoded in onCreate; it is searched by request URL when an in-app link is
     * followed.
     */
    ArrayList<DisplayPage> allPages = new ArrayList<>();
    /**
     * Pages of the current group, sorted by order number; clickedPosition indexes into this list.
     */
    ArrayList<DisplayPage> articlePages = new ArrayList<>();
    Menu optionsMenu;
    MenuItem favouriteMenuItem;
    AdView adView;
    FirebaseAnalytics analytics;
    Toolbar toolbar;
    TextView titleView;
    String logTag = "ArticleActivity";
    /**
     * Index into articlePages of the page on screen; it stays 0 when the requested article id is
     * not in the list.
     */
    int clickedPosition = 0;
    SettingsBean settings;
    /**
     * Static, so it is shared by every instance: 0 means no slide-in, 1 means slide in from the
     * right after moving forward, 2 means slide in from the left after moving back.
     */
    static int animationDirection;
    /**
     * Matched with a case-sensitive endsWith, so each extension is listed in lower and upper case;
     * mixed case such as "Jpg" matches neither.
     */
    private String[] imageExtensions = {"jpg", "jpeg", "png", "gif", "JPG", "JPEG", "PNG", "GIF"};
    /**
     * Holds every Rx subscription made here so onDestroy can dispose of them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DisplayPageViewModel viewModel;
    private ViewModelFactory viewModelFactory;
    private ImageButton favouriteButton;
    private TextView nameView;
    private ImageButton topFavouriteButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so that the first page load of a new screen shows without a slide-in.
        animationDirection = 0;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_article);
        analytics = FirebaseAnalytics.getInstance(this);

        settings = (SettingsBean) DataHolder.get().getLargeData(DataHolder.SETTINGS);
        // Defaults to 0 when the extra is missing; unless a page has id 0, no match is found and
        // the first article of the sorted group is shown.
        articleId = getIntent().getLongExtra("ARTICLE_ID", 0);
        title = getIntent().getStringExtra("TITLE");
        groupId = getIntent().getLongExtra("GROUP_ID", 0);
        Log.d(logTag, "clickedPosition : " + clickedPosition);
        Log.d(logTag, "ARTICLE_ID : " + articleId);
        Log.d(logTag, "TITLE : " + title);
        Log.d(logTag, "GROUP_ID : " + groupId);
        nextArticleButton = findViewById(R.id.next_article_button);
        previousArticleButton = findViewById(R.id.previous_article_button);
        adView = findViewById(R.id.adView);
        scrollView = findViewById(R.id.main_scrollview);
        webView = findViewById(R.id.page_content);
        loadingText = findViewById(R.id.loading_text);
        buttonLayout = findViewById(R.id.button_layout);
        saveButton = findViewById(R.id.save_button);
        favouriteButton = findViewById(R.id.favourite_button);
        nameView = findViewById(R.id.name);
        topFavouriteButton = findViewById(R.id.top_favourite_button);
        backButton = findViewById(R.id.back);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewModelFactory = Injection.provideDisplayPageViewModelFactory(this);
        // The provider keeps one view model per activity scope and builds it through the injected
        // factory.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DisplayPageViewModel.class);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        titleView = toolbar.findViewById(R.id.title);
        titleView.setText(title);
        nameView.setText(title);
        favouriteButton.setOnClickListener(this::onFavouriteClicked);
        topFavouriteButton.setOnClickListener(this::onTopFavouriteClicked);
        backButton.setOnClickListener(this::onBackClicked);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        // The stored size is a percentage and 100 is the WebView default, so zoom is only set when
        // it differs; a stored 120 renders text at 1.2 times normal size.
        if (Util.retrieveIntTextSizeFromSharedPrefrence(ArticleActivity.this, "TextSize") != 100) {
            webView.getSettings().setTextZoom(Util.retrieveIntTextSizeFromSharedPrefrence(ArticleActivity.this, "TextSize"));
        }
        Util.setFullScreen(this);

        Gson gson = new Gson();
        // The full page list is needed later by shouldOverrideUrlLoading to turn a clicked link
        // into a stored page.
        allPages = gson.fromJson(Util.retrieveStringFromSharedPref(ArticleActivity.this, StaticValues.mainKey), new TypeToken<List<DisplayPage>>() {
        }.getType());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs once the HTML has rendered, so the slide-in direction chosen by the last
                // move is applied to the new content rather than the old.
                showPageWithAnimation();
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }

            @Override
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String path = request.getUrl().toString();
                // The URL's hashCode names the cache entry, so the same URL always maps to the
                // same file; the value can be negative, giving names such as "-12345".
                int hashCodePath = path.hashCode();
                Log.d(logTag, "Hashcode is :  " + hashCodePath);
                Log.d(logTag, "Image path : " + request.getUrl());
                try {
                    // Returning null lets the WebView fetch the resource itself, so non-image
                    // requests are never touched.
                    if (isImageUrl(path) == false) {
                        return null;
                    }
                    // Only URLs containing "http" are served from the caches; asset-relative paths
                    // fall through to the WebView.
                    if (path.contains("http")) {
                        Log.d(logTag, "Path contains image");
                        // Images bundled under assets/Cache take priority over the downloaded
                        // cache, so they never need the network.
                        if (assetExists(hashCodePath)) {
                            Log.d(logTag, "File exists in assets");
                            Log.d(logTag, "file://android_asset/Cache/" + hashCodePath);
                            InputStream inputStream = getResources().getAssets().open("Cache/" + hashCodePath);
                            Log.d(logTag, "Loaded from assets");
                            return new WebResourceResponse("image/jpeg", "utf-8", inputStream);
                        } else {
                            Log.d(logTag, "File does not exist in assets");
                            File file = new File(ArticleActivity.this.getCacheDir().getAbsolutePath() + "/" + hashCodePath);
                            // Downloads at most once per URL: the image is decoded, then
                            // re-encoded as PNG, where the quality value 100 has no effect because
                            // PNG is lossless.
                            if (!file.exists()) {
                                Log.d(logTag, "Downloading image to cache");
                                Bitmap bitmap;
                                try (InputStream imageStream = new URL(path).openStream()) {
                                    bitmap = BitmapFactory.decodeStream(imageStream);
                                }
                                // decodeStream yields null for data it cannot decode; returning
                                // null then leaves loading to the WebView and writes no cache
                                // file.
                                if (bitmap == null) {
                                    return null;
                                }
                                try (FileOutputStream outputStream = new FileOutputStream(new File(ArticleActivity.this.getCacheDir().getAbsolutePath() + "/" + hashCodePath))) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                }
                            }
                            Log.d(logTag, "Loading image from cache : file path : " + file.getAbsolutePath());
                            // The WebView reads this stream as the response body.
                            InputStream fileInputStream = new FileInputStream(new File(ArticleActivity.this.getCacheDir().getAbsolutePath() + "/" + hashCodePath));
                            return new WebResourceResponse("image/jpeg", "utf-8", fileInputStream);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The base-URL test ignores case; Pattern.quote makes dots and slashes in the base
                // URL literal, and (?i) strips it in any case, so a link made of the base URL plus
                // a path leaves only that path.
                if (url.toLowerCase().contains(getResources().getString(R.string.base_url).toLowerCase())) {
                    String modifiedUrl = url.replaceAll("(?i)" + Pattern.quote(getResources().getString(R.string.base_url)), "");
                    Log.d(logTag, "Url in overriding : " + modifiedUrl);
                    // A fresh empty page is the fallback when nothing matches; since the loop does
                    // not stop, the last page with an equal request URL wins.
                    DisplayPage clickedPage = new DisplayPage();
                    for (int i = 0; i < allPages.size(); i++) {
                        if (allPages.get(i).getRequestURL().equals(modifiedUrl)) {
                            clickedPage = allPages.get(i);
                        }
                    }
                    StaticValues.AUTOLOAD = 5;
                    Util.loadGroupById(ArticleActivity.this, allPages, clickedPage);
                    // Returning true tells the WebView the link is handled, so the current article
                    // is not replaced by it.
                    return true;
                } else {
                    if (Util.isOnline(ArticleActivity.this)) {
                        // The external URL is handed to the next activity through DataHolder
                        // rather than as an intent extra.
                        DataHolder.get().setLargeData(DataHolder.URL, url);
                        Intent intent = new Intent(ArticleActivity.this, BlankWebview.class);
                        startActivity(intent);
                    } else {
                        // When offline, a retry dialog is shown; true is still returned so the
                        // WebView does not navigate.
                        Util.showRetryInternetConnectionDialog(ArticleActivity.this);
                    }
                    return true;
                }
            }
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(logTag, "Url in overriding : " + request.getUrl().toString());
                if (request.getUrl().toString().toLowerCase().contains(getResources().getString(R.string.base_url).toLowerCase())) {
                    String modifiedUrl = request.getUrl().toString().replaceAll("(?i)" + Pattern.quote(getResources().getString(R.string.base_url)), "");
                    Log.d(logTag, "shouldOverrideUrlLoading conaining base url : " + modifiedUrl);
                    DisplayPage clickedPage = new DisplayPage();
                    for (int i = 0; i < allPages.size(); i++) {
                        if (allPages.get(i).getRequestURL().equals(modifiedUrl)) {
                            clickedPage = allPages.get(i);
                        }
                    }
                    StaticValues.AUTOLOAD = 5;
                    Util.loadGroupById(ArticleActivity.this, allPages, clickedPage);
                    return true;
                } else {
                    if (Util.isOnline(ArticleActivity.this)) {
                        DataHolder.get().setLargeData(DataHolder.URL, request.getUrl().toString());
                        Intent intent = new Intent(ArticleActivity.this, BlankWebview.class);
                        startActivity(intent);
                    } else {
                        Util.showRetryInternetConnectionDialog(ArticleActivity.this);
                    }
                    return true;
                }

            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String path) {
                int hashCodePath = path.hashCode();
                Log.d(logTag, "Hashcode is :  " + hashCodePath);
                Log.d(logTag, "Image path : " + path);
                try {
                    if (isImageUrl(path) == false) {
                        return null;
                    }
                    if (path.contains("http")) {
                        Log.d(logTag, "Path contains image");
                        if (assetExists(hashCodePath)) {
                            Log.d(logTag, "File exists in assets");
                            Log.d(logTag, "file://android_asset/Cache/" + hashCodePath);
                            InputStream inputStream = getResources().getAssets().open("Cache/" + hashCodePath);
                            Log.d(logTag, "Loaded from assets");
                            return new WebResourceResponse("image/jpeg", "utf-8", inputStream);
                        } else {
                            Log.d(logTag, "File does not exist in assets");
                            File file = new File(ArticleActivity.this.getCacheDir().getAbsolutePath() + "/" + hashCodePath);
                            if (!file.exists()) {
                                Log.d(logTag, "Downloading image to cache");
                                Bitmap bitmap;
                                try (InputStream imageStream = new URL(path).openStream()) {
                                    bitmap = BitmapFactory.decodeStream(imageStream);
                                }
                                if (bitmap == null) {
                                    return null;
                                }
                                try (FileOutputStream outputStream = new FileOutputStream(new File(ArticleActivity.this.getCacheDir().getAbsolutePath() + "/" + hashCodePath))) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                }
                            }
                            Log.d(logTag, "Loading image from cache");
                            InputStream fileInputStream = new FileInputStream(new File(ArticleActivity.this.getCacheDir().getAbsolutePath() + "/" + hashCodePath));
                            return new WebResourceResponse("image/jpeg", "utf-8", fileInputStream);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }


        });
        loadingText.setVisibility(View.GONE);
        Log.d(logTag, "tempDisplayPages.size() : " + articlePages.size());


        disposables.add(viewModel.getArticleDisplayPagesByParentId(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onArticlesLoaded));

        nextArticleButton.setOnClickListener(this::onNextClicked);

        previousArticleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveLeft();
                updatePreviousButtonVisibility();
                updateNextButtonVisibility();
                enableMenuIcons();
            }
        });
        saveButton.setOnClickListener(this::onCopyDataClicked);
    }

    /**
     * Called on the main thread each time the view model emits the group's pages; the list is
     * replaced, not appended to.
     */
    private void onArticlesLoaded(List<DisplayPage> list) throws Exception {
        articlePages.clear();
        articlePages.addAll(list);
        Log.d(logTag, "articleDisplayPages size : " + articlePages.size());
        // Sorting pages according to orderNo
        Collections.sort(articlePages, (displayPage1, displayPage2) ->
                compareByOrder(displayPage1, displayPage2));

        // Finds the requested article in the sorted list; if it is absent, clickedPosition keeps
        // its previous value.
        for (int i = 0; i < articlePages.size(); i++) {
            if (articlePages.get(i).getCurrentID() == articleId) {
                clickedPosition = i;
                break;
            }
        }
        showArticle(clickedPosition);
        updateNextButtonVisibility();
        updatePreviousButtonVisibility();
    }

    /**
     * Integer.compare gives ascending order without the overflow that subtraction could cause;
     * pages with order 3 and 1 compare positive, so order 1 comes first.
     */
    private static int compareByOrder(DisplayPage o1, DisplayPage o2) {
        return Integer.compare(o1.getOrderNo(), o2.getOrderNo());
    }

    private void onNextClicked(View view) {
        moveRight();
        updateNextButtonVisibility();
        updatePreviousButtonVisibility();
        enableMenuIcons();
    }

    private void onCopyDataClicked(View view) {

        // Copies the app's private data directory, named from the package_name string, into a
        // folder under the external files directory.
        File f = new File(getExternalFilesDir(null), "CACHHEE");
        String appPath = "/data/data/" + getResources().getString(R.string.package_name);
        copyDirectoryOneLocationToAnotherLocation(new File(appPath), f);
    }

    //taking an existing path and an intended path, and recursively  performing io transactions till files exist,
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) {

        // Directories are recreated one level at a time with mkdir; the recursion has already made
        // each parent before its children are visited.
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            // Each child is copied by name into the matching name under the target, so the tree's
            // layout is kept.
            String[] children = sourceLocation.list();
            Log.d("copyDirectory", "children length : " + sourceLocation.listFiles().length);
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            // A plain file is copied byte for byte; a failure is logged and the copy goes on with
            // the remaining files.
            Log.d("copyDirectory", "is not directory");
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {

                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read into the 1024-byte buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                Log.d("copyDirectory", "Copied to targetLocation : " + targetLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void slideInFromLeft(final WebView webview) {
        // Starts one full view width to the left (-1.0 relative to itself) and ends at its normal
        // position, over 200 ms.
        TranslateAnimation slideInFromleft = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideInFromleft.setDuration(200);
        slideInFromleft.setFillEnabled(true);
        // fillAfter keeps the final position after the animation ends instead of snapping back.
        slideInFromleft.setFillAfter(true);
        webview.startAnimation(slideInFromleft);

    }

    private void slideOutToRight(final WebView webview) {
        // Moves from the normal position to one full width right over 100 ms; fillAfter keeps the
        // view off-screen until the next slide-in replaces this animation.
        TranslateAnimation slideOutToRight = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideOutToRight.setDuration(100);
        slideOutToRight.setFillEnabled(true);
        slideOutToRight.setFillAfter(true);
        webview.startAnimation(slideOutToRight);
    }

    private void slideInFromRight(final WebView webview) {
        // Mirror of slideInFromLeft, starting one full width to the right.
        TranslateAnimation slideInFromRight = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideInFromRight.setDuration(200);
        slideInFromRight.setFillEnabled(true);
        slideInFromRight.setFillAfter(true);
        webview.startAnimation(slideInFromRight);

    }

    private void slideOutToLeft(final WebView webview) {
        // Mirror of slideOutToRight, ending one full width to the left.
        TranslateAnimation slideOutToLeft = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideOutToLeft.setDuration(100);
        slideOutToLeft.setFillEnabled(true);
        slideOutToLeft.setFillAfter(true);
        webview.startAnimation(slideOutToLeft);
    }

    /**
     * Direction 0, set on a fresh screen, only makes the view visible with no movement.
     */
    private void showPageWithAnimation() {
        webView.setVisibility(View.VISIBLE);
        if (animationDirection == 1) {
            slideInFromRight(webView);
        } else if (animationDirection == 2) {
            slideInFromLeft(webView);
        }

    }


    /**
     * Checks only the end of the string, so a URL with a query after the extension, such as
     * "a.png?x=1", is not treated as an image.
     */
    private boolean isImageUrl(String url) {
        for (String extension : imageExtensions) {
            if (url.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests for a bundled cached image by opening it: AssetManager.open throws when the asset is
     * missing, which yields false; the stream is closed because only its existence matters.
     */
    private boolean assetExists(int pathHashcode) {
        AssetManager assetManager = getResources().getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open("Cache" + "/" + pathHashcode);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (inputStream == null) {
            return false;
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Logs a select_content analytics event for the page, renders its HTML, saves it as the
     * last-session article and syncs the bookmark icons.
     */
    void showArticle(int clicked) {
        clickedPosition = clicked; //to track which page clicked
        updateNextButtonVisibility();
        updatePreviousButtonVisibility();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(articlePages.get(clicked).getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, articlePages.get(clicked).getTitle());
        bundle.putString("content", "ART : " + articlePages.get(clicked).getTitle());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ARTICLE");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        DisplayPage page = articlePages.get(clicked);
        articleId = page.getCurrentID(); // a store change reloads the list: stay on this page
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // The base URL points relative references into the AMS asset folder; replaceAll treats the
        // webview_replace_text resource as a regular expression and removes every match.
        webView.loadDataWithBaseURL("file:///android_asset/AMS/", page.getPageContent().replaceAll(getResources().getString(R.string.webview_replace_text), ""), "text/html", "UTF-8", null);
        Gson gson = new Gson();
        // The shown page is saved as JSON under the previous-session key so it can be found again
        // later.
        Util.storeStringInSharedPref(ArticleActivity.this, StaticValues.previousSessionArticleKey, gson.toJson(page));
        // checking if it is bookmarked or not and updating book mark icon
        updateFavouriteIcons(page);
    }

    /**
     * Sets the same filled or empty heart on the menu item and both on-screen buttons from the
     * page's bookmark flag.
     */
    void updateFavouriteIcons(DisplayPage page) {
        if (favouriteMenuItem != null) { // null until the options menu has been created
            if (page.isBookmark()) {
                favouriteMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favourite));
            } else {
                favouriteMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_unfavourite));
            }
        }

        if (favouriteButton != null) {
            if (page.isBookmark()) {
                favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favourite));
            } else {
                favouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unfavourite));
            }
        }
        if (topFavouriteButton != null) {
            if (page.isBookmark()) {
                topFavouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favourite));
            } else {
                topFavouriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unfavourite));
            }
        }
    }

    void updateNextButtonVisibility() {
        // With 5 pages, positions 0 to 3 show Next and position 4 hides it; with an empty list, 0
        // < -1 fails and it stays hidden.
        if (clickedPosition < (articlePages.size() - 1)) {
            nextArticleButton.setVisibility(View.VISIBLE);
        } else {
            nextArticleButton.setVisibility(View.GONE);
        }
    }

    void updatePreviousButtonVisibility() {
        if (clickedPosition > 0) //to check the clicked page is first (0th) page or not
        {
            previousArticleButton.setVisibility(View.VISIBLE);
        } else {
            previousArticleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both menu items are hidden, yet their enabled state and icon are still set from the
     * position, using the same bounds as the on-screen buttons.
     */
    public void enableMenuIcons() {
        MenuItem actionPrevious = optionsMenu.findItem(R.id.action_previous);
        MenuItem actionNext = optionsMenu.findItem(R.id.action_next);
        actionPrevious.setVisible(false);
        actionNext.setVisible(false);
        Log.d(logTag, "enableMenuIcons : clickedPosition : " + clickedPosition);
        if (clickedPosition >= 0 && clickedPosition < articlePages.size() - 1) {
            actionNext.setEnabled(true);
            actionNext.setIcon(R.drawable.menu_navigation_next_item_enabled);
        } else {
            actionNext.setEnabled(false);
            actionNext.setIcon(R.drawable.menu_navigation_next_item_disabled);
        }
        if (clickedPosition > 0) {
            actionPrevious.setEnabled(true);
            actionPrevious.setIcon(R.drawable.menu_navigation_previous_item_enabled);
        } else {
            actionPrevious.setEnabled(false);
            actionPrevious.setIcon(R.drawable.menu_navigation_previous_item_disabled);
        }
    }

    public void moveLeft() {
        // No-op on the first page; otherwise it steps back one page.
        if (clickedPosition >= 1) {
            slideOutToRight(webView);
            showArticle(clickedPosition - 1);
            // Set after showArticle because onPageFinished fires later, once the new HTML has
            // loaded, and reads this value then.
            animationDirection = 2;
        }
    }

    public void moveRight() {
        // Clamped to the last index, so pressing Next on the last page reloads that same page with
        // the slide animations.
        ++clickedPosition;
        if (clickedPosition >= articlePages.size()) {
            clickedPosition = articlePages.size() - 1;
        }
        slideOutToLeft(webView);
        showArticle(clickedPosition);
        animationDirection = 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so enableMenuIcons can find the navigation items after later moves.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_article, menu);
        favouriteMenuItem = menu.findItem(R.id.action_favourite);
        Log.d("ERRORRR", "articleDisplayPages size : " + articlePages.size());
        Log.d("ERRORRR", "articleDisplayPages clickedPosition : " + clickedPosition);
        // the pages may not be loaded yet; showArticle updates the icons once they are
        if (clickedPosition < articlePages.size()) {
            updateFavouriteIcons(articlePages.get(clickedPosition));
        }
        // Brings the navigation items in line with whatever position is current when the menu is
        // built.
        enableMenuIcons();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case R.id.action_previous:
                --clickedPosition;
                moveLeft();
                return true;
            case R.id.action_next:
                moveRight();
                return true;
            // Falls through to the superclass after the toggle starts, since the case breaks
            // rather than returning.
            case R.id.action_favourite:

                Log.d(logTag, "item.getIcon() : " + item.getIcon());
                toggleFavourite();

                break;
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the current bookmark state on the io scheduler and adds the bookmark if it is absent,
     * removes it otherwise.
     */
    void toggleFavourite() {
        disposables.add(viewModel.isDisplayPageFavorite(articlePages.get(clickedPosition).getCurrentID())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableMaybeObserver<Boolean>() {
                    @Override
                    public void onSuccess(@NonNull Boolean isFavourite) {
                        // There is no observeOn, so this callback runs on an io thread; the
                        // decision and the UI work it triggers are moved to the UI thread.
                        runOnUiThread(() -> handleFavouriteCheck(isFavourite));
                    }

                    private void handleFavouriteCheck(Boolean isFavourite) {
                        if (!isFavourite) {
                            addFavourite();
                        } else {
                            removeFavourite();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        runOnUiThread(() -> showCheckErrorToast());
                    }

                    private void showCheckErrorToast() {
                        Toast.makeText(getApplicationContext(), "Error checking Favourite", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    void removeFavourite() {
        // Writes bookmark false for the current page on the io scheduler; the result is the count
        // the view model reports.
        disposables.add(viewModel.updateBookmark(false, articlePages.get(clickedPosition).getCurrentID())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableMaybeObserver<Integer>() {
                    @Override
                    public void onSuccess(@NonNull Integer i) {
                        // Icons and toast change only when the count is exactly 1; any other count
                        // gives no feedback.
                        if (i == 1) {
                            runOnUiThread(() -> showRemovedToast());
                        }
                    }

                    private void showRemovedToast() {
                        favouriteButton.setImageDrawable(ContextCompat.getDrawable(ArticleActivity.this, R.drawable.ic_unfavourite));
                        topFavouriteButton.setImageDrawable(ContextCompat.getDrawable(ArticleActivity.this, R.drawable.ic_unfavourite));
                        Toast.makeText(getApplicationContext(), "Removed from Favourites", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        runOnUiThread(() -> showRemoveErrorToast());
                    }

                    private void showRemoveErrorToast() {
                        Toast.makeText(getApplicationContext(), "Error removing from Favourite", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    void addFavourite() {
        // Writes bookmark true for the current page, mirroring removeFavourite.
        disposables.add(viewModel.updateBookmark(true, articlePages.get(clickedPosition).getCurrentID())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableMaybeObserver<Integer>() {
                    @Override
                    public void onSuccess(@NonNull Integer i) {
                        if (i == 1) {
                            runOnUiThread(() -> showAddedToast());
                        }
                    }

                    private void showAddedToast() {
                        favouriteButton.setImageDrawable(ContextCompat.getDrawable(ArticleActivity.this, R.drawable.ic_favourite));
                        topFavouriteButton.setImageDrawable(ContextCompat.getDrawable(ArticleActivity.this, R.drawable.ic_favourite));
                        Toast.makeText(getApplicationContext(), "Added to Favourite", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        runOnUiThread(() -> showAddErrorToast());
                    }

                    private void showAddErrorToast() {
                        Toast.makeText(getApplicationContext(), "Error adding to Favourite", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing pending subscriptions stops their callbacks from touching views after the
        // screen is destroyed.
        disposables.clear();
    }

    private void onFavouriteClicked(View view) {
        toggleFavourite();
    }
    private void onTopFavouriteClicked(View view) {
        toggleFavourite();
    }
    private void onBackClicked(View view) {
        finish();
    }

}
