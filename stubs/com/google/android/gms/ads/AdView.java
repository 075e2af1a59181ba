// Stand-in for the Google Mobile Ads SDK's AdView: the banner view of BaseAdView, made from a
// Context.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
