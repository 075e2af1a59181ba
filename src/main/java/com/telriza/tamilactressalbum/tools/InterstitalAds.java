/*
 * An empty fragment whose only member is a public no-argument constructor that calls the base
 * constructor.
 */
package com.telriza.tamilactressalbum.tools;

import android.app.Fragment;

public final class InterstitalAds extends Fragment {

    public InterstitalAds() {
        super();
    }
}
