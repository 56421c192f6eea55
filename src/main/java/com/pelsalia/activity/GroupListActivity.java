/*
 * Lists the groups under one domain and opens the article list for the chosen group. onCreate
 * reads DOMAIN_ID and an optional icon resource from the intent, then subscribes to the view
 * model's group query. loadGroups gets the results on the main thread, copies them into groupPages
 * and takes the header title from the first group's parent title. A tap logs an analytics event
 * and starts ArticleListActivity for a result, passing the group's id and titles. The banner ad
 * and the back handling follow the same counter and AUTOLOAD rules as the article list.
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
import com.pelsalia.adapter.GroupListAdapter;
import com.pelsalia.bean.DisplayPage;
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

public class GroupListActivity extends AppCompatActivity implements OnRecyclerClickListener {
    /**
     * Request code for launching ArticleListActivity; onActivityResult handles every request code
     * alike.
     */
    public final int ACTION_LINK_MOVE = 2000;
    FirebaseAnalytics analytics;
    String tag = "GroupListActivity";
    RecyclerView groupList;
    Toolbar toolbar;
    TextView groupTitleView;
    GroupListAdapter adapter;
    AdView adView;
    long domainId;
    /**
     * groupPages backs the adapter and is indexed by tap position in OnRecyclerClick and
     * loadArticleActivity.
     */
    ArrayList<DisplayPage> groupPages;
    ArrayList<DisplayPage> articlePages;
    ImageView groupIcon;
    TextView nameView;

    private OnRecyclerClickListener clickListener;
    private DisplayPageViewModel viewModel;

    /**
     * Starts empty and is set from the first result's parent title; it stays empty when the query
     * returns no groups, and is sent on as GROUP_TITLE.
     */
    String groupTitle;
    private int imageResId;
    {
        groupPages = new ArrayList<>();
        articlePages = new ArrayList<>();
        groupTitle = "";
    }

    private final CompositeDisposable disposables = new CompositeDisposable();
    private ViewModelFactory viewModelFactory;

    /**
     * Runs on the main thread for each emission and refills groupPages in place. The header, the
     * name view and groupTitle all come from the first element's parent title, so an empty result
     * leaves them as they were; a new adapter is bound on every emission.
     */
    private void loadGroups(List<DisplayPage> displayPages) throws Exception {
        this.groupPages.clear();
        this.groupPages.addAll(displayPages);
        if(!displayPages.isEmpty()){
            groupTitleView.setText(displayPages.get(0).getParentTitle());
            groupTitle = displayPages.get(0).getParentTitle();

            nameView.setText(displayPages.get(0).getParentTitle());
        }
        adapter = new GroupListAdapter(this, groupPages, clickListener);
        groupList.setAdapter(adapter);
    }

    private ImageView backButton;

    @Override
    public void OnRecyclerClick(int pos) {
        Bundle bundle = new Bundle();
        // Logs a SELECT_CONTENT event with the group's id and title, a content line prefixed with
        // GRP, and GROUP as content type, before navigating.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(groupPages.get(pos).getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, groupPages.get(pos).getTitle());
        bundle.putString("content", "GRP : " + groupPages.get(pos).getTitle() );
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "GROUP");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        loadArticleActivity(pos);
    }


    /**
     * Hides the banner first; it is requested only when the stored AdsStopperKey count is above
     * native_ad_end_count and the device is online, and becomes visible only in the loaded
     * callback.
     */
    void loadAds() {
        adView.setVisibility(View.GONE);
        if (Util.retrieveIntFromSharedPrefrence(this, StaticValues.AdsStopperKey) > getResources().getInteger(R.integer.native_ad_end_count)){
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
     * Tap entry point; delegates with a currentPos of 0.
     */
    public void loadArticleActivity(int index) {
        loadArticleActivity(index, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "onActivityResult : " + resultCode);
        Log.d(tag, "#BACK Group List Activity");
        // When AUTOLOAD is 5 after a child returns, this screen also returns RESULT_OK with its
        // own intent and closes, so the article list and this list close one after the other.
        if (StaticValues.AUTOLOAD == 5) {
            Log.d(tag, "#BACK Group List Activity Auto Load");
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        analytics = FirebaseAnalytics.getInstance(this);

        clickListener = this;

        viewModelFactory = Injection.provideDisplayPageViewModelFactory(this);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DisplayPageViewModel.class);

        Intent intent = getIntent();
        // Both extras default to 0 when missing; an imageResId of 0 means no icon, which the check
        // below relies on.
        domainId = intent.getLongExtra("DOMAIN_ID", 0);
        imageResId = intent.getIntExtra("IMAGE", 0);

        groupTitleView = findViewById(R.id.group_title);
        nameView = findViewById(R.id.name);
        groupList = findViewById(R.id.group_list);
        adView = findViewById(R.id.adView);
        groupIcon = findViewById(R.id.group_icon);
        backButton = findViewById(R.id.back);

        Util.setFullScreen(this);

        // 0 is never a valid resource id, so it serves as the no-icon marker and the layout's own
        // image is kept.
        if (imageResId != 0) {
            groupIcon.setImageResource(imageResId);
        }

        // Same threading as the article list: the query runs on IO and loadGroups gets results on
        // the main thread.
        disposables.add(viewModel.getGroupDisplayPagesByParentId(domainId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadGroups));

        backButton.setOnClickListener(this::onBackClicked);

        loadAds();
        Util.setFullScreen(this);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadArticleActivity(int index, int currentPos) {

        // articlePages is emptied on each navigation; groupPages is left untouched so positions
        // stay valid when the user returns.
        articlePages.clear();

        Intent intent = new Intent(this, ArticleListActivity.class);
        intent.putExtra("GROUP_TITLE", groupTitle);
        // The group's getCurrentID value is sent as GROUP_ID, which ArticleListActivity uses as
        // the parent id for its article query.
        intent.putExtra("GROUP_ID", groupPages.get(index).getCurrentID());
        intent.putExtra("ARTICLE_TITLE", groupPages.get(index).getTitle());
        startActivityForResult(intent, ACTION_LINK_MOVE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the group query subscription so no result reaches loadGroups after destruction.
        disposables.clear();
    }

    private void onBackClicked(View view) {
        finish();
    }
}
