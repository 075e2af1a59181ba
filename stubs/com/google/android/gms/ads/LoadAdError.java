// Stand-in for the Google Mobile Ads SDK's LoadAdError: an AdError from a load, with a description
// of the ad response (null when there was none).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private final String responseInfo;

    public LoadAdError(String message, String responseInfo) {
        super(message);
        this.responseInfo = responseInfo;
    }

    public String getResponseInfo() {
        return responseInfo;
    }
}
