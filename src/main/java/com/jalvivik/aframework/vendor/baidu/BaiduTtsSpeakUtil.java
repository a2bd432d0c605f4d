package com.jalvivik.aframework.vendor.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.jalvivik.aframework.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Speaks the app's voice prompts. Baidu's speech SDK is not served by any package registry, so
 * this speaks through Android's own {@link TextToSpeech}: every prompt is spoken by the device's
 * TTS engine, and the Baidu app id, key and secret are not needed by it. Prompts queue one after
 * another. The engine is bound by initBaduTTS or, if that was never called, by the first prompt;
 * text given before the engine is ready is kept and spoken once it is.
 */
public class BaiduTtsSpeakUtil implements TextToSpeech.OnInitListener {
    private static final String TAG = BaiduTtsSpeakUtil.class.getSimpleName();

    private static final String SPEAK_UTTERANCE = "speak";
    /**
     * Utterance ids: onDone schedules another round only for LOOP_UTTERANCE, so prompts spoken
     * with SPEAK_UTTERANCE never repeat.
     */
    private static final String LOOP_UTTERANCE = "loop";

    //循环播报的间隔(毫秒)
    private static final long LOOP_INTERVAL = 1000;

    private static BaiduTtsSpeakUtil ourInstance = null;

    private TextToSpeech mTts = null;

    //引擎就绪前的播报内容
    private final List<String> mPending = new ArrayList<>();

    //循环播报的内容，null 表示未在循环
    private volatile String mLoopText = null;

    /**
     * Bound to the main looper, so loop rounds run on the main thread whichever engine thread
     * calls onDone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Takes the same lock as speak and stop, and checks mLoopText again, because stop may run
     * between the post and this run.
     */
    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (BaiduTtsSpeakUtil.this) {
                if (mLoopText != null && mTts != null) {
                    say(mLoopText, LOOP_UTTERANCE);
                }
            }
        }
    };

    public static synchronized BaiduTtsSpeakUtil getInstance() {
        if (ourInstance == null) {
            ourInstance = new BaiduTtsSpeakUtil();
        }
        return ourInstance;
    }

    private BaiduTtsSpeakUtil() {
    }

    /**
     * Binds the device's TTS engine, once; later calls keep the engine already bound. appId,
     * apiKey and secretKey are Baidu's cloud credentials, which the device engine does not use.
     */
    public synchronized void initBaduTTS(Context context, String appId, String apiKey, String secretKey) {
        if (mTts != null) {
            return;
        }
        // The application context keeps the engine from holding an activity. onInit comes later;
        // until it succeeds, say returns false and speak queues the text.
        mTts = new TextToSpeech(context.getApplicationContext(), this);
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                // Called on the engine's thread; the next round starts on the main thread after
                // a pause, unless stop() came first.
                if (LOOP_UTTERANCE.equals(utteranceId) && mLoopText != null) {
                    mHandler.postDelayed(mLoopRunnable, LOOP_INTERVAL);
                }
            }

            @Override
            public void onError(String utteranceId) {
                Log.w(TAG, "播报出错 " + utteranceId);
            }
        });
    }

    @Override
    public synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            // No usable engine: drop it, so the next prompt binds again.
            Log.e(TAG, "语音引擎初始化失败，错误码" + status);
            mPending.clear();
            if (mTts != null) {
                mTts.shutdown();
            }
            mTts = null;
            return;
        }
        mTts.setLanguage(Locale.CHINA);
        // Copied before clearing so the loop does not iterate the list it empties. Queued prompts
        // are spoken in the order given, before any loop round.
        List<String> texts = new ArrayList<>(mPending);
        mPending.clear();
        for (String text : texts) {
            say(text, SPEAK_UTTERANCE);
        }
        // A loop started before the engine was ready begins here, queued after the pending
        // prompts.
        if (mLoopText != null) {
            say(mLoopText, LOOP_UTTERANCE);
        }
    }

    /**
     * 播报一段文字，排在正在播报的内容之后
     */
    public synchronized void speak(String text) {
        bindEngine();
        // Kept only when the engine refuses the text; onInit speaks what is kept once
        // initialization succeeds.
        if (!say(text, SPEAK_UTTERANCE)) {
            mPending.add(text);
        }
    }

    /**
     * 循环播报一段文字，直到调用 stop()
     */
    public synchronized void loopSpeak(String text) {
        bindEngine();
        // Drops a round already posted for the old text, so only the new text keeps looping.
        mHandler.removeCallbacks(mLoopRunnable);
        mLoopText = text;
        // If the engine is not ready yet, onInit starts the loop.
        say(text, LOOP_UTTERANCE);
    }

    /**
     * 停止播报：结束循环播报，并丢弃正在播报和尚未播报的内容
     */
    public synchronized void stop() {
        // Cleared first, so an onDone arriving during stop finds no loop text and posts no further
        // round.
        mLoopText = null;
        mHandler.removeCallbacks(mLoopRunnable);
        mPending.clear();
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * Runs under the instance lock; initBaduTTS synchronizes on the same object, and Java locks
     * are reentrant, so this does not deadlock.
     */
    private void bindEngine() {
        if (mTts == null) {
            initBaduTTS(BaseApplication.getAppContext(), null, null, null);
        }
    }

    /**
     * The caller holds the lock and has a non-null mTts. QUEUE_ADD places the text after anything
     * already speaking; the utterance id tells onDone which kind it was.
     */
    private boolean say(String text, String utteranceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return mTts.speak(text, TextToSpeech.QUEUE_ADD, params) == TextToSpeech.SUCCESS;
    }
}
