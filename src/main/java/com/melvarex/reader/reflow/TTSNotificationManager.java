/*
 * Builds and posts one media-style notification that controls text-to-speech playback, with every
 * button reopening ReflowActivity. Callers set a title, then call showPlayNotification or
 * showPauseNotification. Each call re-applies the shared builder's common settings, replaces its
 * actions with a play or pause button plus a close button, and posts under one fixed id, so the
 * new notification replaces the old one. cancelNotification removes it.
 */
package com.melvarex.reader.reflow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

public class TTSNotificationManager extends ContextWrapper
{
    /**
     * Used both to post and to cancel, and as the request code of every PendingIntent here. Those
     * intents differ only by their action string, which is enough for the system to keep them as
     * separate PendingIntents.
     */
    private final static int NOTIFICATION_ID = 269;

    private final NotificationManagerCompat notificationManager;
    /**
     * Reused across calls, so earlier actions stay on it until cleared.
     */
    private final NotificationCompat.Builder notificationBuilder;
    /**
     * Takes effect only at the next show call; until set it is null and the notification has no
     * title.
     */
    private String title;

    public TTSNotificationManager(Context base)
    {
        super(base);

        notificationManager = NotificationManagerCompat.from(getBaseContext());
        notificationBuilder = new NotificationCompat.Builder(getBaseContext(), getString(R.string.audio_notification_channel_id));
    }

    /**
     * Returns this for chaining; an already posted notification is not updated.
     */
    public TTSNotificationManager setTitle(String title)
    {
        this.title = title;
        return this;
    }

    private void setUpNotificationBuilder()
    {
        notificationBuilder.setSmallIcon(R.drawable.ic_podcast);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Shows the full content on the lock screen.
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Indexes 0 and 1 are the play or pause action and the close action, in the order they are
        // added.
        notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0,1));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
    }

    public void showPlayNotification()
    {
        setUpNotificationBuilder();

        // Shown while paused, so the user may swipe it away; the pause variant shown during
        // playback is ongoing.
        notificationBuilder.setOngoing(false);

        // Without this, each call would append to the actions of the previous call.
        notificationBuilder.mActions.clear(); // drop the previous actions before adding new ones

        Intent notificationIntent = getNotificationIntent();
        notificationIntent.setAction("com.groupemarieclaire.cuisinevinfrance.tts.ACTION_PLAY");

        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), NOTIFICATION_ID, notificationIntent, Utils.getFlagImmutable());
        notificationBuilder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_play, getString(R.string.play), pendingIntent));

        // Added after the play action so it sits at compact index 1.
        addClosePlayerAction();

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    public void showPauseNotification()
    {
        setUpNotificationBuilder();

        notificationBuilder.setOngoing(true);

        notificationBuilder.mActions.clear(); // drop the previous actions before adding new ones

        Intent notificationIntent = getNotificationIntent();
        notificationIntent.setAction("com.groupemarieclaire.cuisinevinfrance.tts.ACTION_PAUSE");

        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), NOTIFICATION_ID, notificationIntent, Utils.getFlagImmutable());
        notificationBuilder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_pause, getString(R.string.pause), pendingIntent));

        addClosePlayerAction();

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void addClosePlayerAction()
    {
        Intent notificationIntent = getNotificationIntent();
        notificationIntent.setAction("com.groupemarieclaire.cuisinevinfrance.tts.ACTION_STOP");

        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), NOTIFICATION_ID, notificationIntent, Utils.getFlagImmutable());
        notificationBuilder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, getString(com.melvarex.fcframework.R.string.close), pendingIntent));
    }

    private Intent getNotificationIntent()
    {
        Intent notificationIntent = new Intent(getBaseContext(), ReflowActivity.class);
        notificationIntent.putExtra("intent_category", "com.groupemarieclaire.cuisinevinfrance.category.TTS");
        // An existing ReflowActivity gets the intent through onNewIntent instead of being
        // recreated, and activities above it are finished.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return notificationIntent;
    }

    public void cancelNotification()
    {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
