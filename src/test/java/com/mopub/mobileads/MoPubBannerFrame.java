package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner container in the MoPub SDK's package, as the brand-safety tests need one. */
public class MoPubBannerFrame extends FrameLayout {
    /**
     * Only the context constructor; the tests build it in code.
     */
    public MoPubBannerFrame(Context context) {
        super(context);
    }
}
