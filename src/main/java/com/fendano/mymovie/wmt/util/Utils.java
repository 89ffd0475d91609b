/*
 * Static helpers that start activities from the given context: viewing a URL, sharing text through
 * the system chooser, and rating, which only views the URL it is given.
 */
package com.fendano.mymovie.wmt.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Utils {

    // no instances
    private Utils() {
    }

    // opens the link in the browser
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser wraps the send intent, so the started intent has action ACTION_CHOOSER and
        // carries the text intent under EXTRA_INTENT, which the menu test unwraps.
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    // opens the store page
    public static void rate(Context context, String url) {
        openUrl(context, url);
    }
}
