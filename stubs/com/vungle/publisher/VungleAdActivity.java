// Stand-in for the Vungle ad SDK's base activity, which the Vungle full-screen activities extend.
package com.vungle.publisher;

import android.app.Activity;

public class VungleAdActivity extends Activity {
}
