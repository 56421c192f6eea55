/*
 * Runs the home screen: it loads the top-level domain pages through a view model on an io thread,
 * shows them in a grid that ends with a Search entry, suggests up to three random related apps
 * parsed from a JSON string resource, and may show a banner ad. Static helpers open the group
 * list, article list and article screens either by id or by DisplayPage, and they share the static
 * domainPages, groupPages and articlePages lists across instances. Navigation can be chained
 * automatically: once domains load, a positive StaticValues.AUTOLOAD runs autoLoad, which resets
 * it to 0. An INTENTURI argument instead opens an article directly by matching its request URL.
 */
package com.pelsalia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsalia.R;
import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.ArticleListActivity;
import com.pelsalia.activity.GroupListActivity;
import com.pelsalia.activity.MainActivity;
import com.pelsalia.activity.NotifyActivity;
import com.pelsalia.activity.SearchActivity;
import com.pelsalia.adapter.AppsListAdapter;
import com.pelsalia.adapter.DomainGridAdapter;
import com.pelsalia.bean.AppBean;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.SettingsBean;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.bean.persistence.Injection;
import com.pelsalia.bean.persistence.ViewModelFactory;
import com.pelsalia.interfaces.DialogResponse;
import com.pelsalia.interfaces.OnRecyclerClickListener;
import com.pelsalia.utils.DataHolder;
import com.pelsalia.utils.NonScrollListView;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class HomeFragment extends Fragment implements DialogResponse, OnRecyclerClickListener {
    /**
     * Cached fragment handed out by getInstance; onDestroy clears it only when it still points at
     * the destroyed fragment.
     */
    static HomeFragment instance;
    static String logTag = "HomeFragment";
    /**
     * Static, so these lists outlive any one fragment; domainPages is cleared before each async
     * load so onDomainPagesLoaded's addAll does not stack duplicates.
     */
    static ArrayList<DisplayPage> domainPages = new ArrayList<>();
    static ArrayList<DisplayPage> groupPages = new ArrayList<>();
    static ArrayList<DisplayPage> articlePages = new ArrayList<>();
    public static String FACEBOOK_URL = "https://www.facebook.com/sample.page";
    public static String FACEBOOK_PAGE_ID = "sample.page";
    /**
     * Request code for the group list screen; onActivityResult reacts only to this code, and only
     * when AUTOLOAD is 5.
     */
    public static final int ACTION_LINK_MOVE = 2000;
    /**
     * Request code passed when the search screen is started from this fragment.
     */
    public final int ACTION_SEARCH_MOVE = 1000;
    public final int REQUEST_INVITE = 3000;
    NonScrollListView appsListView;
    RecyclerView domainGrid;
    LinearLayout appsListLayout;
    DomainGridAdapter domainAdapter;
    NestedScrollView mainScrollView;
    AppsListAdapter appsAdapter;
    LinearLayout inviteLayout;
    LinearLayout rateUsLayout;
    LinearLayout facebookLikeLayout;
    LinearLayout searchLayout;
    Uri intentUri;
    DialogResponse dialogResponse = null;
    ArrayList<DisplayPage> favouriteDisplayPages = new ArrayList<>();
    ArrayList<AppBean> relatedApps = new ArrayList<>();
    ArrayList<AppBean> suggestedApps = new ArrayList<>();
    SettingsBean settings;
    AdView adView;
    FirebaseAnalytics analytics;
    /**
     * The first 18 domains get these icons in grid order, and any domain beyond index 17 falls
     * back to ic_1.
     */
    private int[] roundIcons = {R.drawable.ic_round_1, R.drawable.ic_round_2, R.drawable.ic_round_3, R.drawable.ic_round_4, R.drawable.ic_round_5,
            R.drawable.ic_round_6, R.drawable.ic_round_7, R.drawable.ic_round_8, R.drawable.ic_round_9, R.drawable.ic_round_10, R.drawable.ic_round_11,
            R.drawable.ic_round_12, R.drawable.ic_round_13, R.drawable.ic_round_14, R.drawable.ic_round_15, R.drawable.ic_round_16, R.drawable.ic_round_17, R.drawable.ic_round_18};

    /**
     * Holds the domain-page subscription; onStop clears it, so a load still running when the
     * fragment stops is never delivered.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    OnRecyclerClickListener recyclerClickListener;
    private DisplayPageViewModel viewModel;
    private ViewModelFactory viewModelFactory;

    /**
     * Starts the three screens back to back, so the article (when articleId is non-zero) ends on
     * top, then the article list, then the group list. The context is cast to Activity, so it must
     * be one. AUTOLOAD is reset last so neither onDomainPagesLoaded nor onActivityResult repeats
     * the chain.
     */
    public static void autoLoad(final Context context, long domainId, long groupId, long articleId) {
        Log.d(logTag, "Autoloading : domain : " + domainId + " : group : " + groupId + " : article : " + articleId);

        loadGroups((Activity) context, domainId);

        openArticleList(context, groupId);

        if (articleId != 0) {
            openArticle(context, groupId, articleId);
        }
        StaticValues.AUTOLOAD = 0;
    }

    /**
     * The store address is the rate_us_uri_prefix resource followed by path; when offline, a retry
     * dialog is shown instead and nothing is launched.
     */
    void openPlayStoreLink(Context context, String path) {
        if (Util.isOnline(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.rate_us_uri_prefix) + path));
            startActivity(intent);
        } else {
            Util.showRetryInternetConnectionDialog(context);
        }
    }

    /**
     * Empties the shared groupPages list before the group screen opens. The result goes through
     * the given activity's startActivityForResult under ACTION_LINK_MOVE, and every domain gets
     * the same ic_round_1 image.
     */
    public static void loadGroups(Activity activity, long domainId) {
        groupPages.clear();
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("DOMAIN_ID", domainId);
        intent.putExtra("IMAGE", R.drawable.ic_round_1);
        activity.startActivityForResult(intent, ACTION_LINK_MOVE);
    }

    /**
     * Same chain as the id-based autoLoad but driven by DisplayPage objects, so titles come from
     * the pages themselves rather than from a search of MainActivity.displayPages.
     */
    public static void autoLoad(final Context context, DisplayPage domain, DisplayPage group, DisplayPage article) {
        loadGroups((Activity) context, domain);

        openArticleListForPage(context, group);

        if (article != null) {

            openArticleFromPages(context, group, article);

        }
        StaticValues.AUTOLOAD = 0;
    }

    /**
     * Same as the id-based loadGroups, taking the id from domain.getCurrentID().
     */
    public static void loadGroups(Activity activity, DisplayPage domain) {
        groupPages.clear();

        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("DOMAIN_ID", domain.getCurrentID());
        intent.putExtra("IMAGE", R.drawable.ic_round_1);
        activity.startActivityForResult(intent, ACTION_LINK_MOVE);
    }

    /**
     * The title comes from groupTitle, so it is empty when groupId matches no loaded page.
     */
    private static void openArticle(Context context, long groupId, long articleId) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("ARTICLE_ID", articleId);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("TITLE", groupTitle(groupId));
        context.startActivity(intent);
    }

    /**
     * Scans MainActivity.displayPages in order and returns the first title whose id equals
     * groupId, comparing after unboxing and skipping null ids. For example, groupId 7 returns the
     * title of the first page with id 7, and an unknown id gives "".
     */
    private static String groupTitle(long groupId) {
        for (DisplayPage page : MainActivity.displayPages) {
            if (page.getCurrentID() != null && page.getCurrentID() == groupId) {
                return page.getTitle();
            }
        }
        return "";
    }

    /**
     * Takes the ids and title straight from the two pages, with no lookup.
     */
    private static void openArticleFromPages(Context context, DisplayPage group, DisplayPage article) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("ARTICLE_ID", article.getCurrentID());
        intent.putExtra("GROUP_ID", group.getCurrentID());
        intent.putExtra("TITLE", group.getTitle());
        context.startActivity(intent);
    }

    /**
     * Empties articlePages, then sends the group title as both GROUP_TITLE and ARTICLE_TITLE.
     */
    static void openArticleList(Context context, long groupId) {
        articlePages.clear();
        Intent intent = new Intent(context, ArticleListActivity.class);
        intent.putExtra("GROUP_TITLE", groupTitle(groupId));
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("ARTICLE_TITLE", groupTitle(groupId));
        context.startActivity(intent);
    }

    /**
     * Page-based twin of openArticleList; it also clears the shared articlePages list.
     */
    static void openArticleListForPage(Context context, DisplayPage group) {
        articlePages.clear();
        Intent intent = new Intent(context, ArticleListActivity.class);
        intent.putExtra("GROUP_TITLE", group.getTitle());
        intent.putExtra("GROUP_ID", group.getCurrentID());
        intent.putExtra("ARTICLE_TITLE", group.getTitle());
        context.startActivity(intent);
    }

    /**
     * Creates the fragment lazily and returns the same object on every later call, unless it is
     * added to a screen already: then a new one takes its place.
     */
    public static HomeFragment getInstance() {
        // isAdded is true once the cached fragment sits in a host, which forces a fresh fragment
        // rather than reusing one that is already shown.
        if (instance == null || instance.isAdded()) {
            instance = new HomeFragment();
        }
        Log.d(logTag, "getInstance : " + instance);
        return instance;
    }

    private void onNotifyClick(View v) {
        startActivity(new Intent(getContext(), NotifyActivity.class));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Needs viewModel to be set first, so onCreateView calls it only after building the view
     * model.
     */
    private void loadDisplayPages() {
        Log.d(logTag, " Display pages size : " + MainActivity.displayPages.size());
        domainPages.clear();

        // The grid is filled later, on the main thread, by onDomainPagesLoaded; the intent URI
        // branch below runs right away, without waiting for it.
        disposables.add(viewModel.getDomainDisplayPages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDomainPagesLoaded, this::onDomainPagesError));


        if (intentUri != null) {
            Log.d(logTag, "intentUri not null");
            DisplayPage articlePage = new DisplayPage();
            for (int i = 0; i < MainActivity.displayPages.size(); i++) {
                // The append_url resource text is removed from the incoming URI before comparing
                // it with each request URL. The loop never breaks, so the last matching page wins,
                // and with no match articlePage stays the blank page created above.
                if (MainActivity.displayPages.get(i).getRequestURL() != null && MainActivity.displayPages.get(i).getRequestURL().equals(intentUri.toString().replaceAll(getContext().getResources().getString(R.string.append_url), ""))) {
                    articlePage = MainActivity.displayPages.get(i);
                }
            }

            DisplayPage group = new DisplayPage();
            for (int i = 0; i < MainActivity.displayPages.size(); i++) {
                // The group is the page whose id equals the article's parent id, and the last
                // match wins.
                if (MainActivity.displayPages.get(i).getCurrentID() != null && MainActivity.displayPages.get(i).getCurrentID().equals(articlePage.getParentID())) {
                    group = MainActivity.displayPages.get(i);
                }
            }

            DisplayPage domain = new DisplayPage();
            for (int i = 0; i < MainActivity.displayPages.size(); i++) {
                // The domain is found the same way, one level up, from the group's parent id.
                if (MainActivity.displayPages.get(i).getCurrentID() != null && MainActivity.displayPages.get(i).getCurrentID().equals(group.getParentID())) {
                    domain = MainActivity.displayPages.get(i);
                }
            }


            Log.d(logTag, "tempDisplayPages.size() inside : " + groupPages.size());
            articlePages.clear();
            for (int i = 0; i < MainActivity.displayPages.size(); i++) {

                // articlePages becomes every page that shares the article's parent, which is the
                // article itself and its siblings in the same group.
                if (MainActivity.displayPages.get(i).getParentID() != null && MainActivity.displayPages.get(i).getParentID().equals(articlePage.getParentID())) {
                    articlePages.add(MainActivity.displayPages.get(i));
                }
            }

            groupPages.clear();
            for (int i = 0; i < MainActivity.displayPages.size(); i++) {

                // groupPages becomes every page under the same domain as the group.
                if (MainActivity.displayPages.get(i).getParentID() != null && MainActivity.displayPages.get(i).getParentID().equals(group.getParentID())) {
                    groupPages.add(MainActivity.displayPages.get(i));
                }
            }

            // The sibling list goes through DataHolder under ARTICLE_DISPLAY_PAGES rather than
            // through the intent extras.
            DataHolder.get().setLargeData(DataHolder.ARTICLE_DISPLAY_PAGES, articlePages);

            Intent intent = new Intent(getActivity(), ArticleActivity.class);
            intent.putExtra("TITLE", group.getTitle());
            intent.putExtra("ARTICLE_ID", articlePage.getCurrentID());
            intent.putExtra("GROUP_ID", group.getCurrentID());
            startActivity(intent);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        dialogResponse = this;
        recyclerClickListener = this;
        analytics = FirebaseAnalytics.getInstance(getActivity());
        settings = (SettingsBean) DataHolder.get().getLargeData(DataHolder.SETTINGS);
        try {
            // A missing argument bundle or INTENTURI key throws here; the exception is logged and
            // intentUri keeps its previous value, which starts as null.
            intentUri = Uri.parse(getArguments().getString("INTENTURI"));
        } catch (Exception e) {
            Log.e(logTag, "INTENT URI Exception : " + e.toString());

        }
        domainGrid = rootView.findViewById(R.id.domain_grid);
        appsListLayout = rootView.findViewById(R.id.apps_list_layout);
        appsListView = rootView.findViewById(R.id.apps_list);
        adView = rootView.findViewById(R.id.adView);
        mainScrollView = rootView.findViewById(R.id.main_scroll_view);
        inviteLayout = rootView.findViewById(R.id.invite_layout);
        rateUsLayout = rootView.findViewById(R.id.rate_us_layout);
        facebookLikeLayout = rootView.findViewById(R.id.facebook_like_layout);
        searchLayout = rootView.findViewById(R.id.search_layout);

        appsListLayout.setVisibility(View.VISIBLE);

        domainGrid.setItemAnimator(new DefaultItemAnimator());

        viewModelFactory = Injection.provideDisplayPageViewModelFactory(getContext());
        // The view model is scoped to this fragment and built by the factory from Injection.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DisplayPageViewModel.class);


        searchLayout.setOnClickListener(this::onSearchClick);

        facebookLikeLayout.setOnClickListener(this::onNotifyClick);
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.RateApp(getActivity(), dialogResponse);

            }
        });

        // Runs last so that the views, settings, listeners and view model it uses are all in
        // place.
        loadDisplayPages();

        return rootView;
    }


    @Override
    public void onStop() {
        super.onStop();
        // clear, unlike dispose, leaves the container usable, so later subscriptions can still be
        // added to it.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getInstance may already have replaced the cached fragment, so only a match is cleared.
        if (instance == this) {
            instance = null;
        }
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    /**
     * Shows the load error to the user as a short toast; the grid is left without an adapter.
     */
    private void onDomainPagesError(Throwable error) throws Exception {
        Toast.makeText(getActivity(), "insertAllDisplayPages : Error : " + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The two log lines run before addAll, so they report the list as it was before this result.
     */
    private void onDomainPagesLoaded(List<DisplayPage> result) throws Exception {
        Log.w(logTag, " Domain Pages " + domainPages.size());
        Log.w(logTag, " Domain Pages " + domainPages.toString());
        domainPages.addAll(result);

        // For example, with 20 domains, indices 0 to 17 get round icons, 18 and 19 get ic_1, and
        // Search is added at index 20, giving 21 entries.
        for (int i = 0; i < domainPages.size(); i++) {
            if (i < roundIcons.length) {
                domainPages.get(i).setIcon(roundIcons[i]);
            } else {
                domainPages.get(i).setIcon(R.drawable.ic_1);
            }

            Log.d(logTag, "Domain Title : " + domainPages.get(i).getTitle() + " : Order no : " + domainPages.get(i).getOrderNo());

        }

        // The last grid entry opens the search screen
        DisplayPage searchDisplayPage = new DisplayPage();
        searchDisplayPage.setTitle("Search");
        searchDisplayPage.setIcon(R.drawable.ic_nav_srch);

        // Search must stay last, because OnRecyclerClick treats the final position as the search
        // entry.
        domainPages.add(searchDisplayPage);

        domainAdapter = new DomainGridAdapter(getActivity(), domainPages, MainActivity.displayPages, settings, recyclerClickListener);

        domainGrid.setAdapter(domainAdapter);

        appsListView.setOnItemClickListener((parent, view, position, id) -> onAppItemClick(parent, view, position, id));

        Log.d(logTag, "StaticValues.AUTOLOAD : " + StaticValues.AUTOLOAD);
        // Autoload runs only after the grid is built, using the ids stored in StaticValues.
        if (StaticValues.AUTOLOAD > 0) {
            autoLoad(getActivity(), StaticValues.autoLoadDomainId, StaticValues.autoLoadGroupId, StaticValues.autoLoadArticleId);
        }
        // The ad and the suggested apps load only once domains arrive, so an error leaves both
        // untouched.
        loadAd(adView);
        loadRelatedApps();
    }

    private void loadRelatedApps() {
        relatedApps.clear();
        Gson gson = new Gson();
        String json = getResources().getString(R.string.related_apps_json);
        Type type = new TypeToken<ArrayList<AppBean>>() {
        }.getType();
        // Replaces the list cleared above with a new list parsed from the related_apps_json string
        // resource.
        relatedApps = gson.fromJson(json, type);

        suggestedApps.clear();

        Random rand = new Random();
        // A LinkedHashSet drops repeated draws, so the loop keeps going until it has three
        // distinct indices (all of them when there are fewer apps), and iteration follows draw
        // order.
        Set<Integer> generated = new LinkedHashSet<>();
        // Math.min keeps the loop finite. With 2 apps it stops at 2, and with 0 apps nextInt is
        // never called. With 5 apps, draws 4, 1, 4, 0 yield 4, 1 and 0.
        while (generated.size() < Math.min(3, relatedApps.size())) {
            Integer next = rand.nextInt(relatedApps.size());
            generated.add(next);
        }

        for (int i : generated) {
            suggestedApps.add(relatedApps.get(i));
        }

        appsAdapter = new AppsListAdapter(getActivity(), suggestedApps);
        appsListView.setAdapter(appsAdapter);
        appsAdapter.notifyDataSetChanged();

        // The apps section is hidden when nothing could be suggested.
        if (suggestedApps.size() > 0) {
            appsListLayout.setVisibility(View.VISIBLE);
        } else {
            appsListLayout.setVisibility(View.GONE);
        }

    }

    private void loadAd(AdView adView) {
        // Hidden until an ad actually loads, so a failed or skipped request leaves no empty space.
        adView.setVisibility(View.GONE);

        // Ads are requested only when the count stored under AdsStopperKey is above the
        // native_ad_end_count integer resource; otherwise the view simply stays hidden.
        if (Util.retrieveIntFromSharedPrefrence(getActivity(), StaticValues.AdsStopperKey) > getResources().getInteger(R.integer.native_ad_end_count)) {

            if (Util.isOnline(getActivity())) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(logTag, "Adding View  : " + String.valueOf(adView));

                        adView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        adView.setVisibility(View.GONE);

                    }
                });
            } else {
                adView.setVisibility(View.GONE);

            }

        }


    }

    @Override
    public void processFinish(boolean success, boolean isRateUs, boolean isFavourite, boolean isInvite, String link, int position) {
        if (success) {
            if (isRateUs) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String appName = getResources().getString(R.string.app_link);
                intent.setData(Uri.parse(getResources().getString(R.string.rate_us_uri_prefix) + appName));
                // Records that the user chose to rate, under rateUsKey, before the store page
                // opens.
                Util.storeBooleanInSharedPref(getContext(), StaticValues.rateUsKey, true);
                startActivity(intent);

            } else if (isFavourite) {
                // AUTOLOAD is set to 2 before handing the chosen favourite to Util.loadGroupById.
                // position indexes favouriteDisplayPages, which must hold that many entries.
                StaticValues.AUTOLOAD = 2;
                Log.d(logTag, "favouriteDisplayPages.get(position) : " + favouriteDisplayPages.get(position).getJSON());
                Util.loadGroupById(getActivity(), MainActivity.displayPages, favouriteDisplayPages.get(position));
            }
        }
    }

    private void onAppItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes suggestedApps, the same list the apps adapter was given, so the rows
        // line up.
        openPlayStoreLink(getActivity(), suggestedApps.get(position).getAppUrl());
    }

    @Override
    public void OnRecyclerClick(int position) {

        // The last position is the Search entry appended in onDomainPagesLoaded, so it opens
        // search instead of a domain.
        if (position == domainPages.size() - 1) {
            openSearch();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(domainPages.get(position).getId()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, domainPages.get(position).getTitle());
            bundle.putString("content", "DOM : " + domainPages.get(position).getTitle());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "DOMAIN");
            // Logs a SELECT_CONTENT analytics event with the domain's id, title and content type
            // DOMAIN before opening its groups.
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            // The current id is unboxed, so the domain must have one.
            loadGroups(getActivity(), domainPages.get(position).getCurrentID().longValue());
        }
    }

    private void openSearch() {

        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("SETTINGS", settings);
        // Started through the fragment, so its result comes back to this fragment's
        // onActivityResult under ACTION_SEARCH_MOVE.
        startActivityForResult(intent, ACTION_SEARCH_MOVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult");
        // A result with no data is ignored; otherwise only a group-list result with AUTOLOAD at 5
        // replays the stored autoload ids.
        if (data != null) {
            if (requestCode == ACTION_LINK_MOVE && StaticValues.AUTOLOAD == 5) {
                autoLoad(getActivity(), StaticValues.autoLoadDomainId, StaticValues.autoLoadGroupId, StaticValues.autoLoadArticleId);
            }
        }

    }

    public void loadArticleActivity(int position) {
        // Passes position as the group id and 0 as the article id to openArticle.
        openArticle(getActivity(), position, 0);
    }
}
