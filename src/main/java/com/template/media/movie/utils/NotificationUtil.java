/*
 * Fetches a JSON array of notifications, picks one entry at random and, when the package named by
 * its appid is not installed, shows a dialog with its title, its thumbnail and a button that opens
 * its link. getNotification must run first: it creates the static myDialog and starts the request,
 * and the success callback later passes the chosen entry to showPopup, which fills that dialog.
 * The static countPopupLoaded, shared by every call, decides whether showPopup shows the dialog at
 * all.
 */
package com.template.media.movie.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ppstore.bollywoodmovie.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
    /**
     * Read from the notification.url system property when the class loads; it is not final, so it
     * can be replaced later, and the next getNotification uses the new value.
     */
    private static String API_URL_NOTIFICATION = System.getProperty("notification.url", "https://notifications.example/android-notification/notification_random.json");
    private static Dialog myDialog;
    /**
     * Goes from 0 to 1 in showPopup and is never lowered in this class.
     */
    private static int countPopupLoaded = 0;

    private static AsyncHttpClient asyncHttpClient;

    /**
     * Needs myDialog already created by getNotification; it runs from the response callback, after
     * the request returns.
     */
    private static void showPopup(final Context context, String title,String thumbnail,String link) {

        // The layout must be set first, or the findViewById calls below find none of these views.
        myDialog.setContentView(R.layout.popup_notification);
        TextView text_popup_title = myDialog.findViewById(R.id.notification_title);
        ImageView image_popup_thumbnail = myDialog.findViewById(R.id.notification_thumbnail);
        TextView text_popup_close = myDialog.findViewById(R.id.txtclose);
        Button button_popup_link = myDialog.findViewById(R.id.notification_link);

        text_popup_title.setText(title);
        Picasso.get().load(thumbnail).into(image_popup_thumbnail);
        // The click handler reads the link back from this tag.
        button_popup_link.setTag(link);
        text_popup_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        button_popup_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadURL(context,v.getTag().toString());
            }
        });
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // the popup is shown at most once per process
        if (countPopupLoaded==0 && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            countPopupLoaded++;
            myDialog.show();
        }

    }


    /**
     * Both bounds are inclusive: (0, 2) gives nextInt(3) + 0, so 0, 1 or 2. Needs max >= min, else
     * nextInt throws.
     */
    private static int generateRandomNumber(int min, int max) {
        // For (0, 0), as with a one-item array, nextInt(1) always gives 0.
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Returns as soon as the request starts; any popup appears only after the response arrives.
     */
    public static void getNotification(final Context context) {

        // Each call replaces the shared dialog, and showPopup fills whichever dialog is current
        // when the response arrives.
        myDialog = new Dialog(context);
        asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.get(context, API_URL_NOTIFICATION, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String strResponse = new String(responseBody);
                System.out.println(strResponse);
                try {
                    // A body that is not a JSON array throws here and ends in the catch below,
                    // with no popup.
                    JSONArray jsonArrNotification = new JSONArray(strResponse);
                    // An empty array must return here: length-1 would be -1 and nextInt(0) would
                    // throw.
                    if (jsonArrNotification.length() == 0) {
                        return;
                    }
                    // Bounds are inclusive, so an array of 3 picks index 0, 1 or 2.
                    int randomNumber = generateRandomNumber(0,jsonArrNotification.length()-1);
                    //get the arr object
                    JSONObject notificationObj = new JSONObject(jsonArrNotification.get(randomNumber).toString());
                    System.out.println(randomNumber);
                    System.out.println(notificationObj);
                    //check appid
                    boolean isAppInstalled = appInstalledOrNot(context,notificationObj.get("appid").toString());
                    System.out.println(isAppInstalled);
                    if (!isAppInstalled) {
                        System.out.println(notificationObj.get("title").toString());
                        System.out.println(notificationObj.get("thumbnail").toString());
                        System.out.println(notificationObj.get("link").toString());
                        showPopup(context,notificationObj.get("title").toString(),notificationObj.get("thumbnail").toString(),notificationObj.get("link").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Failed requests are ignored, and no popup is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private static boolean appInstalledOrNot(Context context,String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException is the only signal that the package is absent.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void loadURL(Context context,String uri) {
        Uri newuri = Uri.parse(uri);
        Intent newintent = new Intent(Intent.ACTION_VIEW, newuri);
        try{
            context.startActivity(newintent);
        }
        catch (ActivityNotFoundException e){
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }

    }
}
