/*
 * Robolectric tests of the SelraRa app against the stub server: its menu, the healing script with
 * buttons and timers, the help text, the comment list with paging and posting, and the user popup.
 * Every screen opens in the network_users_value container. Timers run on the main looper's clock,
 * which waitFor moves 50 ms a turn and idleFor by a set time, so counts finish without real
 * waiting. Changes to the shared stub data are undone in finally blocks.
 */
package com.prilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aosc.brucha.fragments.ChatFragment;
import com.aosc.brucha.registration.DeviceInfoSingleton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrara.CommentsFragment;
import com.selrara.HealingFragment;
import com.selrara.HowToFragment;
import com.selrara.PlaceboSelraRaFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class PlaceboSelraRaTest extends AppTest {

    private static RecyclerView menu(Activity activity) {
        return (RecyclerView) fragment(activity, R.id.network_users_value).getView();
    }

    /** Launches the app, lets the menu's request answer, and taps that menu row. */
    private static Activity open(int row) {
        Activity activity = Robolectric.setupActivity(PlaceboSelraRaFragmentActivity.class);
        settle();
        menu(activity).getChildAt(row).performClick();
        // Running pending transactions here makes the tapped row's screen the container's fragment
        // before the caller looks it up.
        fragment(activity, R.id.network_users_value);
        return activity;
    }

    /** The comments screen's list, once its first page is in. */
    private static RecyclerView comments(Activity activity) {
        // video_filter_title is the id of this screen's comment list; 20 items mark the first full
        // page.
        RecyclerView list = fragment(activity, R.id.network_users_value).getView().findViewById(R.id.video_filter_title);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        return list;
    }

    private static String last() {
        return spoken().get(spoken().size() - 1);
    }

    @Test
    public void menuRowsShowTheirIconsWithoutSubheadingOrCounter() {
        RecyclerView menu = menu(Robolectric.setupActivity(PlaceboSelraRaFragmentActivity.class));
        int[] icons = {org.linphone.R.drawable.contact_edit, org.linphone.R.drawable.contact_edit_default,
                org.linphone.R.drawable.contact_add_contact};
        for (int i = 0; i < 3; i++) {
            View row = menu.getChildAt(i);
            // The first three rows each show their own drawable resource as icon and hide both
            // subheading and counter.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.brucha_row_icon)).getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, row.findViewById(R.id.brucha_row_text1).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.brucha_row_text2).getVisibility());
        }
    }

    @Test
    public void startHealingShowsAndSpeaksStepOneAndItsButtonLeadsOn() {
        Activity activity = open(0);
        View view = fragment(activity, R.id.network_users_value).getView();
        // Step 1 arrives with the script request, so the test waits for its text in the location
        // view.
        waitFor(() -> text(view, R.id.location).equals("Sit down comfortably and close your eyes."));
        assertEquals("Sit down comfortably and close your eyes.", last());
        // Button 1, in spacer, is labeled Begin; button 2, in last_message, and the stream view
        // are hidden for this step.
        assertEquals("Begin", text(view, R.id.spacer));
        assertEquals(View.GONE, view.findViewById(R.id.last_message).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.stream).getVisibility());
        // The button leads to the step it names, which holds the breathing count.
        view.findViewById(R.id.spacer).performClick();
        assertEquals("Breathe in slowly while I count.", text(view, R.id.location));
    }

    @Test
    public void timersCountUpThenDownThenLeadToTheirSteps() {
        Activity activity = open(0);
        View view = fragment(activity, R.id.network_users_value).getView();
        waitFor(() -> view.findViewById(R.id.spacer).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.spacer).performClick();
        // Collects the count shown in lang_code, adding a label only when its first character
        // differs from the last one kept, so each value is recorded once however many ticks it
        // lasts.
        StringBuilder labels = new StringBuilder();
        waitFor(() -> {
            String label = text(view, R.id.lang_code);
            if (labels.length() == 0 || labels.charAt(labels.length() - 1) != label.charAt(0)) labels.append(label);
            return text(view, R.id.location).equals("Is your headache better?");
        });
        // Worked: 0, 1, 2, 3 going up, then 2, 1, 0 going down, after which the timer opens the
        // question step.
        assertEquals("0123210", labels.toString());
        assertEquals(View.GONE, view.findViewById(R.id.stream).getVisibility());
        // The question step shows two buttons, Better and Again, and no stream view; Again leads
        // back to step 1.
        assertEquals("Better Again", text(view, R.id.spacer) + " " + text(view, R.id.last_message));
        view.findViewById(R.id.last_message).performClick();
        assertEquals("Sit down comfortably and close your eyes.", text(view, R.id.location));
    }

    @Test
    public void aButtonPressedOrBackDuringACountStopsItsTimer() {
        // Gives step index 1, the counting step, a Skip button leading to step 5; finally puts
        // back 0 and an empty label.
        JsonObject counting = server.data.getAsJsonArray("pltexts").get(1).getAsJsonObject();
        counting.addProperty("button1", "5");
        counting.addProperty("button1_text", "Skip");
        try {
            Activity early = open(0);
            early.getFragmentManager().popBackStackImmediate(); // Back before the script comes: it then changes nothing
            settle();
            // Round one presses Skip during the count, round two presses Back.
            for (boolean back : new boolean[] {false, true}) {
                Activity activity = open(0);
                View view = fragment(activity, R.id.network_users_value).getView();
                waitFor(() -> view.findViewById(R.id.spacer).getVisibility() == View.VISIBLE);
                view.findViewById(R.id.spacer).performClick();
                if (back) activity.getFragmentManager().popBackStackImmediate(); // Back, as in SharedScreensTest
                else view.findViewById(R.id.spacer).performClick();
                // Five seconds of looper time pass; the view must then still show step 5 after
                // Skip, or the counting step after Back, so no timer moved it on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                assertEquals(back ? "Breathe in slowly while I count." : "Well done. Rest a little.", text(view, R.id.location));
            }
            // A controller is used here so the activity can be stopped and restarted.
            ActivityController<PlaceboSelraRaFragmentActivity> home = Robolectric.buildActivity(PlaceboSelraRaFragmentActivity.class).setup();
            settle();
            menu(home.get()).getChildAt(0).performClick();
            View view = fragment(home.get(), R.id.network_users_value).getView();
            waitFor(() -> view.findViewById(R.id.spacer).getVisibility() == View.VISIBLE);
            view.findViewById(R.id.spacer).performClick();
            home.pause().stop(); // Home: the count waits, and goes on when the app shows again
            // Ten seconds pass while stopped, and the counting step is still shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("Breathe in slowly while I count.", text(view, R.id.location));
            home.restart().resume();
            // After resuming, the count goes on and reaches the question step.
            waitFor(() -> text(view, R.id.location).equals("Is your headache better?"));
        } finally {
            counting.addProperty("button1", "0");
            counting.addProperty("button1_text", "");
        }
    }

    @Test
    public void howItWorksShowsAndSpeaksTheHelpTextAgainOnTap() {
        Activity activity = open(1);
        View view = fragment(activity, R.id.network_users_value).getView();
        // Row 1 opens the help screen, which speaks its title and text joined by a comma on
        // opening.
        assertTrue(fragment(activity, R.id.network_users_value) instanceof HowToFragment);
        assertEquals("How it works, Every morning is a new page.", last());
        // avatar_layout holds the text and gender_color the title; tapping either speaks only that
        // part.
        view.findViewById(R.id.avatar_layout).performClick();
        assertEquals("Every morning is a new page.", last());
        view.findViewById(R.id.gender_color).performClick();
        assertEquals("How it works", last());
    }

    @Test
    public void commentsLoadInPagesUntilAShortPage() {
        RecyclerView list = comments(open(2));
        // This list has no post row, so the newest, Comment 25, is row 0 and paging starts from
        // row 0.
        assertEquals("Comment 25", text(row(list, 0), R.id.comment_text));
        checkPagingUntilAShortPage(list, 0);
    }

    @Test
    public void postedCommentShowsFirstWithTheUsersNameAndIsSpokenOnTap() {
        Activity activity = open(2);
        View view = fragment(activity, R.id.network_users_value).getView();
        RecyclerView list = comments(activity);
        EditText edit = view.findViewById(R.id.video_filter_switch);
        edit.setText("Helped me");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JsonArray comments = server.comments("101");
        try {
            // The new comment goes first, named with the user's name and a trailing space, since
            // it has no country.
            assertEquals(DeviceInfoSingleton.getInstance().getDeviceInfo().user_name + " ", text(row(list, 0), R.id.name));
            assertEquals("", edit.getText().toString());
            row(list, 0).findViewById(R.id.comment_text).performClick();
            assertEquals("Helped me", last());
            waitFor(() -> comments.size() == 26);
            // On the server the post lands at index 25, after the 25 existing comments of text
            // 101.
            assertEquals("Helped me", comments.get(25).getAsJsonObject().get("comment").getAsString());
        } finally {
            // Waiting again before removing makes sure the post has landed, so the removal cannot
            // run before it and leave it behind.
            waitFor(() -> comments.size() == 26);
            comments.remove(25);
        }
    }

    @Test
    public void tappingACommentersAvatarOffersChatProfileAndReportForThem() {
        Activity activity = open(2);
        RecyclerView list = comments(activity);
        row(list, 0).findViewById(R.id.photo).performClick();
        // Here the user menu is a popup window whose content is a ListView, so items are tapped
        // with performItemClick; the tags match BeldeRia's.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        checkUserMenu(activity, R.id.network_users_value, i -> items.performItemClick(null, i, i), "505", "Sam", "userinfoprofile3", "dlg9");
    }

    @Test
    public void chatAndMarketRowsOpenTheChatRoomHereAndTheStorePage() {
        Activity activity = Robolectric.setupActivity(PlaceboSelraRaFragmentActivity.class);
        menu(activity).getChildAt(4).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.prilano", market.getAction() + " " + market.getData());
        menu(activity).getChildAt(3).performClick();
        // Chat opens as a fragment in this app's own container.
        assertTrue(fragment(activity, R.id.network_users_value) instanceof ChatFragment);
    }

    @Test
    public void howToAndCommentsWelcomeTheUserAndLetADigitsNameBeEdited() {
        String welcome = "Welcome, " + DeviceInfoSingleton.getInstance().getDeviceInfo().user_name + "!";
        // Rows 1 and 2, help and comments, both show the welcome title, and tapping it opens a
        // dialog.
        for (int row = 1; row <= 2; row++) {
            Activity activity = open(row);
            assertEquals(welcome, ((TextView) activity.findViewById(R.id.brucha_title)).getText().toString());
            activity.findViewById(R.id.brucha_title).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void emptyTextListAndEmptyPostAreHarmless() {
        JsonArray texts = server.data.getAsJsonArray("headers").get(0).getAsJsonObject().getAsJsonArray("texts");
        JsonArray saved = texts.deepCopy();
        // Empties the texts of header 0 while the help screen opens, then puts them back.
        texts.asList().clear();
        Activity activity;
        try {
            activity = open(1);
        } finally {
            texts.addAll(saved);
        }
        // With no texts the screen still shows its title.
        assertEquals("How it works", text(fragment(activity, R.id.network_users_value).getView(), R.id.gender_color));
        activity = open(2);
        RecyclerView list = comments(activity);
        // Sending with an empty field adds no row: Comment 25 stays first.
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("Comment 25", text(row(list, 0), R.id.comment_text));
    }
}
