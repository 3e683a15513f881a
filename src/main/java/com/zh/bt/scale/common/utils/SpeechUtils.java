/*
 * Keeps one shared TextToSpeech engine for the app, created on the first getInstance call. The
 * engine is bound to the application context, so the singleton keeps no Activity alive. Engine
 * setup finishes later in onInit, which sets the device language or logs why it could not.
 */
package com.zh.bt.scale.common.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音合成：整个应用共用一个 TextToSpeech，第一次调用时创建
 */
public class SpeechUtils {

    private static final String TAG = "SpeechUtils";
    private static SpeechUtils singleton;

    private TextToSpeech textToSpeech;

    private SpeechUtils(Context context) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        LogUtils.e(TAG, "language not supported : " + Locale.getDefault());
                    }
                } else {
                    LogUtils.e(TAG, "TextToSpeech init fail : " + status);
                }
            }
        });
    }

    /**
     * synchronized so two threads cannot each create an engine; once the singleton exists, the
     * Context passed to later calls is ignored.
     */
    public static synchronized SpeechUtils getInstance(Context context) {
        if (singleton == null) {
            singleton = new SpeechUtils(context);
        }
        return singleton;
    }
}
