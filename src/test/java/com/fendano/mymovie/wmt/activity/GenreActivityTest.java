/*
 * Robolectric tests that drive GenreActivity through its WebViewClient, its WebChromeClient, its
 * menu, the back key and its lifecycle, then check the views, started intents, download requests
 * and notifications that result. open builds a fresh activity and caches it with its WebView and
 * client; every other helper reads those fields, so each test calls open first. finish reproduces
 * a completed page load, and openVideo chains the steps that reach a video page with the download
 * button shown. The interstitials are read from private fields, and with the InterstitialAd stub
 * isLoaded becomes false once show() is called, so a false there means the ad was shown.
 */
package com.fendano.mymovie.wmt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.fendano.mymovie.R;
import com.fendano.mymovie.wmt.util.Constants;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GenreActivityTest {

    // The system's part: a device keeps this target-22 app on legacy external storage, where the named
    // public folder is made under external storage; Robolectric's Request admits the standard folders only.
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The Request this shadow is attached to, returned so the call chains like the real
         * builder method.
         */
        @RealObject
        private DownloadManager.Request request;

        @Override
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // With the folder made under external storage, dirType and subPath together must give
            // the path the download test expects, <external storage>/free-mymovie/abc.mp4.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * Lies under Constants.urlVideo, which is what sends a link down the video-page branch in
     * these tests.
     */
    private static final String VIDEO = Constants.urlVideo + "abc";

    /**
     * These fields are replaced on every open, so after a second open in a test they refer to the
     * new activity.
     */
    private ActivityController<GenreActivity> controller;
    private GenreActivity activity;
    private WebView web;
    private WebViewClient client;

    /**
     * setup() creates, starts and resumes the activity with the genre extra, as MainActivity
     * passes it; the client is the one the activity installed on its WebView.
     */
    private void open(String genre) {
        controller = Robolectric.buildActivity(GenreActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GenreActivity.class).putExtra("genre", genre)).setup();
        activity = controller.get();
        web = (WebView) activity.findViewById(R.id.webView);
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Reads a private InterstitialAd field by reflection; the name must match the field in
     * GenreActivity exactly.
     */
    private InterstitialAd ad(String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    // the page's part: the WebView keeps the page in its history, then tells the client it finished
    private void finish(String url) {
        shadowOf(web).pushEntryToHistory(url);
        client.onPageFinished(web, url);
    }

    /**
     * After this, history holds the genre page and the video page, the video load has finished,
     * and the download button is visible.
     */
    private void openVideo() {
        open("Action");
        finish("http://fmovie.co/action_movies");
        client.shouldOverrideUrlLoading(web, VIDEO);
        finish(VIDEO);
    }

    @Test
    public void showsGenreAndLoadsItsPage() {
        open("Comedy");
        assertEquals("My Movie", ((Toolbar) view(R.id.toolbar)).getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Comedy", ((TextView) view(R.id.txtIcon)).getText().toString());
        // The loading dialog is the latest dialog shown during open, and it has to close in
        // onPageFinished.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(dialog).getMessage());
        assertTrue(dialog.isShowing());
        assertEquals("http://fmovie.co/comedy_movies", shadowOf(web).getLastLoadedUrl());

        // Called without adding a history entry, since only the dialog is checked here.
        client.onPageFinished(web, "http://fmovie.co/comedy_movies");
        assertFalse(dialog.isShowing());

        // Cartoons loads Constants.urlMovie rather than a page of its own.
        open("Cartoons");
        assertEquals(Constants.urlMovie, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkLoadsInPlaceAdLinkIsSwallowedAndOtherSiteOpensInBrowser() {
        open("Action");
        // A link on the movie site is claimed and loaded by the client in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://fmovie.co/most_viewed"));
        assertEquals("http://fmovie.co/most_viewed", shadowOf(web).getLastLoadedUrl());
        // An ad link is claimed as well, but nothing loads and no activity starts from it.
        assertTrue(client.shouldOverrideUrlLoading(web, Constants.urlAds + "/x"));
        // Any other site is also claimed; it does not load in the WebView but goes out as an
        // ACTION_VIEW intent with its URL as data.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/page"));
        assertEquals("http://fmovie.co/most_viewed", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoLinkShowsAdAndDownloadButtonUntilBackStep() {
        open("Action");
        finish("http://fmovie.co/action_movies");
        // Taking the video link loads it and shows the interstitial at once; the download button
        // stays hidden until that page finishes.
        client.shouldOverrideUrlLoading(web, VIDEO);
        assertEquals(VIDEO, shadowOf(web).getLastLoadedUrl());
        assertFalse(ad("interstitial").isLoaded());
        assertEquals(View.GONE, view(R.id.imgDownload).getVisibility());

        finish(VIDEO);
        assertEquals(View.VISIBLE, view(R.id.imgDownload).getVisibility());

        // Back steps the WebView back, and the button hides once the earlier page finishes.
        activity.onBackPressed();
        client.onPageFinished(web, "http://fmovie.co/action_movies");
        assertEquals(View.GONE, view(R.id.imgDownload).getVisibility());
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void downloadButtonEnqueuesThePageVideo() {
        openVideo();
        // The click injects script that passes the page to the HTMLOUT interface, and it hides the
        // button.
        view(R.id.imgDownload).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        assertEquals(View.GONE, view(R.id.imgDownload).getVisibility());

        ((GenreActivity.LoadListener) shadowOf(web).getJavascriptInterface("HTMLOUT")).processHTML("v/abc.mp4");
        // Once the interface receives "v/abc.mp4", exactly one request is queued: the URL is
        // Constants.urlMovie + "v/abc.mp4", and the file is saved as free-mymovie/abc.mp4, named
        // after the last path segment.
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(Constants.urlMovie + "v/abc.mp4"), shadowOf(request).getUri());
        assertEquals("Downloading Video. Please Wait...", shadowOf(request).getTitle());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "free-mymovie/abc.mp4").getPath(),
                shadowOf(request).getDestination().getPath());
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void downloadCompleteNotifiesAndOpensDownloaded() {
        openVideo();
        ((GenreActivity.LoadListener) shadowOf(web).getJavascriptInterface("HTMLOUT")).processHTML("v/abc.mp4");
        // the system's part: the download manager finishes the download and tells its id
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // The broadcast reaches the receiver only when the main looper runs, so the notification
        // exists only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity posts the notification with id 1, and tapping it opens DownloadedActivity.
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("My Movie", shadowOf(notification).getContentTitle());
        assertEquals("Download Completed", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(DownloadedActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void downloadedListsTheSavedVideos() throws Exception {
        // First, with no files, the list is empty; then two files give two rows. Only membership
        // is checked, because File.list returns names in no set order.
        File folder = new File(Environment.getExternalStorageDirectory() + "/free-mymovie");
        ListView list = (ListView) Robolectric.setupActivity(DownloadedActivity.class).findViewById(android.R.id.list);
        assertEquals(0, list.getCount());

        folder.mkdirs();
        new File(folder, "abc.mp4").createNewFile();
        new File(folder, "xyz.mp4").createNewFile();
        list = (ListView) Robolectric.setupActivity(DownloadedActivity.class).findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertTrue(Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)).contains("xyz.mp4"));
    }

    @Test
    public void backLeavesFullScreenThenPageThenScreen() {
        openVideo();
        // While the view is full screen, the first back only leaves full screen and does not step
        // the WebView back.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.main_content).getVisibility());
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        // The second back steps the page back once and hides the button, but the activity stays
        // open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.GONE, view(R.id.imgDownload).getVisibility());
        assertFalse(activity.isFinishing());

        // The Up item shows the back interstitial and then finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(ad("interstitialBtnBack").isLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenVideoTurnsLandscapeAndBackToPortrait() {
        open("Action");
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(activity);
        // Full screen moves the given view into target_view, hides main_content and forces
        // landscape; onHideCustomView undoes all of this and sets portrait on a phone.
        chrome.onShowCustomView(video, () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(video.getParent(), view(R.id.target_view));
        assertEquals(View.VISIBLE, view(R.id.target_view).getVisibility());
        assertEquals(View.GONE, view(R.id.main_content).getVisibility());

        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(null, video.getParent());
        assertEquals(View.GONE, view(R.id.target_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_content).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void fullScreenOnTabletReturnsToSensor() {
        // On an sw600dp screen, leaving full screen restores sensor orientation instead of
        // portrait.
        open("Action");
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    /**
     * Triggers a toolbar item and fails unless the item was handled, then returns the intent it
     * started.
     */
    private Intent menu(int id) {
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(id, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensLikeAndStoreLinksAndShares() {
        open("Action");
        // Runs the tasks posted to the main looper during setup before the menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        String store = "https://play.google.com/store/apps/details?id=com.fendano.mymovie&hl=en";
        // Share, rate and update all use the same store link; like uses Constants.facebookUrl.
        assertEquals(Constants.facebookUrl, menu(R.id.action_like).getDataString());
        Intent share = menu(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(store, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(store, menu(R.id.action_rate).getDataString());
        assertEquals(store, menu(R.id.action_update).getDataString());
    }

    @Test
    public void adsLoadAndLifecycleReachesWebView() {
        open("Action");
        // Both interstitials are loaded during open.
        assertTrue(ad("interstitial").isLoaded());
        assertTrue(ad("interstitialBtnBack").isLoaded());
        assertTrue(shadowOf(web).wasOnResumeCalled());
        // Taking the video link shows the interstitial, so the reload on resume becomes visible.
        client.shouldOverrideUrlLoading(web, VIDEO);

        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        // Pausing also closes the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        controller.resume();
        assertTrue(ad("interstitial").isLoaded());
        controller.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        // Destroying the activity also unregisters the download-complete receiver.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }
}
