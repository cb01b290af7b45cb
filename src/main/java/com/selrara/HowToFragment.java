/*
 * Shows a help heading and a help text passed in through newInstance, and reads both aloud when
 * speech is on in the settings. Tapping the heading or the body stops any current speech and
 * speaks that view's text again. onResume sets a greeting title, and onStop stops speech.
 */
package com.selrara;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aosc.brucha.FragmentActivity;
import com.aosc.brucha.fragments.BaseFragment;
import com.aosc.brucha.registration.DeviceInfoSingleton;
import com.aosc.brucha.registration.Resources;
import com.aosc.brucha.registration.SettingsDialog;
import com.aosc.brucha.registration.SettingsManager;
import com.aosc.texttospeech.TTS;
import com.prilano.R;

public class HowToFragment extends BaseFragment {

    private String helpText;

    /**
     * The message is held only in a field; it is null when the menu's text request had not
     * completed, and setText(null) then shows an empty body.
     */
    public static HowToFragment newInstance(String message) {

        HowToFragment result = new HowToFragment();
        result.setHelpText(message);

        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_card_item_horizontal, container, false);

        TextView helpHeader = rootView.findViewById(R.id.gender_color);
        // The heading and body use the same tap handler: interrupt, then speak the tapped view's
        // text if speech is on.
        helpHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTS.interruptTts();
                if (SettingsManager.getTtsSettings(getActivity()) == SettingsDialog.Tts.TTS_ON) {
                    TTS.play(((TextView) v).getText().toString());
                }
            }
        });
        helpHeader.setText(PlaceboSelraRaResources.how_it_works);
        // The body view comes from another module's R class, unlike the heading.
        TextView helpTextView = rootView.findViewById(com.gamainmodule.R.id.avatar_layout);
        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTS.interruptTts();
                if (SettingsManager.getTtsSettings(getActivity()) == SettingsDialog.Tts.TTS_ON) {
                    TTS.play(((TextView) v).getText().toString());
                }
            }
        });
        helpTextView.setText(helpText);

        if (SettingsManager.getTtsSettings(getActivity()) == SettingsDialog.Tts.TTS_ON) {
            // Speaks the heading and body together, once per view creation; the heading alone
            // while there is no help text.
            TTS.play(PlaceboSelraRaResources.how_it_works + (helpText == null ? "" : ", " + helpText));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same title rule as the comments screen: editable only when the user name is all digits.
        setTitle(Resources.welcome + ", " + DeviceInfoSingleton.getInstance().getDeviceInfo().user_name + "!", true);
        ((FragmentActivity) getActivity()).setTitleEditable(DeviceInfoSingleton.getInstance().getDeviceInfo().user_name.matches("[0-9]+"));
    }

    @Override
    public void onStop() {
        super.onStop();
        TTS.interruptTts();
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;

    }
}
