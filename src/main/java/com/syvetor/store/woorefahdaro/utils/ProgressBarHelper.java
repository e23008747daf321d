/*
 * Tints only the indeterminate drawable with R.color.colorPrimary, so spinning bars take the app's
 * colour while a determinate bar's fill is left as it is.
 */
package com.syvetor.store.woorefahdaro.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.syvetor.store.woorefahdaro.R;

/**
 * Gives progress bars the app's main colour.
 */
public class ProgressBarHelper {

    public static void applyMainColorToProgressBar(Context context, ProgressBar progressBar) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
    }
}
