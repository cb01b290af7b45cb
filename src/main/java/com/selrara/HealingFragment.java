/*
 * Runs a step-by-step script fetched from "GetPlTexts". Each entry carries a step id, a text,
 * timer settings and two buttons that name target steps. Once the script arrives, step "1" is
 * shown. loadStep sets and speaks the text, points the buttons at other steps, and may start a
 * one-second timer that jumps to timerStep when it runs out. The handler, the runnable and
 * loadStep share mCount, timerCount, isTimerReversed and timerStep; onStop removes pending ticks,
 * and onStart posts them again while the timer is visible.
 */
package com.selrara;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aosc.brucha.fragments.BaseFragment;
import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.SettingsDialog;
import com.aosc.brucha.registration.SettingsManager;
import com.aosc.texttospeech.TTS;
import com.prilano.R;
import com.selrara.models.PlText;
import com.selrara.models.PlTextsResponse;

public class HealingFragment extends BaseFragment {

    private boolean isTimerReversed;
    private int mCount;
    private int timerCount;
    private String timerStep;
    private TextView mTimerCount;
    private TextView mMainText;
    private Button mNextButton;
    private Button mPrevButton;
    private View mTimerView;

    private PlTextsResponse mPlTextsResponse;

    Handler timerHandler = new Handler();

    /**
     * Ticks once a second. On a timer of N it shows N..0 counting down, or 0..N
     * counting up, then hides the timer and moves to timerStep.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Example with timer "3" counting up: mCount 3, 2, 1, 0 show 0, 1, 2, 3, and the fifth
            // run moves on. With type "2", mCount starts at 2 and shows 2, 1, 0.
            if(mCount >= 0) {

                String labelCount = "";
                if (isTimerReversed) {
                    labelCount += mCount;
                } else {
                    labelCount += (timerCount - mCount);
                }
                mTimerCount.setText(labelCount);
                // The runnable posts itself again before decrementing, so ticks stay one second
                // apart until mCount goes negative.
                timerHandler.postDelayed(this, 1000);
                mCount--;
            } else {
                // Pending ticks are removed before moving on; loadStep may then post a fresh timer
                // for the new step.
                timerHandler.removeCallbacks(timerRunnable);
                mTimerView.setVisibility(View.GONE);
                loadStep(timerStep);
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.horizontal_item, container, false);

        mTimerView = rootView.findViewById(R.id.stream);

        mTimerCount = rootView.findViewById(R.id.lang_code);
        mMainText = rootView.findViewById(R.id.location);
        mMainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech is stopped first so a replay does not overlap the current speech.
                TTS.interruptTts();
                if (SettingsManager.getTtsSettings(getActivity()) == SettingsDialog.Tts.TTS_ON) {
                    TTS.play(((TextView) v).getText().toString());
                }
            }
        });


        mNextButton = rootView.findViewById(R.id.spacer);
        mPrevButton = rootView.findViewById(R.id.last_message);

        initHealing();

        return rootView;
    }

    private void initHealing() {
        API.prepareRequest("GetPlTexts")
                .execute(new API.ApiListener<PlTextsResponse>() {
                    @Override
                    public void loadComplete(PlTextsResponse response) {
                        // A screen that was left before the script came shows and speaks none of it.
                        if (!isAdded()) return;
                        // The script is stored before loadStep, which iterates it.
                        mPlTextsResponse = response;
                        loadStep("1");
                    }

                    // On error nothing is stored and no step is shown.
                    @Override
                    public void loadError(String error) {

                    }
                });
    }

    /**
     * Applies every entry whose step equals the given one. A step that matches nothing changes
     * nothing. Applying a step stops the previous step's timer first.
     */
    private void loadStep(String step) {
        for(final PlText plText: mPlTextsResponse.getPlTexts()) {
            if (plText.getStep().equals(step)) {
                // This runs for each matching entry, so if several entries share a step, the last
                // one's timer, text and buttons remain.
                timerHandler.removeCallbacks(timerRunnable);

                // Timer type "0" means no timer; "2" counts down; any other value counts up.
                if (plText.getTimerType().equals("0")) {
                    mTimerView.setVisibility(View.GONE);
                } else {
                    mTimerView.setVisibility(View.VISIBLE);
                    isTimerReversed = plText.getTimerType().equals("2");
                    // A non-numeric timer throws NumberFormatException here.
                    timerCount = Integer.valueOf(plText.getTimer());
                    mCount = timerCount;
                    if (isTimerReversed) {
                        mCount--;
                    }
                    timerStep = plText.getTimerAction();
                    // A zero delay shows the first label at once.
                    timerHandler.postDelayed(timerRunnable, 0);
                }

                mMainText.setText(plText.getText());
                TTS.interruptTts();
                if (SettingsManager.getTtsSettings(getActivity()) == SettingsDialog.Tts.TTS_ON) {
                    TTS.play(plText.getText());
                }

                // A target of "0" hides the button and drops its listener, so an earlier step's
                // target cannot fire; otherwise the listener captures this entry and jumps to its
                // button1 step.
                if (plText.getButton1().equals("0")) {
                    mNextButton.setVisibility(View.GONE);
                    mNextButton.setOnClickListener(null);
                } else {
                    mNextButton.setVisibility(View.VISIBLE);
                    mNextButton.setText(plText.getButton1Text());
                    mNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadStep(plText.getButton1());
                        }
                    });
                }

                // The second button follows the same rule with button2 and its own text.
                if (plText.getButton2().equals("0")) {
                    mPrevButton.setVisibility(View.GONE);
                    mPrevButton.setOnClickListener(null);
                } else {
                    mPrevButton.setVisibility(View.VISIBLE);
                    mPrevButton.setText(plText.getButton2Text());
                    mPrevButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadStep(plText.getButton2());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A count that onStop stopped goes on when the screen shows again.
        if (mTimerView.getVisibility() == View.VISIBLE) timerHandler.postDelayed(timerRunnable, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending tick pauses the count; mCount keeps its value for onStart.
        timerHandler.removeCallbacks(timerRunnable);
        TTS.interruptTts();
    }
}
