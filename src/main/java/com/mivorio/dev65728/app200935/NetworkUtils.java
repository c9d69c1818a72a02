/*
 * Static network helpers. They resolve relative links against a base URL, check connectivity
 * through ConnectivityManager, and probe a URL with an HTTP HEAD request. Every method swallows
 * its errors and returns "" or false instead of throwing.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {
    public static String resolveUrl(String url, String base){
        String u = "";
        if (url != null){
            if ((url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) ||
                    (url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))) ||
                    (url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))){
                u = url;
            }else{
                try {
                    URI baseURI = new URI(base);
                    URI resolved = baseURI.resolve(new URI(url));
                    if (resolved != null){
                        u = resolved.toString();
                        // discard results that are not valid urls
                        if (!URLUtil.isValidUrl(u)){
                            u = "";
                        }
                    }
                }catch (URISyntaxException e) {
                    // A malformed base or link falls through to the empty result.
                    e.printStackTrace();
                    u = "";
                }
            }
        }
        return u;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean ok = false;
        NetworkInfo info = getActiveNetworkInfo(context);
        // A non-roaming Ethernet or Wi-Fi network counts as available right away, without a
        // connected check.
        ok = (info != null && !info.isRoaming()) && (info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI);
        // Any other network, including a roaming one, counts only if the active network reports it
        // is connected.
        if (!ok){
            info = getActiveNetworkInfo(context);
            return info != null && info.isConnected();
        }
        return true;
    }

    public static boolean isUrlReachable(String url){
        boolean successful = false;
        if (url != null && url.length() > 0) {
            HttpURLConnection urlConnection = null;
            try {
                URL urlCheck = new URI(url).toURL();
                urlConnection = (HttpURLConnection) urlCheck.openConnection();
                int responseCode = 0;
                try {
                    // HEAD fetches only the status line and headers. The finally block closes the
                    // connection even when getResponseCode throws.
                    urlConnection.setRequestMethod("HEAD");
                    responseCode = urlConnection.getResponseCode();
                }finally {
                    urlConnection.disconnect();
                }
                // Only 200 counts. Redirects such as 301 and errors such as 404 both give false.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    successful = true;
                }
            }catch (URISyntaxException e) {
                e.printStackTrace();
            }catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return successful;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context){
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
