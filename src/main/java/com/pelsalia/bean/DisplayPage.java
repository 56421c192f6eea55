/*
 * A Room entity. Room fills and reads the private fields through the paired getters and setters,
 * and Gson serialises the same fields. id is the database key, while the DAO links, looks up and
 * bookmarks pages by currentID and parentID. getObject and getJSON make the Converter round trip
 * with a new Gson on each call.
 */
package com.pelsalia.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.pelsalia.utils.Converter;

/**
 * One page of the content tree: a domain (pageType 1), a group (2) or an article (3), linked to
 * its parent by parentID. Stored by Room, read from the database and kept as JSON by Gson.
 */
@Entity(tableName = "display_page")
public class DisplayPage implements Converter {
    /**
     * Room generates the key on insert when id is 0, so new pages leave it unset.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Boxed Long, so currentID and parentID can be null, and a null never matches the DAO's
     * equality queries.
     */
    private Long currentID;
    private Long parentID;
    private int pageType;
    private String title;
    private String pageContent;
    private String requestURL;
    private int orderNo;
    /**
     * A drawable resource id that DomainGridAdapter sets directly on the tile image.
     */
    private int icon;
    private boolean bookmark;
    private String parentTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getCurrentID() {
        return currentID;
    }

    public void setCurrentID(Long currentID) {
        this.currentID = currentID;
    }

    public Long getParentID() {
        return parentID;
    }

    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageContent() {
        return pageContent;
    }

    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    @Override
    public Object getObject(String json) {
        // Ignores this instance and returns a new DisplayPage built from the JSON.
        return new Gson().fromJson(json, DisplayPage.class);
    }

    @Override
    public String getJSON() {
        return new Gson().toJson(this);
    }
}
