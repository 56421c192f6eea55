/*
 * Shows the articles under one group as a tappable list and opens the chosen one in
 * ArticleActivity. onCreate reads the group id and titles from the launching intent, then
 * subscribes to the view model's article query. Each result arrives on the main thread in
 * loadArticles, which replaces displayPages and rebuilds drawerBeans and the adapter from it, so
 * list positions in both lists line up. A tap hands back a position through OnRecyclerClick, which
 * looks up the page at that index and starts ArticleActivity for a result. A banner ad is
 * requested only once a stored launch counter passes a resource threshold.
 */
package com.pelsalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsalia.R;
import com.pelsalia.adapter.ArticleDrawerListAdapter;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.DrawerBean;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.bean.persistence.Injection;
import com.pelsalia.bean.persistence.ViewModelFactory;
import com.pelsalia.interfaces.OnRecyclerClickListener;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ArticleListActivity extends AppCompatActivity implements OnRecyclerClickListener {
    /**
     * Request code for opening an article; onActivityResult does not compare it, so any returning
     * child is handled the same way.
     */
    public final int ACTION_LINK_MOVE = 2000;

    RecyclerView articleList;
    Toolbar toolbar;
    TextView titleView, articleTitleView;
    ArticleDrawerListAdapter adapter;
    String tag = "ArticleListActivity";
    FirebaseAnalytics analytics;
    AdView adView;
    /**
     * displayPages and drawerBeans stay index-aligned: drawerBeans at position i carries the title
     * of displayPages at position i, which is what lets OnRecyclerClick map an adapter position
     * back to a page.
     */
    ArrayList<DisplayPage> displayPages;
    ArrayList<DrawerBean> drawerBeans;
    /**
     * Taken from the GROUP_ID extra, 0 when absent; it selects the articles the query returns and
     * is forwarded unchanged to ArticleActivity.
     */
    long groupId;
    int pageIndex;
    /**
     * Set to this activity in onCreate before the query is subscribed, so adapters built from
     * query results send taps back to OnRecyclerClick.
     */
    private OnRecyclerClickListener clickListener;
    private DisplayPageViewModel viewModel;

    String articleTitle;
    /**
     * Holds the article query subscription; cleared in onDestroy so a late result no longer
     * reaches loadArticles after the activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ViewModelFactory viewModelFactory;
    private TextView nameView;

    {
        // The instance initializer runs before onCreate, so both lists exist before the first
        // query result and articleTitle is empty rather than null until the intent is read.
        displayPages = new ArrayList<>();
        drawerBeans = new ArrayList<>();
        pageIndex = 0;
        articleTitle = "";
    }

    /**
     * Receives each query emission on the main thread; the declared exception lets it be passed as
     * an RxJava consumer. The page list is refilled in place, then loadDrawerList sets an adapter
     * and the last two steps replace it with another adapter over the same drawerBeans.
     */
    private void loadArticles(List<DisplayPage> displayPages) throws Exception {
        this.displayPages.clear();
        this.displayPages.addAll(displayPages);
        loadDrawerList(this.displayPages);
        adapter = new ArticleDrawerListAdapter(this, drawerBeans, clickListener);
        articleList.setAdapter(adapter);
    }

    private ImageView backButton;

    @Override
    public void OnRecyclerClick(int pos) {
        Intent intent = new Intent(this, ArticleActivity.class);
        // The tapped position indexes displayPages directly, which relies on the alignment with
        // drawerBeans; the page's getCurrentID value is what ArticleActivity receives as
        // ARTICLE_ID.
        intent.putExtra("ARTICLE_ID", displayPages.get(pos).getCurrentID());
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("TITLE", articleTitle);
        // Started for a result so onActivityResult runs when the article screen returns and can
        // decide whether to close this list too.
        startActivityForResult(intent, ACTION_LINK_MOVE);
    }

    /**
     * The banner is hidden first and is shown only if all three hold: the stored AdsStopperKey
     * count is above native_ad_end_count, the device is online, and the ad loads. For example,
     * with a threshold of 3 a count of 3 keeps it hidden and a count of 4 requests an ad.
     */
    void loadAds() {
        adView.setVisibility(View.GONE);
        if (Util.retrieveIntFromSharedPrefrence(this, StaticValues.AdsStopperKey) > getResources().getInteger(R.integer.native_ad_end_count)) {
            if (Util.isOnline(this)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(tag, "Adding View  : " + adView);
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

    /**
     * Builds a new drawerBeans list with one DrawerBean per page, carrying only the page title, in
     * the same order as the input, and binds a fresh adapter to it. An empty input gives an empty
     * list and an empty RecyclerView.
     */
    void loadDrawerList(ArrayList<DisplayPage> displayPages) {

        this.drawerBeans = new ArrayList<>();

        for (int index = 0; index < displayPages.size(); index++) {
            DrawerBean bean = new DrawerBean();
            bean.setDrawerName(displayPages.get(index).getTitle());

            Log.d(tag, "After replacement : title : " + displayPages.get(index).getTitle());
            drawerBeans.add(bean);
        }

        adapter = new ArticleDrawerListAdapter(this, drawerBeans, clickListener);
        articleList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Log.d(tag, "loadDrawerList : drawerBeen.size() : " + drawerBeans.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "onActivityResult : " + resultCode);
        Log.d(tag, "#BACK Article List Activity");
        // When the shared AUTOLOAD value equals 5, this screen returns RESULT_OK with its own
        // launching intent to the screen that started it, such as GroupListActivity, and closes;
        // for any other value the user stays on the list.
        if (StaticValues.AUTOLOAD == 5) {
            Log.d(tag, "#BACK Article List Activity Auto Load");
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        articleTitleView = findViewById(R.id.article_title);
        articleList = findViewById(R.id.article_list);
        adView = findViewById(R.id.adView);

        nameView = findViewById(R.id.name);
        backButton = findViewById(R.id.back);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here at once; the next line relies on the
        // same action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        analytics = FirebaseAnalytics.getInstance(this);
        clickListener = this;
        viewModelFactory = Injection.provideDisplayPageViewModelFactory(this);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DisplayPageViewModel.class);

        // The extras are read inside a try, so a failure here is only printed and onCreate goes on
        // with whatever values were set before it.
        try {
            titleView = toolbar.findViewById(R.id.title);
            titleView.setText(getIntent().getStringExtra("GROUP_TITLE"));

            Intent intent = getIntent();
            // getStringExtra returns null when ARTICLE_TITLE is missing, which replaces the empty
            // default from the initializer.
            articleTitle = intent.getStringExtra("ARTICLE_TITLE");
            groupId = intent.getLongExtra("GROUP_ID", 0);

            nameView.setText(articleTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.setFullScreen(this);
        articleTitleView.setText(articleTitle);

        // The query runs on the IO scheduler and results come back on the main thread because
        // loadArticles touches views.
        disposables.add(viewModel.getArticleDisplayPagesByParentId(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadArticles));

        backButton.setOnClickListener(this::onBackClicked);

        loadAds();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow finishes the screen; the superclass still handles the item and its
        // return value is passed on.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    private void onBackClicked(View view) {
        finish();
    }
}
