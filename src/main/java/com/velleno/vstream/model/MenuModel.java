package com.velleno.vstream.model;

/**
 * One row of the left menu: its title and icon.
 */
public class MenuModel {

    private String title;
    private int icon;

    public MenuModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
