/*
 * Shows a movie listing for the genre passed in the launching intent inside a WebView, and lets
 * the user download the video from a video page. onCreate builds the toolbar, two interstitial
 * ads, a loading dialog and the WebView, and registers a download-complete receiver that onDestroy
 * unregisters. MyWebViewClient routes every link; following a video link records fileName and sets
 * checkUrlVideo, and onPageFinished then reveals the download button. Tapping that button runs
 * page JavaScript that hands the first video element's src to LoadListener through the HTMLOUT
 * bridge, which enqueues a DownloadManager request; the receiver then posts a completion
 * notification. MyChromeClient and onBackPressed share mCustomView to switch between fullscreen
 * video and the page.
 */
package com.fendano.mymovie.wmt.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fendano.mymovie.R;
import com.fendano.mymovie.wmt.util.Constants;
import com.fendano.mymovie.wmt.util.Utils;

import java.io.File;

public class GenreActivity extends AppCompatActivity {

    /**
     * Interstitial shown when a video link is followed; recreated on every onResume through
     * iniAds.
     */
    private InterstitialAd interstitial;
    /**
     * Interstitial shown when the user leaves the screen with back.
     */
    private InterstitialAd interstitialBtnBack;

    private WebView webView;
    private MyChromeClient mClient;
    /**
     * Base name of the downloaded file, taken from the last followed video URL in
     * shouldOverrideUrlLoading; DownloadVideo appends ".mp4".
     */
    private String fileName = "";
    private TextView txtIcon;
    private ImageView imgLater;
    private ImageView imgDownload;
    private Toolbar toolbar;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    /**
     * Notification id shared by notifyDownloadCompleted and the download button's cancel, so each
     * completion replaces the previous notification and a new download tap removes it.
     */
    private int id = 1;

    /**
     * Becomes true once a video link is followed; the shown code never sets it back to false.
     */
    private boolean checkUrlVideo = false;
    /**
     * True after a WebView back step and false after a video link; while true, onPageFinished
     * keeps the download button hidden.
     */
    private boolean checkWebBack = false;

    /**
     * Fullscreen view from MyChromeClient; non-null means video is fullscreen, which onBackPressed
     * checks first.
     */
    private View mCustomView;
    private FrameLayout mContentView;
    private FrameLayout mTargetView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private ProgressDialog pDialog;

    /**
     * Returns null if the extras exist but have no "genre" key.
     */
    public String getGenre() {
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        return bundle.getString("genre");
    }

    /**
     * Matching is exact and case-sensitive: "Sci-Fi" gets its own listing, while "sci-fi" or any
     * unknown name falls through to Constants.urlMovie. A null genre throws at the first equals
     * call.
     */
    public String getUrlGenre(String genre) {
        String urlGenre;
        if (genre.equals("Action"))
            urlGenre = "http://fmovie.co/action_movies";

        else if (genre.equals("Adventure"))
            urlGenre = "http://fmovie.co/adventure_movies";

        else if (genre.equals("Animation"))
            urlGenre = "http://fmovie.co/animation_movies";

        else if (genre.equals("Biography"))
            urlGenre = "http://fmovie.co/biography_movies";

        else if (genre.equals("Comedy"))
            urlGenre = "http://fmovie.co/comedy_movies";

        else if (genre.equals("Crime"))
            urlGenre = "http://fmovie.co/crime_movies";

        else if (genre.equals("Documentary"))
            urlGenre = "http://fmovie.co/documentary_movies";

        else if (genre.equals("Drama"))
            urlGenre = "http://fmovie.co/drama_movies";

        else if (genre.equals("Family"))
            urlGenre = "http://fmovie.co/family_movies";

        else if (genre.equals("Fantasy"))
            urlGenre = "http://fmovie.co/fantasy_movies";

        else if (genre.equals("History"))
            urlGenre = "http://fmovie.co/history_movies";

        else if (genre.equals("Horror"))
            urlGenre = "http://fmovie.co/horror_movies";

        else if (genre.equals("Music"))
            urlGenre = "http://fmovie.co/music_movies";

        else if (genre.equals("Musical"))
            urlGenre = "http://fmovie.co/musical_movies";

        else if (genre.equals("Mystery"))
            urlGenre = "http://fmovie.co/mystery_movies";

        else if (genre.equals("News"))
            urlGenre = "http://fmovie.co/news_movies";

        else if (genre.equals("Romance"))
            urlGenre = "http://fmovie.co/romance_movies";

        else if (genre.equals("Sci-Fi"))
            urlGenre = "http://fmovie.co/sci-fi_movies";

        else if (genre.equals("Sport"))
            urlGenre = "http://fmovie.co/sport_movies";

        else if (genre.equals("Thriller"))
            urlGenre = "http://fmovie.co/thriller_movies";

        else if (genre.equals("War"))
            urlGenre = "http://fmovie.co/war_movies";

        else if (genre.equals("Western"))
            urlGenre = "http://fmovie.co/western_movies";

        else
            urlGenre = Constants.urlMovie;

        return urlGenre;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById in the setup methods below.
        setContentView(R.layout.activity_genre);


        setToolbar();

        //Set Text Icon
        setTextIcon();

        //Ads
        iniAds();
        iniAdsBtnBack();
        // The dialog is shown before the WebView starts loading; the first onPageFinished
        // dismisses it.
        setPDialog(this);

        //webview
        setAllWebView();

        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //Img Download
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        // Hidden until a video page has finished loading.
        imgDownload.setVisibility(View.GONE);
        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The script runs inside the page and passes the src attribute of the first video
                // element to LoadListener.processHTML. If the page has no video element, the
                // script fails in the page and no download is queued.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('video')[0].getAttribute('src'));");

                // Removes any earlier completion notification, which uses the same id, as a new
                // download begins.
                cancelNotification(GenreActivity.this,
                        GenreActivity.this.id);

                imgDownload.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Starts loading the back-button ad early; displayAdsBtnBack shows it only if loading has
     * finished and otherwise does nothing.
     */
    public void iniAdsBtnBack() {
        interstitialBtnBack = new InterstitialAd(this);
        interstitialBtnBack.setAdUnitId(getResources().getString(R.string.Interstitial_ad_unit_id_9));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialBtnBack.loadAd(adRequest);
    }

    public void displayAdsBtnBack() {
        if (interstitialBtnBack.isLoaded()) {
            interstitialBtnBack.show();
        }
    }

    //Interstitial
    public void iniAds() {
        // A new InterstitialAd replaces the field on each call, so the ad displayAds shows is the
        // one loaded since the last resume.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.Interstitial_ad_unit_id_4));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }

    public void displayAds() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * API 18 and lower get the custom Constants.userAgentString; newer versions keep the WebView's
     * default agent. Apart from that, the two setup methods do the same thing.
     */
    public void setAllWebView() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setWebView(Constants.userAgentString);
        } else {
            setWebViewOverAPI18();
        }
    }

