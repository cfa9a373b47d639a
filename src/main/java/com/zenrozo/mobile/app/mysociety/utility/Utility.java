/*
 * Static UI helpers: a long toast, a cancelable progress dialog tinted with the app's monogreen
 * colour, a dismiss that ignores null, and three methods that return their string argument
 * unchanged.
 */
package com.zenrozo.mobile.app.mysociety.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zenrozo.mobile.app.mysociety.R;

/**
 * General utility class
 */
public class Utility {

    public static void showToast(Context context, String s) {
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    /**
     * The pd argument is overwritten by a newly shown dialog, so its incoming value is never read.
     */
    public static ProgressDialog setProgressDialog(Context context, ProgressDialog pd) {
        pd = ProgressDialog.show(context, "Loading Features", "Please wait...",
                true, true);
        ProgressBar progressBar = new ProgressBar(context);
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // progress bars that share the same drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.monogreen), PorterDuff.Mode.SRC_IN);
        pd.setIndeterminateDrawable(drawable);
        // The caller keeps the new dialog (pd = setProgressDialog(...)) to dismiss it later.
        return pd;
    }

    public static void dismissDialog(Context context, ProgressDialog pd) {
        if (pd != null) {
            pd.dismiss();
        }
    }

    public static String displayCityName(String cityName){
        return cityName;
    }

    public static String displaysocietyName(String societyName){
        return societyName;
    }
    public static String showdetails(String details)
    {
        return details;

    }


}
