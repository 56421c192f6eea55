/*
 * Reads every stored page once on a background thread. It copies them into the static displayPages
 * list that other screens read and saves them as JSON in shared preferences, then puts the tab
 * fragment in the container. The settings are parsed from a JSON string resource into DataHolder
 * before the query starts, so the tabs can read them when they show. The subscription lives in a
 * CompositeDisposable that is cleared on destroy.
 */
package com.pelsalia.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.pelsalia.R;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.SettingsBean;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.bean.persistence.Injection;
import com.pelsalia.fragments.TabFragment;
import com.pelsalia.utils.DataHolder;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all stored pages for the screens and hosts the tabs. A link into the app (a VIEW
 * intent) is handed to the tabs as "INTENTURI".
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so SearchActivity and NotifyActivity read this same list; it stays empty until
     * showTabs has run.
     */
    public static ArrayList<DisplayPage> displayPages = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DataHolder.get().setLargeData(DataHolder.SETTINGS,
                new Gson().fromJson(getString(R.string.settings_json), SettingsBean.class));
        DisplayPageViewModel viewModel = new ViewModelProvider(this,
                Injection.provideDisplayPageViewModelFactory(this)).get(DisplayPageViewModel.class);
        // getAllDisplayPages is a Single, so it emits once; the query runs on the io scheduler and
        // the result arrives on the main thread, where the fragment transaction must happen.
        disposables.add(viewModel.getAllDisplayPages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTabs, this::onPagesError));
    }

    /**
     * The pages are kept here and as JSON under mainKey (ArticleActivity reads them back) before
     * the tabs show.
     */
    private void showTabs(List<DisplayPage> pages) {
        displayPages.clear();
        displayPages.addAll(pages);
        Util.storeStringInSharedPref(this, StaticValues.mainKey, new Gson().toJson(displayPages));

        TabFragment tabFragment = TabFragment.getInstance();
        Bundle arguments = new Bundle();
        // getDataString is null when the launch intent carries no data, so in that case the tabs
        // get a null INTENTURI.
        arguments.putString("INTENTURI", getIntent().getDataString());
        tabFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, tabFragment).commit();
    }

    private void onPagesError(Throwable throwable) {
        Toast.makeText(this, "Error loading pages : " + throwable, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
