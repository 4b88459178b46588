/*
 * Keeps the app in a foreground service and, when its task is swiped away, brings down the app's
 * processes. On Android O and later, onCreate creates a silent notification channel and calls
 * startForeground, which a caller using startForegroundService requires; onStartCommand asks the
 * system not to restart the service after it is killed. onTaskRemoved stops the service and then,
 * 200 ms later on a Handler, kills each running process named after the package or after its
 * ":openvpn" process, with this process killed last.
 */
package com.lordatra.reachall;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

public class MyService extends Service {

    private static String TAG = "MyService";

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "service_channel";
            // IMPORTANCE_NONE keeps the required foreground notification silent. The channel ID
            // doubles as its visible name.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.app_launcher_icon);
            Notification notification = builder.build();
            // The notification ID must be nonzero for startForeground; 1000 is this service's
            // fixed ID.
            startForeground(1000, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After being killed, the service is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            stopForeground(true);
            stopSelf();
            // The Handler is bound to the looper of the calling thread, and the 200 ms delay lets
            // stopForeground and stopSelf be handled before any process is killed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        if (am != null) {
                            List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
                            boolean killSelf = false;
                            for (int i = 0; i < procInfoList.size(); i++) {
                                ActivityManager.RunningAppProcessInfo procInfo = procInfoList.get(i);
                                // Matching is case-insensitive on the full name, so for package
                                // "a.b" only "a.b" and "a.b:openvpn" match.
                                if (procInfo.processName.equalsIgnoreCase(getPackageName() + ":openvpn") ||
                                        procInfo.processName.equalsIgnoreCase(getPackageName())) {
                                    // This process goes last, or the loop would end with it.
                                    if (procInfo.pid == android.os.Process.myPid()) {
                                        killSelf = true;
                                    } else {
                                        android.os.Process.killProcess(procInfo.pid);
                                    }
                                }
                            }
                            // Killing this process ends the runnable, so it only happens after the
                            // loop has dealt with every other match.
                            if (killSelf) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
