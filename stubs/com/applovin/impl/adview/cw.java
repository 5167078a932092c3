// Stand-in for the AppLovin ad SDK's interstitial activity, which AppLovinInterstitialActivity extends.
package com.applovin.impl.adview;

import android.app.Activity;

public class cw extends Activity {
}
