/*
 * Shows a glossary card with one random entry and, if a previous session was saved, a card that
 * reopens that page and shows where it sits. onResume fills the glossary list from a string
 * resource and previews a random entry, then reads the saved page from shared preferences as JSON.
 * If one is present and the static visibility flag is set, it looks up the page's parent, then
 * that parent's parent, and shows the path built from them. The go button opens
 * GlossaryListActivity, refresh shows another random entry, close hides the session card for later
 * resumes, and continue reopens the saved page. onStop drops any lookups still running.
 */
package com.pelsalia.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.pelsalia.R;
import com.pelsalia.activity.GlossaryListActivity;
import com.pelsalia.adapter.GlossaryListAdapter;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.persistence.DisplayPageViewModel;
import com.pelsalia.bean.persistence.Injection;
import com.pelsalia.bean.persistence.ViewModelFactory;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class GlossaryFragment extends Fragment {

    private DisplayPageViewModel viewModel;
    private final String tag = GlossaryFragment.class.getSimpleName();
    private ViewModelFactory viewModelFactory;
    private TextView descriptionView, titleView, subTitleView;
    TextView articlePathView;
    /**
     * Set in onResume, together with previousPage; continuePreviousSession and showArticlePath
     * read previousPage afterwards, so it stays null until a saved session parses.
     */
    private String previousSessionJson = null;
    private CardView previousSessionLayout, glossaryLayout;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DisplayPage previousPage = null;

    public GlossaryFragment() {
    }

    private void openGlossary(View view) {
        Intent glossaryIntent = new Intent(getActivity(), GlossaryListActivity.class);
        startActivity(glossaryIntent);
    }

    private void hideSessionLayout(View view) {
        this.previousSessionLayout.setVisibility(View.GONE);
        // The static flag outlives this fragment, so later onResume calls keep the card hidden
        // while it is false.
        StaticValues.isPreviousSessionLayoutVisible = false;
    }

    private void continuePreviousSession(View view) {
        // Same shared static field that FavouriteFragment sets to 2 before its own load; this path
        // records 6.
        StaticValues.AUTOLOAD = 6;
        Util.loadGroupById(getActivity(), this.disposables, this.viewModel, this.previousPage);
    }

    /**
     * Builds "domain - group - previousPage", e.g. "A - B - C". A null domain gives an empty
     * path. A null group gives only the domain's title.
     */
    private void showArticlePath(DisplayPage group, DisplayPage domain) throws Exception {
        String articlePath = "";
        if (domain != null) {
            articlePath = domain.getTitle();
            if (group != null) {
                // previousPage was parsed in onResume before the lookup chain that ends here was
                // started.
                articlePath += " - " + group.getTitle() + " - " + this.previousPage.getTitle();
            }
        }
        this.articlePathView.setText(articlePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_glossary, container, false);
        LinearLayout goButton = rootView.findViewById(R.id.go_button);
        LinearLayout refreshButton = rootView.findViewById(R.id.refresh_button);
        this.descriptionView = rootView.findViewById(R.id.description);
        this.titleView = rootView.findViewById(R.id.title);
        ImageView closeSessionButton = rootView.findViewById(R.id.close_session_layout);
        this.subTitleView = rootView.findViewById(R.id.sub_title);
        this.previousSessionLayout = rootView.findViewById(R.id.previous_session_layout);
        this.glossaryLayout = rootView.findViewById(R.id.glossaryLayout);
        LinearLayout continueSessionButton = rootView.findViewById(R.id.continue_session_button);
        this.articlePathView = rootView.findViewById(R.id.article_path);

        viewModelFactory = Injection
                .provideDisplayPageViewModelFactory(getActivity());

        viewModel = new ViewModelProvider(this,
                viewModelFactory).get(DisplayPageViewModel.class);

        goButton.setOnClickListener(this::openGlossary);
        closeSessionButton.setOnClickListener(this::hideSessionLayout);
        refreshButton.setOnClickListener(this::refreshGlossary);
        continueSessionButton.setOnClickListener(this::continuePreviousSession);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs before the preview so that updateGlossaryPreview reads a list built from the
        // search_list resource.
        GlossaryListAdapter.init(getContext(), R.string.search_list);
        this.updateGlossaryPreview();
        this.previousSessionJson = Util.retrieveStringFromSharedPref(getActivity(), StaticValues.previousSessionArticleKey);
        // A null or empty stored string means no saved session, so the card is hidden.
        if (this.previousSessionJson != null && !this.previousSessionJson.isEmpty()) {
            if (StaticValues.isPreviousSessionLayoutVisible) {
                this.previousSessionLayout.setVisibility(View.VISIBLE);
                try {
                    this.previousPage = new Gson().fromJson(this.previousSessionJson, DisplayPage.class);
                    // First lookup passes the saved page's parent ID with 2; loadParentPage then
                    // looks up that result's parent with 1, so the path comes from two queries run
                    // one after the other.
                    this.disposables.add(this.viewModel.getParentDisplayPageById(this.previousPage.getParentID(), 2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::loadParentPage, this::onRestoreError));

                } catch (Exception exception) {
                    Util.storeStringInSharedPref(getActivity(), StaticValues.previousSessionArticleKey, null);
                    this.previousSessionLayout.setVisibility(View.GONE);
                }

            } else {
                this.previousSessionLayout.setVisibility(View.GONE);
            }
        } else {
            Log.d(this.tag, "previousSessionArticleJson : empty");
            this.previousSessionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear, unlike dispose, leaves the container usable, so the next onResume can add new
        // lookups to it.
        this.disposables.clear();
    }

    private void updateGlossaryPreview() {
        // An empty list hides the glossary card rather than leaving the previous entry's text on
        // screen.
        if (GlossaryListAdapter.getsearchList().size() > 0) {
            HashMap<String, String> searchItem = GlossaryListAdapter.getsearchRandomData();
            titleView.setText(searchItem.get("NAME"));
            // Title and subtitle both show the entry's NAME value; the CONTENT value is rendered
            // as HTML below.
            subTitleView.setText(searchItem.get("NAME"));
            // OR keeps the view's existing paint flags, and repeating it on each refresh changes
            // nothing.
            subTitleView.setPaintFlags(subTitleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                descriptionView.setText(Html.fromHtml(searchItem.get("CONTENT"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                descriptionView.setText(Html.fromHtml(searchItem.get("CONTENT")));
            }
            glossaryLayout.setVisibility(View.VISIBLE);
        } else {
            glossaryLayout.setVisibility(View.GONE);
        }
    }

    private void refreshGlossary(View view) {
        this.updateGlossaryPreview();
    }

    private void onLoadParentError(Throwable throwable) throws Exception {
        Toast.makeText(this.getActivity(), "insertAllDisplayPages : Error : " + throwable, Toast.LENGTH_SHORT).show();
    }

    private void loadParentPage(DisplayPage group) throws Exception {
        // Second step of the chain: group is the saved page's parent, and its own parent is
        // fetched with 1 and passed to showArticlePath as the domain.
        this.disposables.add(this.viewModel.getParentDisplayPageById(group.getParentID(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(domain -> showArticlePath(group, domain), this::onLoadParentError));
    }

    /**
     * Failure of the first lookup started in onResume; only a toast is shown, and the card,
     * already made visible, keeps its old path text.
     */
    private void onRestoreError(Throwable throwable) throws Exception {
        Toast.makeText(this.getActivity(), "insertAllDisplayPages : Error : " + throwable, Toast.LENGTH_SHORT).show();
    }
}
