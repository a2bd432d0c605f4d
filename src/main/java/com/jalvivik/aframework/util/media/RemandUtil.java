/*
 * Shared alert helper that buzzes the device in a repeating pattern and loops one sound on the
 * voice-call stream. The vibrator and sound pool are created on first use and kept in fields, so
 * the stop methods act on what the start methods set up. setMusic must run before playAudio, which
 * plays only the sound stored under key 0.
 */
package com.jalvivik.aframework.util.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;

/**
 * 提醒 -->手机震动  声音
 */
public class RemandUtil {

   private static RemandUtil instance=null;
    private RemandUtil(){

    }
    public static RemandUtil getInstance(){
        if(instance==null){
            synchronized (RemandUtil.class){
                if(instance==null){
                    instance=new RemandUtil();
                }
            }
        }

        return instance;
    }


    Vibrator vibrator =null;
    public void shakeStart(Context context){
        if(vibrator==null){
            vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        long[] pattern={200,1000,200,1000};
        // The pattern alternates pause and buzz, starting with a 200 ms pause; repeat index 2
        // keeps cycling the last 200 ms pause and 1000 ms buzz until shakeStop cancels it.
        vibrator.vibrate(pattern,2);
    }
    public void shakeStop(){
        if(vibrator!=null){
            vibrator.cancel();
        }
    }

    SoundPool soundPool=null;
    HashMap<Integer,Integer> musicId;
    int currentPalyId=-1;
    public void playAudio(Context context ){
        if(soundPool==null){
            soundPool=new SoundPool(12,AudioManager.STREAM_VOICE_CALL,0);
        }

        if(musicId!=null&&!musicId.isEmpty()){
            currentPalyId = soundPool.play(musicId.get(0), 1, 1, 1, -1, 1);
        }
    }
    public void stopAudio(){
        // The id is -1 when nothing has played, and play returns 0 on failure, so only positive
        // stream ids are stopped.
        if(currentPalyId>0&&soundPool!=null)
            soundPool.stop(currentPalyId);
    }


    public void setMusic(Context context,int resource){

        if(soundPool==null){
            soundPool=new SoundPool(12,AudioManager.STREAM_VOICE_CALL,0);
        }

        // Only the first call loads a resource; later calls leave the map unchanged.
        if(musicId==null) {
            musicId=new HashMap<>();
            musicId.put(0,soundPool.load(context,resource,1));
        }
    }


}
