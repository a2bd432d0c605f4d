/*
 * Keeps the app running in the background by making itself a foreground service with a
 * notification. The notification is posted both when the service is bound and when it is started,
 * so either path promotes it. Its tap action opens MainActivity. Destroying the service removes
 * the notification and ends the whole process.
 */
package com.bellevik.driver.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.bellevik.driver.MainActivity;
import com.bellevik.driver.R;

public class WardService extends Service {

    private MyBinder myBinder = new MyBinder();
    private static final String TAG = WardService.class.getSimpleName();

    public WardService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "-----------------onCreate------------------");
    }




    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "-----------------onBind------------------");
        // Binding alone does not make a service foreground, so the notification is posted here as
        // well as in onStartCommand.
        setNotification();
        return myBinder;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "-----------------onStartCommand------------------");
        setNotification();
        // START_STICKY asks the system to recreate the service after it kills the process, which
        // reposts the notification through this method.
        return START_STICKY;
    }

    public class MyBinder extends Binder {
        public WardService getService() {
            return WardService.this;//返回WardService对象
        }
    }



    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNotification() {
        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle(getResources().getString(R.string.app_name)+"司机端")
                .setContentText("欢迎使用"+getResources().getString(R.string.app_name)+"司机端，请保持程序后台运行")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(backMain())
                .build();

        // Repeated calls with the same id replace the one notification rather than adding another,
        // so calling this from both entry points leaves a single notification.
        startForeground(110, notification);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "-----------------onDestroy------------------");
        stopForeground(true);
        // System.exit terminates the application's process, so nothing after this line runs.
        System.exit(0);
        super.onDestroy();
    }

    /**
     * 返回主显示页面
     */
    public PendingIntent  backMain(){
        Intent start = new Intent(this, MainActivity.class);
        // Request code 0 with no flags gives the notification a PendingIntent that opens
        // MainActivity when tapped.
        return PendingIntent.getActivity(this, 0, start, 0);
    }
    public PendingIntent getDefalutIntent(int flags){
        // Wraps an empty Intent with request code 1 and the caller's flags.
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

}
