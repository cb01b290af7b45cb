// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: lets the user
// switch speech on or off.
package com.aosc.brucha.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class SettingsDialog extends DialogFragment {

    public enum Tts {TTS_ON, TTS_OFF}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int checked = SettingsManager.getTtsSettings(getActivity()).ordinal();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Settings")
                .setSingleChoiceItems(new String[]{"Speech on", "Speech off"}, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsManager.setTtsSettings(getActivity(), Tts.values()[which]);
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
