/*
 * Callback contract with one no-argument method, onLoadNewAd, returning nothing.
 */
package com.telriza.tamilactressalbum;

public interface RewardCallback {

    void onLoadNewAd();

}
