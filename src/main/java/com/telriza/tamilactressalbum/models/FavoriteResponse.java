/*
 * Mutable holder for a favorite-save reply: a message, an integer status and a nested result of
 * the same class, each read and written through plain getters and setters.
 */
package com.telriza.tamilactressalbum.models;

public final class FavoriteResponse {
    /**
     * Nested object of this same class; null until setResult or deserialization fills it.
     */
    private FavoriteResponse result;
    private String message;
    private int status;

    public final FavoriteResponse getResult() {
        return this.result;
    }

    public final void setResult(final FavoriteResponse result) {
        this.result = result;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(final int status) {
        this.status = status;
    }
}
