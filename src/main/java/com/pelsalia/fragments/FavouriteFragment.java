/*
 * Lists the stored favourite pages and opens one when its row is tapped. Each onResume subscribes
 * to the view model's favourites query on an IO thread and delivers the result on the main thread
 * to showFavourites. showFavourites copies the rows into the pages list, builds a new adapter and
 * switches between the list and the empty-text view. A tap reads the page at that row's position
 * from the same pages list and hands it to Util.loadGroupById. onCreateView must run before
 * onResume, because it binds the views and the view model that the load uses.
 */
package com.pelsalia.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.pelsalia.R;
import com.pelsalia.adapter.FavouriteListAdapter;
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

public class FavouriteFragment extends Fragment implements OnRecyclerClickListener {

    private DisplayPageViewModel viewModel;
    private AdView adView;
    private RecyclerView recyclerView;
    private TextView noFavouritesText;
    private FavouriteListAdapter adapter;
    /**
     * Set to this fragment in onCreateView and handed to each new adapter, so row taps arrive in
     * OnRecyclerClick.
     */
    OnRecyclerClickListener clickListener;
    private final String tag = "FavouriteFragment";
    /**
     * Filled only by showFavourites; OnRecyclerClick indexes it by row position, so it must match
     * the order the adapter shows.
     */
    private final ArrayList<DisplayPage> pages = new ArrayList<>();
    /**
     * Holds the favourites subscription and is also passed to Util.loadGroupById on a tap; onPause
     * empties it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read and replaced by getInstance and reset by onDestroy, shared across all instances.
     */
    private static FavouriteFragment instance;

    private void loadFavourites() {
        disposables.add(viewModel.getAllFavoriteDisplayPages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFavourites, this::onFavouritesError));
    }

    private void onFavouritesError(Throwable throwable) {
        Toast.makeText(getActivity(), "Error loading favourites : " + throwable, Toast.LENGTH_SHORT).show();
    }

    private void showFavourites(List pages) throws Exception {
        Log.w(this.tag, " favorite Pages " + pages.size());
        Log.w(this.tag, " favorite Pages " + pages.toString());
        // The field is final, so each result is copied into it; an empty result leaves it empty
        // and shows the no-favourites text below.
        this.pages.clear();
        this.pages.addAll(pages);
        this.adapter = new FavouriteListAdapter(getActivity(), this.pages, this.clickListener);
        this.recyclerView.setAdapter(this.adapter);
        if (this.pages.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.noFavouritesText.setVisibility(View.GONE);
        } else {
            this.recyclerView.setVisibility(View.GONE);
            this.noFavouritesText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The first call creates the fragment; later calls return that same instance, unless it is
     * added to a screen already: then a new one takes its place.
     */
    public static FavouriteFragment getInstance() {
        if (instance == null || instance.isAdded())
            instance = new FavouriteFragment();

        return instance;
    }

    @Override
    public void OnRecyclerClick(int position) {
        try {
            // Writes shared static state before the load starts; continuing a session in
            // GlossaryFragment writes 6 to the same field instead.
            StaticValues.AUTOLOAD = 2;
            DisplayPage page = this.pages.get(position);
            if (page != null) {
                Util.loadGroupById(getActivity(), this.disposables, this.viewModel, page);
            } else {
                Log.w("DisplayPage", "NULL TRACED");
            }
        } catch (Exception ex) {
            Log.d(this.tag, "Unable to perform click");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        this.recyclerView = view.findViewById(R.id.favourite_list);
        this.adView = view.findViewById(R.id.adView);
        this.noFavouritesText = view.findViewById(R.id.no_favourites_text);
        this.clickListener = this;
        ViewModelFactory viewModelFactory = Injection.provideDisplayPageViewModelFactory(getActivity());
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DisplayPageViewModel.class);
        loadAd();
        return view;
    }

    void loadAd() {
        // Hidden first, so the banner shows only after onAdLoaded fires. When the stored count is
        // at or below native_ad_end_count, no request is made and it stays hidden: with a resource
        // value of 3, a stored 4 requests an ad and a stored 3 does not.
        adView.setVisibility(View.GONE);
        int adCount = getResources().getInteger(R.integer.native_ad_end_count);
        if (Util.retrieveIntFromSharedPrefrence(getActivity(), StaticValues.AdsStopperKey) > adCount) {
            if (Util.isOnline(getActivity())) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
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
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is reloaded each time the screen comes back.
        this.loadFavourites();
    }

    /**
     * Ends the load that onResume started, so each resume holds one.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cached instance only if it is still this one, so a newer fragment made by
        // getInstance is kept.
        if (instance == this) {
            instance = null;
        }
    }
}
