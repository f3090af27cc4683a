/*
 * Turns push messages into Android notifications or activity launches, and also shows a
 * notification for app-update download progress. Raw JSON goes through onRawMessage and
 * handleMessageJson, which check the message's unified id against the logged-in account, drop
 * duplicates through MsgTimestampCache and call postNotification. postNotification either builds a
 * plain text notification at once or first downloads the rich image and builds a custom-view one.
 * handleJsonMessage and handleBundleMessage feed handlePushMessage, which applies the same checks
 * but starts an activity instead of posting a notification. The NotificationManager and appContext
 * are shared static state, and init must run before the push handlers use appContext.
 */
package com.arcsoft.privarex.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.SplashActivity;
import com.arcsoft.privarex.callalert.CallAlertManager;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPPushMessage;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.request.AccountManager;
import com.privarex.analytics.Analytics;
import com.privarex.task.BackgroundTask;
import com.privarex.common.DateFormatter;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.MsgTimestampCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.CloudManager;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class NotificationUtils
{
    public static int          notificationId = 0;

    /**
     * Fetched lazily by postNotification, cancel and showDownloadProgress.
     * showNotificationWithBuilder reads it with no null check, so it relies on one of those having
     * set it first.
     */
    private static NotificationManager notificationManager;
    /**
     * Set by init. The push handlers use it, and so does cancel when the manager isn't cached yet,
     * so they throw NullPointerException if init has not run.
     */
    private static Context             appContext;

    public static void init(final Context appCtx)
    {
        appContext = appCtx.getApplicationContext();
    }

    public  static void showNotification( Context context,
                                          String title,
                                          String msg,
                                          String devInfo,
                                          String deviceId,
                                          long eventTime,
                                          String msgType)
    {
        // Passes empty URL strings, so the message always takes the plain-text path and its
        // content tap carries no reply type.
        postNotification( context, title, msg, devInfo, deviceId, eventTime, msgType, "", "" );
    }

    @SuppressLint("SdCardPath")
    public  static void postNotification(Context context, String title, String msg, String devInfo, String deviceId, long eventTime, String msgType, String msgUrl, String imgUrl )
    {
        AppLog.info("NotificationUtils", String.format("NotificationGenerator, srcId=[%s], title=[%s], msg=[%s]", deviceId, title, msg));

        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null or empty image URL posts at once. Otherwise the notification appears only after
        // the download finishes or fails.
        if ( imgUrl == null || imgUrl.isEmpty() ) {
            notifyWithoutImage(     context, title, msg, devInfo, deviceId, eventTime, msgType, msgUrl );
            return;
        }

        loadImageThenNotify(     context, title, msg, devInfo, deviceId, eventTime, msgType, msgUrl, imgUrl );
    }

    private static void loadImageThenNotify( final Context context,
                                             final String title,
                                             final String msg,
                                             final String devInfo,
                                             final String deviceId,
                                             final long eventTime,
                                             final String msgType,
                                             final String msgUrl,
                                             final String imgUrl)
    {
        // The URL is also passed to execute, but doInBackground reads it from this one-element
        // array, which the inner class captures.
        final String[] PicUrl = new String[ 1 ];
        PicUrl[ 0 ] = imgUrl;
        new BackgroundTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    // A new client and a new Picasso instance are built on every call. The connect
                    // attempt may take up to 10 seconds before an IOException ends it.
                    OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
                    Picasso picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(httpClient)).build();

                    // get() loads synchronously, which is why it runs inside doInBackground.
                    return picasso.load(PicUrl[0]).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed download (null) falls back to the text notification, so the message is
                // still shown.
                if ( bitmap == null ) {
                    notifyWithoutImage( context, title, msg, devInfo, deviceId, eventTime, msgType, msgUrl);
                    return;
                }

                notifyWithBitmap( context, title, msg, devInfo, deviceId, eventTime, msgType, msgUrl, bitmap, imgUrl);
            }
        }.execute(PicUrl);
    }

    private static void notifyWithBitmap( final Context context,
                           final String title,
                           final String msg,
                           final String devInfo,
                           final String deviceId,
                           final long eventTime,
                           final String msgType,
                           final String msgUrl,
                           Bitmap bitmap,
                           final String imgUrl)
    {
        // imgUrl is passed along only so that a tap on the content carries the
        // "media_notification_content" reply type.
        NotificationCompat.Builder builder = buildRemoteViewBuilder( context, title, msg, devInfo, deviceId, eventTime, msgType, msgUrl, bitmap );
        showNotificationWithBuilder( context, builder, devInfo, deviceId, eventTime, msgType, msgUrl, imgUrl );
    }

    private static void notifyWithoutImage( final Context context,
                          final String title,
                          final String msg,
                          final String devInfo,
                          final String deviceId,
                          final long eventTime,
                          final String msgType,
                          final String msgUrl)
    {
        // Passes "" as imgUrl, which gives the content intent no reply type.
        NotificationCompat.Builder builder = buildTextBuilder( context, title, msg );
        showNotificationWithBuilder( context, builder, devInfo, deviceId, eventTime, msgType, msgUrl, "" );
    }

    private static NotificationCompat.Builder buildRemoteViewBuilder(final Context context,
                                                                     final String title,
                                                                     final String msg,
                                                                     final String devInfo,
                                                                     final String deviceId,
                                                                     final long eventTime,
                                                                     final String msgType,
                                                                     final String msgUrl,
                                                                     Bitmap bitmap )
    {
        RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.media_notification_layout );
        remoteViews.setTextViewText( R.id.title_tv, title );
        remoteViews.setTextViewText( R.id.content_tv, msg );
        // The time shown is when the notification is built, not eventTime. For example, a
        // notification built at 14:05 shows "14:05" whatever the time of the event.
        long timeStamp = System.currentTimeMillis();
        remoteViews.setTextViewText( R.id.time_tv, DateFormatter.format(new Date(timeStamp), "HH:mm"));
        // notifyWithBitmap never passes null, but the placeholder image covers a null bitmap.
        if ( bitmap == null )
            remoteViews.setImageViewResource(R.id.content_iv, R.drawable.richtext_image_n);
        else
            remoteViews.setImageViewBitmap( R.id.content_iv, bitmap );

        // Each button gets its own reply type, which also gives it its own PendingIntent request
        // code, so each tap opens the app with the action that button names.
        remoteViews.setOnClickPendingIntent( R.id.sound_warning_btn, createPendingIntent(context, devInfo, deviceId, eventTime, msgType, msgUrl, "media_notification_sound_warning"));
        remoteViews.setOnClickPendingIntent( R.id.call_btn, createPendingIntent(context, devInfo, deviceId, eventTime, msgType, msgUrl, "media_notification_call"));
        remoteViews.setOnClickPendingIntent( R.id.alarm_btn, createPendingIntent(context, devInfo, deviceId, eventTime, msgType, msgUrl, "media_notification_alarm"));
        remoteViews.setOnClickPendingIntent( R.id.oneTouch_call_btn, createPendingIntent(context, devInfo, deviceId, eventTime, msgType, msgUrl, "media_notification_one_touch_call"));

        // This channel id may be replaced later by setChannelId in showNotificationWithBuilder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, "tosee.tocoding.com.en" )
                                    .setCustomContentView(remoteViews);

            // The expanded custom view is set only from API 16 on. The same layout serves both the
            // collapsed and the expanded view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setCustomBigContentView(remoteViews);
            }
            return builder;
    }

    private static NotificationCompat.Builder buildTextBuilder(final Context context, final String title, final String msg ) {
        String tempTitle  = title;
        // An empty or null title falls back to the text from SystemUtils.getAppChannel.
        if ( TextUtils.isEmpty(tempTitle) )
            tempTitle = SystemUtils.getAppChannel( context );

        NotificationCompat.Builder builder =  new NotificationCompat.Builder( context, "tosee.tocoding.com.en" )
                .setContentTitle(tempTitle)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(tempTitle).bigText(msg));
        return builder;
    }

    /**
     * Synchronized on the class, so concurrent posts set up channels, write preferences and call
     * notify one at a time.
     */
    private synchronized static void showNotificationWithBuilder(Context context,
                                                                 NotificationCompat.Builder builder,
                                                                 final String devInfo,
                                                                 final String deviceId,
                                                                 final long eventTime,
                                                                 final String msgType,
                                                                 final String msgUrl,
                                                                 final String imgUrl )
    {
        // Auto-cancel removes the notification once it is tapped. The content tap carries
        // "media_notification_content" for rich notifications and no reply type for text ones.
        builder.setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(createPendingIntent(context, devInfo, deviceId, eventTime, msgType, msgUrl, imgUrl.isEmpty() ? "" : "media_notification_content"));

        boolean usrDefaultSetting = true;
        Uri soundUri = null;
        // Only "doorbell_active", in any case, gets the bundled push sound and skips the user's
        // default sound, vibration and lights.
        if (!TextUtils.isEmpty(msgType) && msgType.equalsIgnoreCase("doorbell_active"))
        {
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push);
            builder.setSound(soundUri);
            usrDefaultSetting = false;

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                // Since android Oreo notification channel is needed.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if( soundUri != null )
                {
                    // The doorbell channel plays its sound with alarm usage and high importance.
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                          .setUsage(AudioAttributes.USAGE_ALARM).build();

                    String CHANNEL_ID = "tosee.tocoding.com.en.doorbell";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                                                       CHANNEL_ID,
                                                                       NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(soundUri, audioAttributes);
                    // On Android, creating a channel whose ID already exists keeps its first sound
                    // and importance, so the doorbell has a channel of its own.
                    notificationManager.createNotificationChannel(channel);
                    builder.setChannelId(CHANNEL_ID);
                }
            }
        }

        // Every other message type uses the default sound, vibration and lights.
        if( usrDefaultSetting )
        {// use user's default setting
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        // Stores the type of the latest message shown, under the same key that createIntent uses
        // as an intent extra.
        EncryptedPreference.open(context, "GeneralInfo").putString(".EyeplusUpnsRingCallType", msgType).commitChanges();

        // Stays -1 if the package lookup fails, which selects the older status-bar icon below.
        int targetSdkVersion = -1;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0 );

            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Both the app's target SDK and the device must be Lollipop or later for the small and
        // large icon pair.
        if ((android.os.Build.VERSION_CODES.LOLLIPOP <= targetSdkVersion) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)) {
            builder.setSmallIcon(R.drawable.notification_small_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
        } else {
            builder.setSmallIcon(R.drawable.logo_in_statusbar);
        }

        // Skipped for the doorbell, whose channel was already set above, so its sound channel is
        // not overridden.
        if( usrDefaultSetting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            // Since android Oreo notification channel is needed.
            String CHANNEL_ID = "tosee.tocoding.com.en";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                                                  context.getString(R.string.setting_event_notification),
                                                                  NotificationManager.IMPORTANCE_DEFAULT);
            // The events' channel, with the event notification name and default importance; the
            // doorbell has its own.
            notificationManager.createNotificationChannel(channel);

            builder.setChannelId(CHANNEL_ID);
        }

        // The fixed id 10017 makes each new "ap_connected" notification replace the previous one.
        if ( "ap_connected".equals(msgType) ) {
            notificationManager.notify( 10017, builder.build());
            return;
        }

        try {
            // The id ends up as eventTime cut to an int (its low 32 bits), so eventTime 5 gives id
            // 5 and messages with different event times stack. A deviceId that is null, shorter
            // than 7 characters, or whose last 7 characters aren't hexadecimal throws before
            // notify. The catch then posts with id 0.
            int length = deviceId.length();
            int localId = Integer.parseInt(deviceId.substring(length - 7, length), 16);
            localId = Long.valueOf(eventTime).intValue();
            notificationManager.notify(localId, builder.build());
        } catch (final Exception ex) {
            // In case the input is some characters not parsable as number.
            ex.printStackTrace();
            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * Falls back to appContext when no other method has cached the manager yet, so init must have
     * run.
     */
    public static void cancel(int notifyId)
    {
        if (notificationManager == null)
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notifyId);
    }

    public static Intent createIntent( final Context context, final String devInfo, final String deviceId, final long eventTime, final String msgType, final String msgUrl, final String replyType) {
        // "ap_connected" opens the web page screen. Every other type starts from the splash
        // screen.
        Intent intent = new Intent(context, "ap_connected".equals(msgType) ? DHWebActivity.class : SplashActivity.class);
        // NEW_TASK lets the push handlers start this intent from the application context.
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance instead of
        // creating another.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.setFlags(flags);
        intent.putExtra(".src", deviceId);
        intent.putExtra(".BASE_STATION_MAC", devInfo);
        intent.putExtra(".EventStartTime", eventTime);
        intent.putExtra(".startresult", 1);
        intent.putExtra(".EyeplusUpnsRingCallType", msgType);
        intent.putExtra("COMMON_MSG_URL", msgUrl);
        // The web page screen opens the message's page.
        intent.putExtra("..url", msgUrl);

        // A null or empty reply type adds no "common_notification_reply_type" extra.
        if ( !TextUtils.isEmpty(replyType) )
            intent.putExtra( "common_notification_reply_type", replyType );

        return intent;
    }

    private static PendingIntent createPendingIntent( final Context context, final String devInfo, final String deviceId, final long eventTime, final String msgType, final String msgUrl, final String replyType) {
        Intent notifyIntent = createIntent( context, devInfo, deviceId, eventTime, msgType, msgUrl, replyType);
        // The request code is eventTime's low 32 bits, plus replyType.hashCode() when a reply type
        // is set. For example, eventTime 1000 with "media_notification_call" gives 1000 plus that
        // string's hash. Extras don't tell PendingIntents apart, so these codes keep each button's
        // intent separate, and FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
        // replyType must not be null.
        return PendingIntent.getActivity( context, replyType.isEmpty() ? Long.valueOf(eventTime).intValue() : Long.valueOf(eventTime).intValue() + replyType.hashCode(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Every call posts under id 1, so each update replaces the previous progress notification.
     */
    public static void showDownloadProgress(Context context, int p, boolean success)
    {
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String contentTitle = context.getString(R.string.update_notification_downloading);
        String contentText;
        // A p of -1 marks the end of the download, and success then picks the "complete" or
        // "failed" text. Any other p is shown as a percentage, so 42 gives "42%".
        if (p != -1)
            contentText = p + "%";
        else if(success)
            contentText = context.getString(R.string.download_complete);
        else
            contentText = context.getString(R.string.download_failed);

        Intent notifyIntent = new Intent(context, SplashActivity.class);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        notifyIntent.setFlags(flags);
        notifyIntent.putExtra(".startresult", 1);
        String CHANNEL_ID = "tosee.tocoding.com.en.update";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Since android Oreo notification channel is needed; a low one, so progress makes no sound.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, contentTitle,
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_in_statusbar)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setProgress(100, p, false)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

        notificationManager.notify(1, builder.build());
    }

    /**
     * optString turns missing keys into "", so handlePushMessage gets empty strings rather than
     * nulls. Malformed JSON only prints a stack trace.
     */
    public static void handleJsonMessage(String jsonString)  {
        try {
            JSONObject obj = new JSONObject(jsonString);
            String deviceId = obj.optString("DeviceID");
            String msgDate = obj.optString("msgDateTime");
            String gwMac = obj.optString("gwMac");
            String msgType = obj.optString("msgType");

            String unifiedId = obj.optString("unifiedId");
            String msgUrl = obj.optString("msgUrl");
            String richImgUrl = obj.optString("richImageUrl");

            String devType = obj.optString("devType");
            String devInfo = obj.optString("devInfo");

            handlePushMessage( deviceId, msgDate, unifiedId, msgType, gwMac, msgUrl, richImgUrl, devType, devInfo );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike handleJsonMessage, this passes missing keys through as null. The isEmpty checks in
     * handlePushMessage accept either.
     */
    public static void handleBundleMessage(Bundle remoteMessage) {
        if( remoteMessage == null )
            return;

        String deviceId = remoteMessage.getString("DeviceID");
        String msgDate = remoteMessage.getString( "msgDateTime");
        String gwMac = remoteMessage.getString("gwMac");
        String msgType = remoteMessage.getString("msgType");
        String unifiedId = remoteMessage.getString("unifiedId");
        String msgUrl = remoteMessage.getString("msgUrl");
        String richImgUrl = remoteMessage.getString("richImageUrl");
        String devType = remoteMessage.getString("devType");
        String devInfo = remoteMessage.getString("devInfo");

        handlePushMessage( deviceId, msgDate, unifiedId, msgType, gwMac, msgUrl, richImgUrl, devType, devInfo );
    }

    /**
     * Opens the app directly for a push instead of posting a notification, after the same account,
     * duplicate and current-device checks that handleMessageJson makes.
     */
    public static void handlePushMessage(
            String deviceId,
            String msgDate,
            String unifiedId,
            String msgType,
            String gwMac,
            String msgUrl,
            String richImgUrl,
            String devType,
            String devInfo)
    {
        // Restores the saved login first, so the unified id and token read from CloudManager below
        // reflect the stored account.
        AccountManager.restoreAccount(appContext);
        String localUnifiedId = CloudManager.getInstance().getUnifiedId();
        String cloudToken = CloudManager.getInstance().getToken();
        // The token itself is never written to the log.
        AppLog.info("NotificationUtils", String.format("local: cloudToken=[%s], unifiedIdLocal=[%s], loginWith=[%s],", TextUtils.isEmpty(cloudToken) ? "" : "***", localUnifiedId, AccountManager.getUsername()));

        long timeStamp = -1;
        // msgDate must be all digits. A value such as "12ab" or an empty one leaves -1. A digit
        // string too long for a long makes Long.valueOf throw NumberFormatException, which is not
        // caught here.
        if( !TextUtils.isEmpty( msgDate ) && TextUtils.isDigitsOnly(msgDate) ) {
            timeStamp = Long.valueOf(msgDate);
        }

        AppLog.info("NotificationUtils", String.format("onReceive: deviceId=[%s], gwMac=[%s], date=[%s], unifiedId=[%s]", deviceId, gwMac, msgDate, unifiedId));
        // A push is dropped when there is no token or when its unifiedId differs from the
        // logged-in one, so a message for another account does nothing.
        if (TextUtils.isEmpty(cloudToken) || TextUtils.isEmpty(unifiedId) || TextUtils.isEmpty(localUnifiedId) || !unifiedId.equals(localUnifiedId))
            return;

        AppLog.info("NotificationUtils", "Push is ready to show or broadcast : ");
        String line = deviceId + "_" + msgDate;
        boolean isProcessed = MsgTimestampCache.getInstance().containsRecord(deviceId, msgDate);
        AppLog.debug("NotificationUtils", String.format("%s has been processed: %s", line, isProcessed));
        if (isProcessed)
            return;

        // Recorded before the checks that follow, so a message for the device being viewed still
        // counts as handled and is not replayed.
        MsgTimestampCache.getInstance().addRecord( deviceId, msgDate );

        // devInfo is used as a MAC address only when devType is "1". Otherwise null goes into the
        // intent.
        String macAddress = "1".equals( devType ) ? devInfo : null;
        // A push for the device currently open in the app starts nothing.
        if( AppConfig.currentSrcId != null && AppConfig.currentSrcId.equalsIgnoreCase(deviceId) )
            return;

        AppLog.info("NotificationUtils", "generate notification");
        // When the message names a gateway that is known as "xxxxS_"+gwMac, the intent targets the
        // gateway instead of deviceId.
        if (!TextUtils.isEmpty(gwMac) && DeviceManager.getInstance().findDeviceBySrcId(null, "xxxxS_"+gwMac) != null)
            appContext.startActivity(createIntent(appContext, macAddress, "xxxxS_"+gwMac, timeStamp, msgType, msgUrl, richImgUrl) );
        else {
            appContext.startActivity(createIntent(appContext, macAddress, deviceId, timeStamp, msgType, msgUrl, richImgUrl) );
        }
    }

    /**
     * Entry point for raw JSON text. A parse error prints a stack trace and drops the message.
     */
    public static void onRawMessage(String rawMsg)
    {
        try
        {
            AppLog.info("NotificationUtils", "msg:" + rawMsg);
            handleMessageJson( rawMsg );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private static void handleMessageJson( String jsonMessage ) throws JSONException {
        if (TextUtils.isEmpty(jsonMessage))
            return;

        JSONObject jsonObj = new JSONObject(jsonMessage);
        if (jsonObj == null)
            return;

        AccountManager.restoreAccount(appContext);
        // Counted for every message received, before any filtering and including duplicates.
        Analytics.getInstance().logEvent(appContext, "0_PUSH_RECEIVE_COUNT", "type", String.valueOf(2));

        String localUnifiedId = CloudManager.getInstance().getUnifiedId();
        String cloudToken = CloudManager.getInstance().getToken();
        // The token itself is never written to the log.
        AppLog.info("NotificationUtils", String.format("local: cloudToken=[%s], unifiedIdLocal=[%s], loginWith=[%s],", TextUtils.isEmpty(cloudToken) ? "" : "***", localUnifiedId, AccountManager.getUsername()));

        String msg = jsonObj.optString("content");
        String title = jsonObj.optString("msgTitle");
        String deviceId = jsonObj.optString("DeviceID");
        String deviceName = jsonObj.optString("deviceName");
        String msgDate = jsonObj.optString("msgDateTime");
        String unifiedId = jsonObj.optString("unifiedId");
        String msgType = jsonObj.optString("msgType");
        String gwMac = jsonObj.optString("gwMac");
        String msgUrl = jsonObj.optString("msgUrl");
        String richImgUrl = jsonObj.optString("richImageUrl");

        String devType = jsonObj.optString("devType");
        String devInfo = jsonObj.optString("devInfo");

        long timeStamp = -1;
        // Same timestamp rule as handlePushMessage: -1 unless msgDate is all digits.
        if( TextUtils.isEmpty( msgDate ) || !TextUtils.isDigitsOnly( msgDate ) ) {
            timeStamp = -1;
        } else {
            timeStamp = Long.valueOf(msgDate);
        }

        AppLog.info("NotificationUtils", String.format("onReceive: title=[%s], msg=[%s], deviceId=[%s], gwMac=[%s], date=[%s], unifiedId=[%s]", title, msg, deviceId, gwMac, msgDate, unifiedId));
        // Besides the account checks, a message with empty content is not shown, but it still
        // reaches the CLGP report below.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(cloudToken) && !TextUtils.isEmpty(unifiedId) && !TextUtils.isEmpty(localUnifiedId) && unifiedId.equals(localUnifiedId))
        {
            AppLog.info( "NotificationUtils", "Push is ready to show or broadcast : ");
            String line = deviceId + "_" + msgDate;
            boolean isProcessed = MsgTimestampCache.getInstance().containsRecord(deviceId, msgDate);
            AppLog.debug("NotificationUtils", String.format("%s has been processed: %s", line, isProcessed));
            if (isProcessed)
                return;

            // Marked before the viewed-device and call checks, so a suppressed message is not
            // shown again if it is delivered again.
            MsgTimestampCache.getInstance().addRecord( deviceId, msgDate );

            String macAddress = "1".equals( devType ) ? devInfo : null;
            // With auto login every message passes; otherwise a message of the camera being
            // watched is not shown.
            boolean condition = AppConfig.autoLogin
                || (!AppConfig.autoLogin
                && !deviceId.equalsIgnoreCase(AppConfig.currentSrcId));

            if (condition)
            {
                AppLog.info("NotificationUtils", "generate notification");
                // Gateway messages go straight to postNotification and skip the active-call check
                // below.
                if (!TextUtils.isEmpty(gwMac) && DeviceManager.getInstance().findDeviceBySrcId(null, "xxxxS_"+gwMac) != null)
                {
                    NotificationUtils.postNotification(appContext, title, msg, macAddress,"xxxxS_"+gwMac, timeStamp, msgType, msgUrl, richImgUrl );
                }
                else
                {
                    // No notification is posted while CallAlertManager reports an active call for
                    // this type. For "cam_call", the text becomes the localized prompt to answer a
                    // call from deviceName.
                    if( CallAlertManager.getInstance().isCallActive( msgType ) == false ) {
                        if( "cam_call".equals( msgType )) {
                            msg = String.format(IPCamApplication.getAppContext().getString(R.string.notification_please_answer_the_call_from_device), deviceName);
                        }

                        NotificationUtils.postNotification(appContext, title, msg, macAddress, deviceId, timeStamp, msgType, msgUrl, richImgUrl);
                    }
                }
            }
        }

        // update CLGP server
        CLGPPushMessage clgpMsg = CLGPManager.getInstance().getEventMsg( "70003", CLGPPushMessage.class );
        // Reported for every message that gets this far, shown or not. Duplicates already returned
        // above and are not reported.
        clgpMsg.setRequestID( CLGPManager.REQUEST_ID );
        clgpMsg.setType( 2 );
        clgpMsg.setMessageType( msgType );
        CLGPManager.getInstance().onEvent( appContext, "70003", clgpMsg );
        if( "cam_call".equals( msgType )) {
            // Passes every push field, plus callTimeout read straight from the JSON, to
            // CallAlertManager. msg is the localized prompt only if it was rewritten above.
            Map< String, String > kvParams = new HashMap<>();
            kvParams.put("msgTitle", title);
            kvParams.put("DeviceID", deviceId);
            kvParams.put("deviceName", deviceName);
            kvParams.put("msgDateTime", msgDate);
            kvParams.put("unifiedId", unifiedId);
            kvParams.put("msgType", msgType);
            kvParams.put("gwMac", gwMac);
            kvParams.put("msgUrl", msgUrl);
            kvParams.put("richImageUrl", richImgUrl);
            kvParams.put("devType", devType);
            kvParams.put("devInfo", devInfo);
            kvParams.put("callTimeout", jsonObj.optString("callTimeout"));

            CallAlertManager.getInstance().postMessage( msg, kvParams );
        }
    }
}
