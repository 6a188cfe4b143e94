/*
 * Small view helpers: a visibility setter that skips null views, and a dp-to-pixel conversion.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.view.View;

public class UiUtil {

    /**
     * Does nothing for a null view.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds instead of truncating: 3 dp at density 1.5 is 4.5,
        // giving 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
