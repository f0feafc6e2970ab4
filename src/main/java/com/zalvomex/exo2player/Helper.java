/*
 * Two blocking network helpers: one downloads an image and decodes it at half resolution, the
 * other follows HTTP redirects to the final URL. Both open an HttpURLConnection, so Android
 * requires them to run off the main thread.
 */
package com.zalvomex.exo2player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Helper {


    public static Bitmap getBitmapFromURL(String src) {
        try {
            Rect bounds = new Rect();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 keeps every second pixel in each dimension, so an 800x600 image
            // decodes to 400x300.
            options.inSampleSize = 2;
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();


            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input, bounds, options);
        } catch (Exception e) {
            // Any failure, from a bad URL to a stream that won't decode, yields null.
            return null;
        }
    }


    public static String resolveURL(String strUrl) {
        try {
            URL url = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // HttpURLConnection follows redirects on its own only within one protocol; a 301, 302
            // or 307 that still arrives below, such as http to https, is followed by a recursive
            // call on the Location header.
            connection.setInstanceFollowRedirects(true);

            // After redirects are followed automatically, getURL() is the final address, not the
            // one passed in.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getURL().toString();
            } else {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    return resolveURL(connection.getHeaderField("location"));
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    return resolveURL(connection.getHeaderField("location"));
                } else if (connection.getResponseCode() == 307) {
                    return resolveURL(connection.getHeaderField("location"));
                } else {
                    // Any other status leaves the input unchanged.
                    return strUrl;
                }
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strUrl;
    }
}
