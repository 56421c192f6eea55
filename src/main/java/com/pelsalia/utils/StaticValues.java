package com.pelsalia.utils;

import com.pelsalia.bean.DisplayPage;

import java.util.ArrayList;

/**
 * Preference keys and the state that the screens share while the process lives.
 */
public class StaticValues {
    public static final String AdsStopperKey = "ADS_STOPPER";
    public static final String firstStartKey = "FIRST_START";
    public static final String favouriteKey = "FAVOURITES";
    public static final String mainKey = "MAIN_PAGES";
    public static final String previousSessionArticleKey = "PREVIOUS_SESSION_ARTICLE";
    public static final String rateUsKey = "RATE_US";

    /**
     * What the next auto-load does: 0 nothing, 2 favourite, 3 search, 5 link, 6 previous session.
     */
    public static int AUTOLOAD = 0;
    public static Long autoLoadDomainId = 0L;
    public static Long autoLoadGroupId = 0L;
    public static Long autoLoadArticleId = 0L;
    public static boolean FIRST_TAB_FRAGMENT = true;
    public static boolean isPreviousSessionLayoutVisible = true;
    public static ArrayList<DisplayPage> favouriteDisplayPages = new ArrayList<>();
}
