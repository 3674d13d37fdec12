/*
 * Builds and posts the app's status-bar notices through one shared instance: a list of apps with
 * updates, a notice that the market itself has an update, and download progress. Each builder
 * picks a RemoteViews layout by API level and manufacturer, fills texts and the progress bar, and
 * attaches a PendingIntent that opens MainActivity with an action naming the target screen. The
 * download views and static builder are shared state, so showDownloadNotification or
 * foreGroundDownloadNotification must run before updateDownloadNotification. For app updates, an
 * inner AsyncTask fetches icons off the main thread and then posts the expanded view.
 */
package com.hrm.android.market.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.settings.SettingsManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NotificationBuilder {

    /**
     * Fixed id for the download notice, so each post with it replaces the last one;
     * isNotificationVisible() also uses it as a PendingIntent request code.
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = 100;
    /**
     * Both update notices share this id, so the market-update notice and the app-updates notice
     * replace each other.
     */
    public static final int UPDATE_NOTIFICATION_ID = 110;
    private static NotificationBuilder instance;
    /**
     * Static, so it outlives the instance; each show or foreground call replaces it, and
     * updateDownloadNotification and setDownloadNotificationOnGoingState rebuild the notice from
     * it.
     */
    private static NotificationCompat.Builder downloadBuilder;
    /**
     * Written by showDownloadNotification and setDownloadNotificationOnGoingState; nothing in this
     * class reads it.
     */
    private static boolean ongoing = false;
    /**
     * Views of the current download notice; updateDownloadNotification edits this object in place,
     * so an earlier show or foreground call must have set it.
     */
    private RemoteViews downloadViews;
    private Context context;
    /**
     * Fetched from the system service by whichever method first needs it, so
     * getNotificationManager() returns null until then.
     */
    private NotificationManager notificationManager;
    private RemoteViews updateViews;

    private NotificationBuilder(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static NotificationBuilder getInstance(Context context) {
        if (instance == null)
            instance = new NotificationBuilder(context);

        return instance;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Shows the user the "UpdateAvailable" notification.
     */

    public void showUpdateNotification(List<App> updateArrayList) {
        // Any exception in building or posting is caught and printed below, so a failure shows no
        // notice and the caller is not told.
        try {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling first removes any earlier update notice, even when the setting below
            // disables new ones or the list is empty.
            notificationManager.cancel(UPDATE_NOTIFICATION_ID);

            boolean isUpdateNotificationEnable = SettingsManager.isUpdateNotificationEnable(context);

            // With update notices turned off in settings, the method ends here after the cancel,
            // leaving none shown.
            if (!isUpdateNotificationEnable) {
                return;
            }

            // Each app becomes packageId-version plus a semicolon: apps a.b version 3 and c.d
            // version 5 give a.b-3;c.d-5;.
            String updatesSummary = buildUpdateSummary(updateArrayList);

            SharePrefUtility.getConfig(Utility.AVAILABLE_UPDATES_LIST, "");

            // An empty list ends here, after the cancel, with no notice posted and no summary
            // saved.
            if (updateArrayList.size() != 0) {

                String manufacture = Utility.getDeviceManufacturer();

                // The newer layout is used on Lollipop and later, or on older devices whose
                // lowercased manufacturer string contains a fixed name; the same test recurs
                // throughout this class.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || (!TextUtils.isEmpty(manufacture) && manufacture.toLowerCase().contains("huawei"))) {

                    updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_update_notification_lollipop);
                } else {
                    updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_update_notification);
                }

                NotificationCompat.Builder nContentView = new NotificationCompat.Builder(context.getApplicationContext())
                        .setSmallIcon(R.drawable.update_available)
                        .setContent(updateViews);

                nContentView.setContent(updateViews);

                Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction("UPDATE_APPS_FRAGMENT");
                // Tapping opens MainActivity with action UPDATE_APPS_FRAGMENT; CLEAR_TOP with
                // SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);

                updateViews.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);

               // The app count fills the placeholder in apps_to_update; a list of 3 apps puts 3
               // there.
               String updateText = String.format(context.getString(R.string.apps_to_update), updateArrayList.size());
               updateViews.setTextViewText(R.id.textView_updateNotification, updateText);


                // This test is the exact negation of the layout test above, so the icon matches
                // the layout chosen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && (TextUtils.isEmpty(manufacture) || !manufacture.toLowerCase().contains("huawei"))) {
                    updateViews.setImageViewResource(R.id.image, R.drawable.update_available);
                } else {
                    updateViews.setImageViewResource(R.id.image, R.drawable.update_available_l);
                }


                Notification notification = nContentView
                        .setAutoCancel(true)
                        .build();

                // From Jelly Bean on, posting waits: an expanded view is built and UpdateImageTask
                // posts the notice only when its icon fetch ends, whether or not icons loaded.
                // Older versions post the collapsed view at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


                    // Same layout test picks the expanded layout; both branches put logo_icon in
                    // the image slot, which the fetched icons do not replace since they go to the
                    // ivUpdateApp slots.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || (!TextUtils.isEmpty(manufacture) && manufacture.toLowerCase().contains("huawei"))) {
                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_update_notification_expanded_lolipop);
                        contentView.setTextViewText(R.id.textView_updateNotification, updateText);
                        contentView.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);
                        contentView.setImageViewResource(R.id.image, R.drawable.logo_icon);
                        // The task runs asynchronously, so this method goes on to save the summary
                        // below before the notice appears.
                        new UpdateImageTask(contentView, notification, updateArrayList).execute();
                    } else {
                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_update_notification_expanded);
                        contentView.setTextViewText(R.id.textView_updateNotification, updateText);
                        contentView.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);
                        contentView.setImageViewResource(R.id.image, R.drawable.logo_icon);
                        new UpdateImageTask(contentView, notification, updateArrayList).execute();
                    }

                } else {
                    notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
                }
                // The summary and the CLICKED marker are saved once a non-empty list gets here,
                // without waiting for the icon task.
                SharePrefUtility.SaveConfig(Utility.AVAILABLE_UPDATES_LIST, updatesSummary);
                SharePrefUtility.SaveConfig(UPDATE_NOTIFICATION_ID + "", "CLICKED");

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Slots are listed in fill order, alternating the ...1x and ...2x ids: the first app goes to
     * ivUpdateApp11, the second to ivUpdateApp21, the third to ivUpdateApp12. Eight ids cap the
     * icons at eight.
     */
    private ArrayList<Integer> getUpdateIconIds() {
        ArrayList<Integer> updateIconIds = new ArrayList<Integer>();
        updateIconIds.add(R.id.ivUpdateApp11);
        updateIconIds.add(R.id.ivUpdateApp21);
        updateIconIds.add(R.id.ivUpdateApp12);
        updateIconIds.add(R.id.ivUpdateApp22);
        updateIconIds.add(R.id.ivUpdateApp13);
        updateIconIds.add(R.id.ivUpdateApp23);
        updateIconIds.add(R.id.ivUpdateApp14);
        updateIconIds.add(R.id.ivUpdateApp24);
        return updateIconIds;
    }

    /**
     * An empty list gives an empty string; otherwise every entry, the last included, ends with a
     * semicolon.
     */
    private String buildUpdateSummary(List<App> updateArrayList) {
        String summary = "";
        for (App app : updateArrayList)
            summary += app.getPackageId() + "-" + app.getVersion() + ";";

        return summary;
    }

    /**
     * Posts a fixed-text notice that the market itself has an update; unlike
     * showUpdateNotification it checks no setting and has no expanded view or icons.
     */
    public void showAvvalMarketUpdateNotification() {
        Log.d("Avalmarket NotificationBuilder", "show");
        Log.i("GET_UPDATE_APPS_LIST onReceive : EVENT_MARKET_UPDATE_AVAILABLE", "Avalmarket NotificationBuilder");

        String manufacture = Utility.getDeviceManufacturer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || (!TextUtils.isEmpty(manufacture) && manufacture.toLowerCase().contains("huawei"))) {
            updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_update_notification_lollipop);
        } else {
            updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_update_notification);
        }

        NotificationCompat.Builder nContentView = new NotificationCompat.Builder(context.getApplicationContext())
                .setSmallIcon(R.drawable.update_available)
                .setContent(updateViews);

        nContentView.setContent(updateViews);

        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("AVAL_MARKET_UPDATE_APPS_FRAGMENT");

        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
        updateViews.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);

        // No format arguments are passed, so the string is used as stored apart from format
        // escapes such as %%.
        String updateText = String.format(context.getString(R.string.avalm_market_to_update));
        updateViews.setTextViewText(R.id.textView_updateNotification, updateText);

        // On Honeycomb and below the tap target is also set as the content intent; on every
        // version the click handler on the layout root is set above.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB && pendingIntent != null) {
            nContentView.setContentIntent(pendingIntent);
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel before notify drops any notice with the same id, including an app-updates notice.
        notificationManager.cancel(UPDATE_NOTIFICATION_ID);

        notificationManager.notify(UPDATE_NOTIFICATION_ID, nContentView
                .setAutoCancel(true)
                .build());

    }

    /**
     * show the first download foreground service notification
     */
    public Notification foreGroundDownloadNotification(Context context, String packageName, int progress, long speed, int downloadsCount, int totalDownloadsCount) {
        // Returns the notice for the caller to post, for example as a foreground service notice;
        // it posts nothing itself and uses the context argument rather than the stored one.
        Notification notification;

        String manufacture = Utility.getDeviceManufacturer();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || (!TextUtils.isEmpty(manufacture) && manufacture.toLowerCase().contains("huawei"))) {
            downloadViews = new RemoteViews(context.getPackageName(), R.layout.layout_download_notification);
        } else {
            downloadViews = new RemoteViews(context.getPackageName(), R.layout.download_notification_before_lollipop);
        }

        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.setAction("DOWNLOADING_APPS_FRAGMENT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of making a new
        // one, so all download notices share one tap target.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // This also replaces the shared static builder and views, so later
        // updateDownloadNotification calls edit this layout even though the returned notice comes
        // from a separate builder below.
        downloadBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                .setSmallIcon(getDownloadIconRes());

        downloadBuilder.setContent(downloadViews);

        // -1 means progress is not yet known: the text shows 0 % and the bar is indeterminate. Any
        // other value is a percent out of 100.
        if (progress == -1) {
            downloadViews.setTextViewText(R.id.textView_downloadNotificationProgress, "0 %");
            downloadViews.setTextViewText(R.id.textView_downloadNotificationCurrentFile, packageName);
            downloadViews.setTextViewText(R.id.textView_notificationDownloadNumDownloads, String.format(context.getString(R.string.notification_download_concurrent_download), Utility.convertNumbersToPersian("" + downloadsCount), Utility.convertNumbersToPersian("" + totalDownloadsCount)));
            downloadViews.setProgressBar(R.id.progressBar_notificationDownload, 100, progress, true);

        } else {
            downloadViews.setTextViewText(R.id.textView_downloadNotificationProgress, Utility.convertNumbersToPersian("" + progress) + " %");
            // speed is shown in megabytes with two decimals: 5242880 / 1048576 = 5.0, shown as
            // 5.00 MB.
            String sentSize = String.format("%4.2f MB", (float) speed / (1024 * 1024));
            downloadViews.setTextViewText(R.id.textView_downloadNotificationCurrentFile, packageName);
            downloadViews.setTextViewText(R.id.textView_downloadNotificationSize, sentSize);
            downloadViews.setTextViewText(R.id.textView_notificationDownloadNumDownloads, String.format(context.getString(R.string.notification_download_concurrent_download), Utility.convertNumbersToPersian("" + downloadsCount), Utility.convertNumbersToPersian("" + totalDownloadsCount)));
            downloadViews.setProgressBar(R.id.progressBar_notificationDownload, 100, progress, false);
        }
        downloadViews.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);


        // A separate builder made ongoing, so the user cannot swipe this notice away; the static
        // builder above stays non-ongoing until setDownloadNotificationOnGoingState changes it.
        notification = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(context.getString(R.string.avval_market))
                .setTicker(context.getString(R.string.avval_market))
                .setSmallIcon(R.drawable.download_animation)
                .setContent(downloadViews)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        return notification;
    }

    /**
     * Picks the download small icon by API level alone, with no manufacturer check.
     */
    private int getDownloadIconRes() {
        boolean useIconL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useIconL ? R.drawable.download_animation_lollipop : R.drawable.download_animation;
    }

    /**
     * Rebuilds the download notice from scratch and posts it; call it before
     * updateDownloadNotification, which reuses the views and builder set here.
     */
    public void showDownloadNotification(String packageName, int progress, long speed, int downloadsCount, int totalDownloadsCount) {
        Log.d("WorkerTest> showDownloadNotification", "called, progress= " + progress);
        Notification notification;

        String manufacture = Utility.getDeviceManufacturer();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || (!TextUtils.isEmpty(manufacture) && manufacture.toLowerCase().contains("huawei"))) {
            downloadViews = new RemoteViews(context.getPackageName(), R.layout.layout_download_notification);
        } else {
            downloadViews = new RemoteViews(context.getPackageName(), R.layout.download_notification_before_lollipop);
        }


        downloadBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                .setSmallIcon(getDownloadIconRes());
        downloadBuilder.setContent(downloadViews);

        // Only the flag is set; the builder itself is not made ongoing here, so the posted notice
        // can be swiped away unless setDownloadNotificationOnGoingState(true) follows.
        ongoing = true;


        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("DOWNLOADING_APPS_FRAGMENT");
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            downloadBuilder.setContentIntent(pendingIntent);
        }

        downloadViews.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (progress == -1) {
            // While preparing, the progress text shows the prepare string instead of 0 %, unlike
            // the other two builders.
            downloadViews.setTextViewText(R.id.textView_downloadNotificationProgress, context.getString(R.string.prepare));
            downloadViews.setTextViewText(R.id.textView_downloadNotificationCurrentFile, packageName);
            downloadViews.setTextViewText(R.id.textView_notificationDownloadNumDownloads, String.format(context.getString(R.string.notification_download_concurrent_download), Utility.convertNumbersToPersian("" + downloadsCount), Utility.convertNumbersToPersian("" + totalDownloadsCount)));
            downloadViews.setProgressBar(R.id.progressBar_notificationDownload, 100, progress, true);

            downloadViews.setImageViewResource(R.id.image, R.drawable.download_animation);
        } else {
            downloadViews.setTextViewText(R.id.textView_downloadNotificationProgress, Utility.convertNumbersToPersian("" + progress) + " %");
            String sentSize = String.format("%4.2f MB", (float) speed / (1024 * 1024));
            downloadViews.setTextViewText(R.id.textView_downloadNotificationCurrentFile, packageName);
            downloadViews.setTextViewText(R.id.textView_downloadNotificationSize, sentSize);
            downloadViews.setTextViewText(R.id.textView_notificationDownloadNumDownloads, String.format(context.getString(R.string.notification_download_concurrent_download), Utility.convertNumbersToPersian("" + downloadsCount), Utility.convertNumbersToPersian("" + totalDownloadsCount)));
            downloadViews.setProgressBar(R.id.progressBar_notificationDownload, 100, progress, false);

        }


        if (downloadBuilder == null) {
            downloadBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setSmallIcon(R.drawable.download_animation);
        }

        notification = downloadBuilder.build();


        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);

        // Stores a CLICKED marker under the key 100 each time the notice is posted.
        SharePrefUtility.SaveConfig(DOWNLOAD_NOTIFICATION_ID + "", "CLICKED");
    }

    /**
     * This does nothing until a download notification has been built, because downloadBuilder is
     * null until then. It fetches notificationManager if no earlier call has set it.
     */
    public void setDownloadNotificationOnGoingState(Boolean state) {

        if (downloadBuilder != null) {
            downloadBuilder.setOngoing(state);

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, downloadBuilder.build());

            ongoing = state;
        }
    }

    /**
     * Edits the views left by the last show or foreground call and reposts them under the download
     * id; downloadViews must be non-null and downloadSpeed must not be null.
     */
    public void updateDownloadNotification(String packageName, int progress, long speed, int downloadsCount, int totalDownloadsCount, String downloadSpeed) {
        Log.d("WorkerTest> updateDownloadNotification", "called, progress= " + progress);

        // An empty speed string or -1kb/s leaves the earlier size or speed text in place.
        if (downloadSpeed.length() > 0 && !downloadSpeed.equals("-1kb/s")) {
            downloadViews.setTextViewText(R.id.textView_downloadNotificationSize, downloadSpeed);
        }

        downloadViews.setTextViewText(R.id.textView_notificationDownloadNumDownloads, String.format(context.getString(R.string.notification_download_concurrent_download), Utility.convertNumbersToPersian("" + downloadsCount), Utility.convertNumbersToPersian("" + totalDownloadsCount)));

        downloadViews.setTextViewText(R.id.textView_downloadNotificationCurrentFile, packageName);
        // As in the builders, -1 gives 0 % and an indeterminate bar; other values are a percent of
        // 100.
        if (progress == -1) {
            downloadViews.setTextViewText(R.id.textView_downloadNotificationProgress, "0 %");
            downloadViews.setProgressBar(R.id.progressBar_notificationDownload, 100, progress, true);
        } else {
            downloadViews.setTextViewText(R.id.textView_downloadNotificationProgress, progress + " %");
            downloadViews.setProgressBar(R.id.progressBar_notificationDownload, 100, progress, false);
        }


        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // A builder is made here only if no earlier call set one; it is bound to the current
        // views.
        if (downloadBuilder == null) {
            downloadBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setSmallIcon(R.drawable.download_animation).setContent(downloadViews);
            downloadBuilder.setContent(downloadViews);

        }

        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("DOWNLOADING_APPS_FRAGMENT");
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB && pendingIntent != null) {
            downloadBuilder.setContentIntent(pendingIntent);
        }

        downloadViews.setOnClickPendingIntent(R.id.layout_notification, pendingIntent);

        // Rebuilding the shared builder picks up the edits because it holds the same RemoteViews
        // object that was edited above.
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, downloadBuilder.build());
    }

    /**
     * Cancels any notice by id, fetching the manager first if no earlier call has.
     */
    public void cancelNotification(int notificationId) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Log.d("DownloadTest > NotificationBuilder", "cancelNotification called");

        notificationManager.cancel(notificationId);
    }

    /**
     * True once a download builder has been made in this process, after the first show or
     * foreground call; nothing here resets it.
     */
    public boolean isNotificationVisible(int id) {
        return downloadBuilder != null && downloadBuilder.getNotification()!= null;
    }

    /**
     * FLAG_NO_CREATE makes getActivity return null instead of creating one, so this is true only
     * if a PendingIntent for MainActivity with request code 100 and no action already exists.
     */
    public boolean isNotificationVisible() {
        Intent intent = new Intent(context, MainActivity.class);
        boolean isVisible = PendingIntent.getActivity(context, DOWNLOAD_NOTIFICATION_ID, intent, PendingIntent.FLAG_NO_CREATE) != null;
        Log.d("DownloadTest > NotificationBuilder isNotificationVisible()", "isVisible = " + isVisible);
        return isVisible; // true if isVisible, else false
    }

    /**
     * Fetches up to eight app icons in the background, then places them in the expanded view and
     * posts the update notice; like any AsyncTask, each instance runs once.
     */
    class UpdateImageTask extends AsyncTask<Void, Void, List<Bitmap>> {
        RemoteViews views;
        Notification notification;
        ArrayList<Integer> iconIds;
        List<App> apps;

        public UpdateImageTask(RemoteViews views, Notification notification, List<App> apps) {
            this.views = views;
            this.notification = notification;
            this.apps = apps;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Filled on the main thread before the background work, so applyBitmaps has the slot
            // list.
            iconIds = getUpdateIconIds();
        }

        @Override
        protected List<Bitmap> doInBackground(Void... params) {
            List<Bitmap> bitmaps = new ArrayList<>();
            // Stops at eight apps or at the end of the list, whichever comes first.
            for (int i = 0; i < 8 && i < apps.size(); i++) {

                try {
                    String iconPath = DownloadUtils.getDownloadSmallIconPath(apps.get(i).getPackageId());
                    // Each icon is downloaded from the path DownloadUtils gives for the package; a
                    // failure is printed and skipped, so later icons move up a slot and fewer than
                    // eight may come back.
                    Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(iconPath).getContent());
                    bitmaps.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            // Runs on the main thread once the fetch ends.
            applyBitmaps(result);
        }

        protected void applyBitmaps(List<Bitmap> bitmaps) {
            // Only slots with a bitmap are filled and made visible; the rest keep the layout's own
            // visibility.
            for (int i = 0; i < bitmaps.size() && i < iconIds.size(); i++) {
                views.setImageViewBitmap(iconIds.get(i), bitmaps.get(i));
                views.setViewVisibility(iconIds.get(i), View.VISIBLE);
            }
            // bigContentView is the expanded view on Jelly Bean and later; this is where the
            // update notice built in showUpdateNotification is first posted.
            notification.bigContentView = views;
            notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
        }
    }
}
