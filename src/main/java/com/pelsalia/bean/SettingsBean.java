/*
 * Holds the tab switches and tab names that Gson reads from the settings JSON. There are only
 * getters, so values come only from deserialisation, and Serializable lets the object be put in a
 * Bundle.
 */
package com.pelsalia.bean;

import java.io.Serializable;

/**
 * Which optional tabs show and what the tabs are called, read from R.string.settings_json.
 */
public class SettingsBean implements Serializable {
    /**
     * A flag missing from the JSON stays false.
     */
    private boolean displayProgressFragment;
    private boolean displayBoardFragment;
    private boolean displayFavouritesFragment;
    /**
     * A name missing from the JSON stays null.
     */
    private String homeFragmentName;
    private String progressFragmentName;
    private String boardFragmentName;
    private String favouriteFragmentName;

    public boolean isDisplayProgressFragment() {
        return displayProgressFragment;
    }

    public boolean isDisplayBoardFragment() {
        return displayBoardFragment;
    }

    public boolean isDisplayFavouritesFragment() {
        return displayFavouritesFragment;
    }

    public String getHomeFragmentName() {
        return homeFragmentName;
    }

    public String getProgressFragmentName() {
        return progressFragmentName;
    }

    public String getBoardFragmentName() {
        return boardFragmentName;
    }

    public String getFavouriteFragmentName() {
        return favouriteFragmentName;
    }
}
