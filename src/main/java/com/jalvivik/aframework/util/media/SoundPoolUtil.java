/*
 * Shared sound player that loads several clips into one sound pool and plays them by their
 * position in the loaded array: once, once at the device's media volume, or in an endless loop.
 * The private constructor builds the pool, so it exists before any load or play. It uses the
 * builder on API 21 and above and the legacy constructor below that. Only the latest stream id is
 * kept, so stop ends just the most recent playback.
 */
package com.jalvivik.aframework.util.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

/**
 * 音乐播放
 */
public class SoundPoolUtil {

   private static SoundPoolUtil instance=null;
    private SoundPoolUtil(){
        initSoundPool();
    }
    public static SoundPoolUtil getInstance(){
        if(instance==null){
            synchronized (SoundPoolUtil.class){
                if(instance==null){
                    instance=new SoundPoolUtil();
                }
            }
        }

        return instance;
    }


    SoundPool soundPool;

    HashMap<Integer,Integer> musicId=new HashMap<Integer,Integer>();
    int currentPalyId=-1;


    private void initSoundPool(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(12).build();

        } else {
            //参数：1、最多可容纳的音频流；2、音频流类型；3、音频流播放质量

            soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 1);

        }

    }

    /**
     * 设置音乐
     * @param context
     * @param resourceIds
     */
    public void setMusics(Context context,int[] resourceIds){

        for (int i=0;i<resourceIds.length;i++){
            // Keys are array positions, so a later call overwrites the same indexes. Playing an
            // index that was never loaded gets null from the map, and unboxing it throws
            // NullPointerException.
            musicId.put(i,soundPool.load(context,resourceIds[i],1));
        }

    }

    /**
     *播放音频
     * @param index
     */
    public void play(int index ){
            //参数：1、Map中取值 2、左声道音量 3、右声道音量；4、优先级（数字越大优先级越高）5、循环次数0不循环，-1循环;6、速度(0.5~2.0之间)
            //播放时返回播放id
            currentPalyId = soundPool.play(musicId.get(index), 1, 1, 1, 0, 1);
    }


    /**
     * 音量按钮控制音频音量大小（0~1）
     * @param context
     * @param index
     */
    public void play(Context context,int index){

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的音乐音量(个数)
        float maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the media volume; for example, level 7 of 15 gives about 0.47 on both
        // channels.
        float volumeRatio=currentVolume/maxVolume;

        currentPalyId = soundPool.play(musicId.get(index), volumeRatio, volumeRatio, 1, 0, 1);
    }


    /**
     * 循环播放
     * @param index
     */
    public void playLoop(int index){
        // Loop count -1 repeats until stop is called with this stream id.
        currentPalyId = soundPool.play(musicId.get(index), 1, 1, 1, -1, 1);
    }


    /**
     * 停止播放
     */
    public void stop(){
        if(currentPalyId>0){
            soundPool.stop(currentPalyId);
        }
    }


}
