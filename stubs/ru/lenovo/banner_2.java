// Stand-in for the launcher's ad banner library: the real one is not available, so this shows nothing.
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
    public static void lenovo(Activity activity) {
    }
}
