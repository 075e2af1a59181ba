package com.telriza.tamilactressalbum.tools;

import android.app.Fragment;

public final class InterstitalAds extends Fragment {

    public InterstitalAds() {
        super();
    }

    /**
     * Does nothing; this fragment keeps no view cache.
     */
    public void _$_clearFindViewByIdCache() {
    }
}
