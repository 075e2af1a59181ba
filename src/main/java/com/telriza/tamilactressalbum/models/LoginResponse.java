/*
 * Reply shape for login and check_subscription: a message, a token, a status code, subscription,
 * active and no-ads flags, and a nested result of the same class.
 */
package com.telriza.tamilactressalbum.models;

public final class LoginResponse {
    private String message;
    private String token;
    private boolean subscribed;
    private int statusCode;
    private boolean active;
    private boolean no_ads;
    /**
     * Nested object of this class; null unless setResult or deserialization fills it, and its
     * flags are separate from this object's.
     */
    private LoginResponse result;

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(final String token) {
        this.token = token;
    }

    /**
     * No setter exists, so subscribed reads false unless something like Gson writes the field by
     * reflection.
     */
    public final boolean getSubscribed() {
        return this.subscribed;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Like subscribed, active has only a getter and defaults to false.
     */
    public final boolean getActive() {
        return this.active;
    }

    public final boolean getNo_ads() {
        return this.no_ads;
    }

    public final void setNo_ads(final boolean no_ads) {
        this.no_ads = no_ads;
    }

    public final LoginResponse getResult() {
        return this.result;
    }

    public final void setResult(final LoginResponse result) {
        this.result = result;
    }
}
