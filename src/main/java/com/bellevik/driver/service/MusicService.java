/*
 * Plays one bundled audio track on a loop for clients that bind to this service. onCreate prepares
 * the player, onBind returns a binder whose getService gives the caller this instance, and the
 * caller then uses playMusic and stopMusic. The isPlay flag tracks whether playback is running, so
 * that stopMusic only pauses an active player.
 */
package com.bellevik.driver.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.bellevik.driver.R;

public class MusicService extends Service {
    private MediaPlayer mp;
    private boolean isPlay=false;
    public class MyBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;//返回MusicService对象
        }
    }
    public final IBinder binder = new MyBinder();
    @Override
    public void onCreate() {
        super.onCreate();
        // The player is created once per service instance, so every later play resumes the same
        // loaded track.
        mp = MediaPlayer.create(MusicService.this, R.raw.allows);
        mp.setLooping(true);//无限循环
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isPlay=false;
        // After release the player can no longer be used, so playMusic must not be called once the
        // service is destroyed.
        mp.release();
        stopSelf();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand( intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    //播放音乐的方法，供外界调用
    public void playMusic() {
        mp.start();
        isPlay=true;
    }
    //停止音乐，供外界调用
    public void stopMusic(){
        // Pausing rather than stopping keeps the player prepared, so a later playMusic resumes
        // from the paused position.
        if(mp!=null && isPlay){
            mp.pause();
            isPlay=false;
        }
    }
}
