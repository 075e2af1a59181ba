package com.telriza.tamilactressalbum.models;

import java.io.Serializable;

/**
 * One tab of the main or album screen, as the server sends it in tabs[] and as it is cached in
 * preferences. "Favorites" and "A-Z List" are tab names with their own pages.
 */
public class PageTab implements Serializable {
    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