    public void setWebView(String userAgent) {
        webView = (WebView) findViewById
                (R.id.webView);
        mContentView = (FrameLayout) findViewById(R.id.main_content);
        mTargetView = (FrameLayout) findViewById(R.id.target_view);

        // The client keeps this activity as its context so it can open outside links with
        // Utils.openUrl.
        webView.setWebViewClient(new MyWebViewClient(this));
        mClient = new MyChromeClient();
        webView.setWebChromeClient(mClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        webView.getSettings().setUserAgentString(userAgent);
        // Exposes LoadListener to page scripts as window.HTMLOUT, the name the download button's
        // script calls.
        webView.addJavascriptInterface(new LoadListener(), "HTMLOUT");

        webView.loadUrl(getUrlGenre(getGenre()));
    }

    public void setWebViewOverAPI18() {
        webView = (WebView) findViewById
                (R.id.webView);
        mContentView = (FrameLayout) findViewById(R.id.main_content);
        mTargetView = (FrameLayout) findViewById(R.id.target_view);
        webView.setWebViewClient(new MyWebViewClient(this));
        mClient = new MyChromeClient();
        webView.setWebChromeClient(mClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.addJavascriptInterface(new LoadListener(), "HTMLOUT");

        webView.loadUrl(getUrlGenre(getGenre()));
    }


    public class MyWebViewClient extends WebViewClient {
        Context context;

        public MyWebViewClient(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The clicked URL's host is compared with the host of Constants.urlMovie. A host equal
            // to the site, or ending in "." plus the site, stays in the WebView; a host that only
            // ends with the site's text, without the dot, does not. A URL with no host leaves
            // through Utils.openUrl.
            String host = Uri.parse(url).getHost();
            String site = Uri.parse(Constants.urlMovie).getHost();
            // Ad URLs are swallowed without loading
            if (url.contains(Constants.urlAds)) {
            } else if (host == null || !(host.equals(site) || host.endsWith("." + site))) {
                // other sites open in the browser, away from the HTMLOUT interface
                Utils.openUrl(context, url);
            } else if (url.contains(Constants.urlVideo)) {
                // For a video link, the characters after the first Constants.urlVideo.length()
                // become fileName; for a URL starting with urlVideo followed by "abc", fileName is
                // "abc" and the download is saved as abc.mp4.
                view.loadUrl(url);
                checkWebBack = false;
                fileName = url.substring(Constants.urlVideo.length());
                checkUrlVideo = true;
                displayAds();
            } else {
                view.loadUrl(url);
            }
            // Returning true in every branch stops the WebView from loading anything by itself, so
            // each branch that should stay in the app calls loadUrl explicitly.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            // Dismisses the loading dialog after the first page; later calls find it already
            // closed.
            hidePDialog();
            // The button appears only after a video link was followed and the latest navigation
            // was not a back step.
            if (checkUrlVideo && !checkWebBack) {
                imgDownload.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }
    }

    public void setTextIcon() {
        txtIcon = (TextView) findViewById(R.id.txtIcon);
        // The toolbar icon text shows the raw genre name from the intent.
        txtIcon.setText(getGenre());
    }

    //MY FUNCTION DOWNLOAD
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            // Looks up the finished download by the id in the broadcast. A missing id defaults to
            // -1, which matches no download, so the cursor is empty and moveToFirst returns false.
            Cursor cursor = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query()
                    .setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)));
            // Failed or cancelled downloads produce no notification.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                notifyDownloadCompleted();
            }
            cursor.close();
        }
    };

    public void notifyDownloadCompleted() {

        Intent intent = new Intent(this,
                DownloadedActivity.class);
        // Tapping the notification opens DownloadedActivity.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Download Completed")
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_launcher);
        mNotifyManager.notify(
                id, mBuilder.build()
        );
    }

    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    /**
     * The folder under the external storage root is created first. The mkdirs result is not
     * checked, so enqueue still runs if creation fails.
     */
    public void DownloadVideo(String url) {
        File direct = new File(Environment.getExternalStorageDirectory()
                + "/free-mymovie");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        // The download may use Wi-Fi or mobile data but not roaming, and it is saved as fileName
        // plus ".mp4" in the free-mymovie public folder.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Downloading Video. Please Wait...")
                .setDescription("Download in progress...")
                .setDestinationInExternalPublicDir("/free-mymovie", fileName + ".mp4");

        mgr.enqueue(request);
    }

    public void setToolbar() {
        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Skipped when the layout has no toolbar. Otherwise setSupportActionBar runs first, so the
        // following getSupportActionBar calls get that toolbar.
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public void setPDialog(Activity activity) {
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Loading...");
        pDialog.show();
    }

    private void hidePDialog() {
        // Called from onPageFinished, onPause, onStop and onDestroy, so it dismisses only while
        // the dialog is showing.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    //Handle back button
    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then steps back in web history, and only then leaves
        // the screen.
        if (mCustomView != null) {
            mClient.onHideCustomView();
        } else if (webView.canGoBack()) {
            // The flag is set before goBack so that onPageFinished for the earlier page does not
            // show the download button again.
            checkWebBack = true;
            webView.goBack();
            imgDownload.setVisibility(View.GONE);
        } else {
            // The ad is shown just before the activity finishes, and only if it has loaded.
            displayAdsBtnBack();
            super.onBackPressed();
        }

    }

    /**
     * Bridge object called from page JavaScript as HTMLOUT. The src is taken as a path and
     * appended to Constants.urlMovie before it is passed to DownloadVideo.
     */
    class LoadListener {
        @JavascriptInterface
        public void processHTML(final String src) {
            //download file
            DownloadVideo(Constants.urlMovie + src);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(onComplete);
        webView.removeAllViews();
        webView.destroy();
        hidePDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's page processing while the activity is in the background, matching
        // webView.onResume in onResume.
        webView.onPause();
        hidePDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        hidePDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        webView.onResume();
        // Loads a fresh interstitial every time the screen returns to the foreground.
        iniAds();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    class MyChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Entering fullscreen video forces landscape and moves the player view into
            // mTargetView while the normal content is hidden. The callback is kept for
            // onHideCustomView.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mCustomViewCallback = callback;
            mTargetView.addView(view);
            mCustomView = view;
            mContentView.setVisibility(View.GONE);
            mTargetView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {

            // The orientation is reset even when no custom view is showing, because this runs
            // before the null check. Tablets return to sensor rotation and phones to portrait.
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            if (isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (mCustomView == null) {
                return;
            }

            mCustomView.setVisibility(View.GONE);
            mTargetView.removeView(mCustomView);
            mCustomView = null;
            mTargetView.setVisibility(View.GONE);
            // Tells the WebView its fullscreen view is gone, so the player can return to the page.
            mCustomViewCallback.onCustomViewHidden();
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Every handled item returns true; unknown items go to the superclass. The home arrow uses
        // the same path as the back button.
        boolean result = true;

        if (id == R.id.action_like) {
            Utils.openUrl(this,
                    Constants.facebookUrl);
        } else if (id == R.id.action_share) {

            Utils.share(this,
                    "https://play.google.com/store/apps/details?id=" + Constants.your_appsPackage + "&hl=en");

        } else if (id == R.id.action_rate) {

            Utils.rate(this,
                    "https://play.google.com/store/apps/details?id=" + Constants.your_appsPackage + "&hl=en");

        } else if (id == R.id.action_update) {

            Utils.openUrl(this,
                    "https://play.google.com/store/apps/details?id=" + Constants.your_appsPackage + "&hl=en");

        } else if (id == android.R.id.home) {

            onBackPressed();

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
