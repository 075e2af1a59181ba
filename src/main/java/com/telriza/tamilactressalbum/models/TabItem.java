/*
 * Serializable, mutable model of one tab or feed entry: ids, an image, a title, a body, a name, an
 * aspect value, and sound and vibrate flags. type and label start as "photo" and "default", and
 * their setters refuse null, so both stay non-null when set only through this class. The other
 * string setters accept null freely.
 */
package com.telriza.tamilactressalbum.models;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class TabItem implements Serializable {
    private String pid;
    private String type = "photo";
    private String aid;
    private String titleid;
    private String image;
    private String label = "default";
    private String title;
    private String body;
    private String name;
    /**
     * A primitive float starting at 1.0, so unlike GalleryList's boxed aspect it can never be
     * null.
     */
    private float aspect = 1.0F;
    private boolean isSound;
    private boolean isVibrate;

    public final String getPid() {
        return this.pid;
    }

    public final void setPid(final String pid) {
        this.pid = pid;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(final String type) {
        // Throws when given null, so the "photo" default can only be replaced by a non-null
        // string.
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final String getAid() {
        return this.aid;
    }

    public final void setAid(final String aid) {
        this.aid = aid;
    }

    public final String getTitleid() {
        return this.titleid;
    }

    public final void setTitleid(final String titleid) {
        this.titleid = titleid;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(final String image) {
        this.image = image;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(final String label) {
        // The same guard as setType, so a null label throws and leaves "default" or the last value
        // in place.
        Intrinsics.checkNotNullParameter(label, "<set-?>");
        this.label = label;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getBody() {
        return this.body;
    }

    public final void setBody(final String body) {
        this.body = body;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final float getAspect() {
        return this.aspect;
    }

    public final void setAspect(final float aspect) {
        this.aspect = aspect;
    }

    /**
     * Getter and setter are named isSound and setSound for the isSound field, which defaults to
     * false, as isVibrate does.
     */
    public final boolean isSound() {
        return this.isSound;
    }

    public final void setSound(final boolean isSound) {
        this.isSound = isSound;
    }

    public final boolean isVibrate() {
        return this.isVibrate;
    }

    public final void setVibrate(final boolean isVibrate) {
        this.isVibrate = isVibrate;
    }
}
