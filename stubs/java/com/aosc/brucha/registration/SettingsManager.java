// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: reads and
// saves the speech setting.
package com.aosc.brucha.registration;

import android.content.Context;

public class SettingsManager {

    private static final String PREFERENCES = "brucha_settings";

    public static SettingsDialog.Tts getTtsSettings(Context context) {
        String tts = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString("tts", SettingsDialog.Tts.TTS_ON.name());
        return SettingsDialog.Tts.valueOf(tts);
    }

    static void setTtsSettings(Context context, SettingsDialog.Tts tts) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("tts", tts.name()).apply();
    }
}
