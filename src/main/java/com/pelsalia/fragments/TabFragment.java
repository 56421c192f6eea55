/*
 * Hosts a ViewPager2 of one to four tab pages, Home first, with optional pages chosen by the flags
 * of a SettingsBean read from DataHolder. onCreateView derives tabCount from those flags, attaches
 * a TabPagerAdapter that reads tabCount and builds the pages, lets a TabLayoutMediator title each
 * tab from the same flags, then sets icons and starts the banner ad. The tab layout, pager,
 * adapter and count live in static fields, and the instance handed out by getInstance is the only
 * one that clears them on destroy. Selecting the first page may run a pending auto load of
 * HomeFragment, driven by flags in StaticValues.
 */
package com.pelsalia.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelsalia.R;
import com.pelsalia.bean.SettingsBean;
import com.pelsalia.utils.DataHolder;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {
    String logTag = "TabFragment";

    /**
     * Banner from the layout. It stays hidden until its listener reports a loaded ad.
     */
    AdView adView;

    /**
     * Filled in onCreateView and read by the tab titles, the adapter and updateTabIcons.
     */
    SettingsBean settings;

    /**
     * Number of pages: 1 for Home plus one for each enabled optional page, so 1 to 4. Because it
     * is static, the adapter of any instance reads the value set by the latest onCreateView.
     */
    public static int tabCount;

    /**
     * Shared instance handed out by getInstance. onDestroyView and onDestroy compare against it,
     * so an older fragment does not clear state that belongs to a newer one.
     */
    static TabFragment instance;

    /**
     * Parsed from the INTENTURI argument. When it is non-null and no auto load is pending, Home
     * receives this fragment's arguments.
     */
    Uri intentUri;

    // Tab Icons
    private int[] tabIcons = {
            R.drawable.sd_learn,
            R.drawable.sd_board,
            R.drawable.ic_favourite,
            R.drawable.sd_progress
    };
    /**
     * Every page the adapter creates, in creation order. The adapter constructor empties it.
     */
    List<Fragment> fragments;
    /**
     * Static view references are set in onCreateView and cleared in onDestroyView, but only by the
     * current shared instance.
     */
    public static TabLayout tabLayout;
    public static ViewPager2 viewPager;
    public static TabPagerAdapter pagerAdapter;

    public TabFragment() {
        // Required empty public constructor
        fragments = new ArrayList<Fragment>();
    }

    /**
     * Requests a banner only when the stored counter under AdsStopperKey exceeds
     * native_ad_end_count and the device is online. The view is hidden first and becomes visible
     * only in onAdLoaded, so a failed load, an offline device or a counter at or below the limit
     * all leave it gone. Example: with a limit of 5, a counter of 6 loads an ad, while 5 does not.
     */
    private void loadBannerAd() {
        adView.setVisibility(View.GONE);
        if (Util.retrieveIntFromSharedPrefrence(getActivity(), StaticValues.AdsStopperKey)
                > getResources().getInteger(R.integer.native_ad_end_count)) {
            if (Util.isOnline(getActivity())) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(logTag, "Adding View  : " + adView);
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
     * Each branch sets exactly as many icons as tabCount holds for the same settings, for example
     * 4 when all are on and 2 when only one is on. getTabAt returns null for a position with no
     * tab.
     */
    private void updateTabIcons() {
        // The seven explicit branches and the final else cover each of the eight on/off
        // combinations of the three flags exactly once.
        if (settings.isDisplayProgressFragment() && settings.isDisplayBoardFragment() && settings.isDisplayFavouritesFragment()) { /* All are enabled. Update icons */
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.getTabAt(2).setIcon(tabIcons[2]);
            tabLayout.getTabAt(3).setIcon(tabIcons[3]);
        } else if (settings.isDisplayProgressFragment() && !settings.isDisplayBoardFragment() && !settings.isDisplayFavouritesFragment()) { /* Only Progress is enabled. Update icons */
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        } else if (!settings.isDisplayProgressFragment() && settings.isDisplayBoardFragment() && !settings.isDisplayFavouritesFragment()) { /* Only Board is enabled. Update icons */
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        } else if (!settings.isDisplayProgressFragment() && !settings.isDisplayBoardFragment() && settings.isDisplayFavouritesFragment()) { /* Only Favourite is enabled. Update icons */
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[2]);
        } else if (settings.isDisplayProgressFragment() && settings.isDisplayBoardFragment() && !settings.isDisplayFavouritesFragment()) { /* Both Progress & Board are enabled. Update icons */
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        } else if (!settings.isDisplayProgressFragment() && settings.isDisplayBoardFragment() && settings.isDisplayFavouritesFragment()) { /* Only Board & Favourite are enabled. Update icons */
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        } else if (settings.isDisplayProgressFragment() && !settings.isDisplayBoardFragment() && settings.isDisplayFavouritesFragment()) { /* Only Progress & Favourite are enabled. Update icons */
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.getTabAt(2).setIcon(tabIcons[3]);
        } else { /* Only Home is enabled. Update icons */
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        }
    }

    /**
     * Creates one shared instance on the first call. Later calls return that same object, unless
     * it is added to a screen already: then a new one takes its place.
     */
    public static TabFragment getInstance() {
        // Reuses the instance while it is not attached to an activity. An added one is replaced,
        // and the field then points at the new object, which the destroy callbacks check.
        if (instance != null && !instance.isAdded()) {
            return instance;
        }

        instance = new TabFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied against the container.
        View view = inflater.inflate(R.layout.tab_layout, null);
        settings = (SettingsBean) DataHolder.get().getLargeData(DataHolder.SETTINGS);
        adView = view.findViewById(R.id.adView);
        Log.d(logTag, "Tabs count : " + tabCount);
        try {
            // A missing arguments bundle throws here. The exception is only logged, and intentUri
            // keeps its earlier value, which is null on a fresh instance.
            intentUri = Uri.parse(getArguments().getString("INTENTURI"));
        } catch (Exception e) {
            Log.e(logTag, "INTENT URI Exception : " + e.toString());
        }
        //Initializing the tabLayout
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        // Counts Home plus each enabled optional page. Example: Progress off with Board and
        // Favourites on matches the second branch, giving 3. When settings is null, the count is
        // left as it was.
        if (settings != null) {
            if (settings.isDisplayProgressFragment() && settings.isDisplayBoardFragment() && settings.isDisplayFavouritesFragment()) { /* All are enabled */
                tabCount = 4;
            } else if (!settings.isDisplayProgressFragment() && settings.isDisplayBoardFragment() && settings.isDisplayFavouritesFragment()
                    || settings.isDisplayProgressFragment() && !settings.isDisplayBoardFragment() && settings.isDisplayFavouritesFragment()
                    || settings.isDisplayProgressFragment() && settings.isDisplayBoardFragment() && !settings.isDisplayFavouritesFragment()) { /* 2 of them are enabled */
                tabCount = 3;
            } else if (!settings.isDisplayProgressFragment() && !settings.isDisplayBoardFragment() && settings.isDisplayFavouritesFragment()
                    || !settings.isDisplayProgressFragment() && settings.isDisplayBoardFragment() && !settings.isDisplayFavouritesFragment()
                    || settings.isDisplayProgressFragment() && !settings.isDisplayBoardFragment() && !settings.isDisplayFavouritesFragment()) { /* Only one of them is enabled */
                tabCount = 2;
            } else { /* None of the tabs are enabled */
                tabCount = 1;
            }
        }
        //Initializing viewPager
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // tabCount must be set before the adapter is attached, because getItemCount reads it.
        viewPager.setAdapter(pagerAdapter);
        // The mediator names each tab by position. Position 1 takes the first enabled of Progress,
        // Board and Favourites. Position 2 takes Board only when Progress and Board are both on,
        // otherwise Favourites. Example: with Board and Favourites on, the tabs read Home, Board,
        // Favourites.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        tab.setText(settings.getHomeFragmentName());
                        break;
                    case 1:
                        if (settings.isDisplayProgressFragment()) {
                            tab.setText(settings.getProgressFragmentName());
                        } else if (settings.isDisplayBoardFragment()) {
                            tab.setText(settings.getBoardFragmentName());
                        } else if (settings.isDisplayFavouritesFragment()) {
                            tab.setText(settings.getFavouriteFragmentName());
                        }
                        break;
                    case 2:
                        if (settings.isDisplayBoardFragment() && settings.isDisplayProgressFragment()) {
                            tab.setText(settings.getBoardFragmentName());
                        } else if (settings.isDisplayFavouritesFragment()) {
                            tab.setText(settings.getFavouriteFragmentName());
                        }
                        break;
                    case 3:
                        tab.setText(settings.getFavouriteFragmentName());
                        break;
                    default:
                        getResources().getString(R.string.app_name);
                        break;
                }
            }
        });
        // attach builds the tabs from the pager's adapter, so the adapter has to be set on the
        // pager before this call.
        tabLayoutMediator.attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Tab 0 runs a pending auto load once. An AUTOLOAD of 2 marks it pending, and it
                // is reset to 0 before HomeFragment.autoLoad runs with the stored domain, group
                // and article ids. FIRST_TAB_FRAGMENT then records whether the first tab is
                // showing.
                if (position == 0) {
                    if (StaticValues.AUTOLOAD == 2) {
                        StaticValues.AUTOLOAD = 0;
                        HomeFragment.autoLoad(getActivity(), StaticValues.autoLoadDomainId, StaticValues.autoLoadGroupId, StaticValues.autoLoadArticleId);
                    }
                    StaticValues.FIRST_TAB_FRAGMENT = true;
                } else {
                    StaticValues.FIRST_TAB_FRAGMENT = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Icons are set after attach, since getTabAt returns null until the mediator has created
        // the tabs.
        updateTabIcons();
        loadBannerAd();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the current shared instance clears the static views. Destroying a replaced instance
        // therefore leaves the newer one's tab layout, pager and adapter in place.
        if (instance == this) {
            tabLayout = null;
            viewPager = null;
            pagerAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared reference so the next getInstance builds a fresh fragment. A replaced
        // instance leaves it alone.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Supplies the pager's pages. Its count is the static tabCount, and it maps each position to a
     * page using the settings flags.
     */
    class TabPagerAdapter extends FragmentStateAdapter {

        TabPagerAdapter(FragmentManager fm) {
            // Uses the lifecycle of the fragment that shows it. Clearing the list means it holds
            // only the pages this adapter creates.
            super(fm, TabFragment.this.getLifecycle());
            fragments.clear();
        }

        /**
         * FragmentStateAdapter calls this when a position needs a new fragment. Home and
         * Favourites come from their getInstance methods, while the Board page is a new
         * GlossaryFragment on each call. Every result is appended to fragments.
         */
        @Override
        @NonNull
        public Fragment createFragment(int position) {
            Log.d(logTag, "getItem : " + position);
            Fragment selectedFragment = null;
            switch (position) {
                case 0:
                    Log.d(logTag, "Loading 0th fragment : home");
                    selectedFragment = HomeFragment.getInstance();/* default home is always enabled */
                    // Home gets this fragment's arguments, and with them the intent URI, only when
                    // no auto load is in progress (AUTOLOAD is 0) and a URI was parsed.
                    if (StaticValues.AUTOLOAD == 0 && intentUri != null) {
                        Log.d(logTag, "intentUri not null");
                        selectedFragment.setArguments(getArguments());
                    }
                    break;
                case 1:
                    // Position 1 shows Board when it is enabled, otherwise Favourites when that is
                    // enabled.
                    if (settings.isDisplayBoardFragment()) {
                        Log.d(logTag, "Loading 1st fragment : Board");
                        selectedFragment = new GlossaryFragment();
                    } else if (settings.isDisplayFavouritesFragment()) {
                        Log.d(logTag, "Loading 2nd fragment : favourite");
                        selectedFragment = FavouriteFragment.getInstance(); /* Board not enabled. Allow next feature. Favourites */
                    }
                    break;
                case 2:
                    if (settings.isDisplayFavouritesFragment()) {
                        Log.d(logTag, "Loading 2nd fragment : favourite");
                        selectedFragment = FavouriteFragment.getInstance();
                    }
                    break;
                case 3:
                    Log.d(logTag, "Loading 3rd fragment : favourite");
                    selectedFragment = FavouriteFragment.getInstance(); // Maximum number of fragments are enabled. All the three are enabled.
                    break;
                default:
                    selectedFragment = HomeFragment.getInstance();/* Home is added by default */
            }
            Log.d(logTag, "getItem : Selecting fragment : " + selectedFragment);
            fragments.add(selectedFragment);
            return selectedFragment;
        }

        /**
         * Read on each call, so the count follows tabCount as set by the latest onCreateView of
         * any instance.
         */
        @Override
        public int getItemCount() {
            return tabCount;
        }
    }
}
