// Stand-in for the maker's text-to-speech helper (com.aosc.texttospeech), which can't be had:
// speaks through android.speech.tts.TextToSpeech, made once at app start.
package com.aosc.texttospeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TTS {

    private static TextToSpeech textToSpeech;

    public static void init(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
    }

    public static void play(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "brucha");
    }

    public static void interruptTts() {
        textToSpeech.stop();
    }
}
