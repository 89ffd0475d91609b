/*
 * Holds app-wide string settings: this app's package name, remote listing, paging, search and
 * video addresses, an ad host, a browser user-agent and a sample video address. The first read of
 * any field runs AppController.getInstance(), so that instance must already exist.
 */
package com.fendano.mymovie.wmt.util;

public final class Constants {

    // no instances
    private Constants() {
    }

    // package name of this app
    public static String your_appsPackage = AppController.getInstance().getPackageName();
    public static String facebookUrl = "https://www.facebook.com/examplepage?fref=ts";


    public static String urlMovie                =  "http://fmovie.co/";
    public static String urlMostView             =  "http://fmovie.co/most_viewed";
    public static String urlRecentMovie          = "http://fmovie.co/recent_movies";
    public static String urlAds                  = "http://onclickads.net";
    public static String  urlVideo               = "http://m.fmovie.co/watch?v=";
    public static String  urlPage                = "http://m.fmovie.co/?page=";
    public static String urlSearch               = "http://fmovie.co/results?q=";
    /**
     * A token is appended to form the request.
     */
    public static String urlMovieOnLoad          =  "http://m.fmovie.co/get_video?token=";


    /**
     * Presents requests as a mobile Android browser.
     */
    public static String userAgentString          = "Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.93 Mobile Safari/533.1";
    /**
     * Complete address, nothing appended.
     */
    public static String testVideoUrl = "https://video-sin1-1.xx.fbcdn.net/hvideo-xfp1/v/t42.1790-2/11714771_528546737299641_1372717587_n.mp4?efg=eyJybHIiOjMwMCwicmxhIjo1MTJ9&oh=7aa9d6f799ad136825297990527281e0&oe=55A6AA91";


}
