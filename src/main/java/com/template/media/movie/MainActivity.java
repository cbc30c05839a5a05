/*
 * Starts the notification request as the activity is created; the activity sets no layout of its
 * own.
 */
package com.template.media.movie;

import android.app.Activity;
import android.os.Bundle;

import com.template.media.movie.utils.NotificationUtil;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationUtil.getNotification(this);
    }
}
