package com.pelsalia.bean;

/**
 * One row of the article list: the name shown for an article.
 */
public class DrawerBean {
    private String drawerName;

    public String getDrawerName() {
        return drawerName;
    }

    public void setDrawerName(String drawerName) {
        this.drawerName = drawerName;
    }
}
