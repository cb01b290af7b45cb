/*
 * Shows a set of texts as tabbed pages and speaks them aloud when text-to-speech is on.
 * onCreateView parses the texts from a JSON argument and builds the pager and tabs. It speaks the
 * first text and then the text of each newly selected page, re-reading the setting each time.
 * onResume sets a welcome title, and onStop interrupts speech. The static activity and context
 * fields are overwritten by each new view.
 */
package com.belderia.viewingtext;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.aosc.brucha.FragmentActivity;
import com.aosc.brucha.fragments.BaseFragment;
import com.aosc.brucha.registration.DeviceInfoSingleton;
import com.aosc.brucha.registration.Resources;
import com.aosc.brucha.registration.SettingsDialog;
import com.aosc.brucha.registration.SettingsManager;
import com.aosc.texttospeech.TTS;
import com.prilano.R;
import com.belderia.json.GdText;
import com.belderia.json.GdTextsResponse;
import com.google.gson.Gson;

import java.util.List;

public class TextViewFragment extends BaseFragment {

    public static CountDownTimer timer;
    /**
     * Static, so it holds the host of the most recently created view across all instances.
     */
    public static Context context;
    public static Activity activity;
    /**
     * Re-read from settings before each utterance, so a change applies from the next page
     * selected.
     */
    public SettingsDialog.Tts state;
    String ttsText="Привет";


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.gd_indian_girls_dating_view_layout, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Arguments must be non-null and carry "gdTexts" as JSON, plus "user_id", "user_name",
        // "postHeader" and "category" strings.
        final GdTextsResponse response = new Gson().fromJson(
                getArguments().getString("gdTexts"), GdTextsResponse.class);
        setRetainInstance(true);
        activity = getActivity();
        context = getActivity().getBaseContext();
        final List<GdText> gdTexts = response.getGdTexts();
        TextPagerAdapter textsPagerAdapter = new TextPagerAdapter(getActivity().getLayoutInflater(),
                gdTexts,
                getArguments().getString("user_id"),
                getArguments().getString("user_name"),
                getArguments().getString("postHeader"),
                getActivity()
        );
        textsPagerAdapter.setCategoryImg(getArguments()
                .getString("category"));
        final ViewPager textsPager = (ViewPager) rootView.findViewById(R.id.textsPager);
        textsPager.setAdapter(textsPagerAdapter);
        tabLayout.setupWithViewPager(textsPager);
        // The first text is what gets spoken when the view opens; with no texts the greeting is.
        if (!gdTexts.isEmpty()) ttsText=gdTexts.get(0).getText();
        state = SettingsManager.getTtsSettings(getActivity().getBaseContext());
        if(state == SettingsDialog.Tts.TTS_ON)
        {
            // Interruption comes before each play here, in onPageSelected as well, and again in
            // onStop.
            TTS.interruptTts();
            TTS.play(ttsText);
        }
        textsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                state = SettingsManager.getTtsSettings(getActivity().getBaseContext());
                if(state == SettingsDialog.Tts.TTS_ON)
                {
                    TTS.interruptTts();
                    // position indexes the same list the pager adapter uses, so tab i speaks text
                    // i.
                    TTS.play(gdTexts.get(position).getText());
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is editable only when the user name is digits alone; "12345" matches, while
        // "guest7" and an empty name do not.
        setTitle(Resources.welcome + ", " + DeviceInfoSingleton.getInstance().getDeviceInfo().user_name + "!", true);
        ((FragmentActivity) getActivity()).setTitleEditable(
                DeviceInfoSingleton.getInstance().getDeviceInfo().user_name.matches("[0-9]+"));
    }

    /**
     * Any exception is swallowed, for example when no view has focus and getCurrentFocus returns
     * null.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            IBinder token = activity.getCurrentFocus().getWindowToken();
            if (token != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        token, 0);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech stops once the fragment is no longer visible.
        TTS.interruptTts();
    }

}
