/*
 * Drives the apps' taps into the shared framework screens and checks what each screen shows or
 * sends to the test server: chat with a commenter, the common chat room, a profile, an abuse
 * report, the speech setting and renaming. commenterMenu and chat bundle the taps that several
 * tests repeat. Server answers arrive asynchronously, so results from the server are awaited with
 * waitFor, while settle is called before counts that must not change afterwards.
 */
package com.prilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aosc.brucha.fragments.ChatFragment;
import com.belderia.viewingtext.TextViewFragment;
import com.selrara.PlaceboSelraRaFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The framework library's screens, reached from the apps' own taps. */
public class SharedScreensTest extends AppTest {

    /** Opens BeldeRia's first text and taps that item of its newest commenter's (Sam's) popup menu. */
    private static Activity commenterMenu(int item) {
        // Index 0 opens the first text.
        Activity activity = openTexts(0);
        // Row 1 of that text's comment list is the commenter; tapping its photo shows the popup
        // menu.
        row(commentList(activity, "Every morning is a new page."), 1).findViewById(R.id.photo).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow hands over the menu's listener, so the item is chosen by calling it with the
        // menu item at that index rather than by a simulated tap.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        // Fragment commits made by the menu handler run later; executing them here lets callers
        // find the new fragment at once.
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    /** Types and sends a chat message on the chat screen shown in that container. */
    private static View chat(Activity activity, int container, String message) {
        View chat = fragment(activity, container).getView();
        ((EditText) chat.findViewById(R.id.brucha_chat_edit)).setText(message);
        chat.findViewById(R.id.brucha_chat_send).performClick();
        return chat;
    }

    @Test
    public void chatWithACommenterSendsAndLoadsMessagesAndBackReturns() {
        // Item 0 is the chat with the commenter.
        Activity activity = commenterMenu(0);
        // Sent lines are prefixed with this device's user name, so the expected text is built from
        // it.
        String me = com.aosc.brucha.registration.DeviceInfoSingleton.getInstance().getDeviceInfo().user_name;
        View chat = chat(activity, R.id.main_frame, "Hello Sam");
        assertEquals("Chat: Sam", text(chat, R.id.brucha_chat_with));
        // Checked at once, without waiting, so the sent line must show before any server answer.
        assertEquals(me + ": Hello Sam\n", text(chat, R.id.brucha_chat_messages));
        activity.getFragmentManager().popBackStackImmediate(); // Back, as Activity.onBackPressed does (Robolectric's only finishes)
        assertTrue(fragment(activity, R.id.main_frame) instanceof TextViewFragment);
        row(commentList(activity, "Every morning is a new page."), 1).findViewById(R.id.photo).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        View reopened = fragment(activity, R.id.main_frame).getView();
        // The reopened chat gets its lines from the server; equality rather than contains also
        // fails if the message shows twice.
        waitFor(() -> text(reopened, R.id.brucha_chat_messages).equals(me + ": Hello Sam\n"));
    }

    @Test
    public void chatRoomFromTheMenuIsSharedByEveryone() {
        Activity first = Robolectric.setupActivity(PlaceboSelraRaFragmentActivity.class);
        ((RecyclerView) fragment(first, R.id.network_users_value).getView()).getChildAt(3).performClick();
        // A title of just "Chat", with no ": name", marks the common room.
        assertEquals("Chat", text(chat(first, R.id.network_users_value, "Hi all"), R.id.brucha_chat_with));
        Activity second = launchBeldeRia();
        ((RecyclerView) fragment(second, R.id.main_frame).getView()).getChildAt(3).performClick();
        View room = fragment(second, R.id.main_frame).getView();
        // Only the message part is matched, since the sender's name and any other messages in the
        // room may vary.
        waitFor(() -> text(room, R.id.brucha_chat_messages).contains(": Hi all\n"));
    }

    @Test
    public void profileShowsTheUsersDetailsFromTheServer() {
        // Item 1 opens the commenter's profile as a dialog fragment.
        Activity activity = commenterMenu(1);
        View profile = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("userinfoprofile3")).getView();
        // Details come from the server, so they are awaited.
        waitFor(() -> text(profile, R.id.brucha_profile_name).equals("Sam"));
        assertEquals("22, Bonn, Germany, German", text(profile, R.id.brucha_profile_details));
        waitFor(() -> loaded(profile.findViewById(R.id.brucha_profile_avatar)));
    }

    @Test
    public void reportAbuseSendsTheReportOnlyWhenConfirmed() {
        commenterMenu(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Baseline taken after the cancel; a report sent late by the cancel is caught by the final
        // count.
        int reports = server.reportedUserIds.size();
        commenterMenu(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.reportedUserIds.size() == reports + 1);
        assertEquals("505", server.reportedUserIds.get(reports));
        // Lets outstanding requests finish, so the next check proves exactly one report in total,
        // none from the cancel and no duplicate.
        settle();
        assertEquals(reports + 1, server.reportedUserIds.size());
    }

    @Test
    public void speechSwitchedOffInSettingsSilencesPageTurnsUntilSwitchedOn() {
        Activity activity = openTexts(1);
        ViewPager pager = fragment(activity, R.id.main_frame).getView().findViewById(R.id.textsPager);
        // Baseline so that only speech caused by this test is counted.
        int before = spoken().size();
        setSpeech(activity, false);
        pager.setCurrentItem(1);
        assertEquals(before, spoken().size());
        setSpeech(activity, true);
        pager.setCurrentItem(0);
        // The first new spoken entry is page 0's text, read on turning back once speech is on.
        assertEquals("Call your mother today.", spoken().get(before));
    }

    @Test
    public void renamedUserIsWelcomedKeptAndNamedByTheServer() {
        Activity activity = openTexts(2);
        TextView title = activity.findViewById(R.id.brucha_title);
        // Tapping the title opens the name dialog; the dialog's only view is the EditText.
        title.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Asha");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> title.getText().toString().equals("Welcome, Asha!"));
        title.performClick();
        // The latest dialog is still the dismissed one, so the second tap opened no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Lets the rename request reach the server before the restart.
        settle();
        // Reruns the application's start-up as after a restart, so the name must come back from
        // what was kept.
        RuntimeEnvironment.getApplication().onCreate();
        try {
            RecyclerView list = commentList(openTexts(2), "Put the phone away an hour before sleep.");
            // Row 0 of the list holds the comment editor.
            EditText edit = row(list, 0).findViewById(R.id.edit_comment);
            edit.setText("Named");
            row(list, 0).findViewById(R.id.send_button).performClick();
            // The comment is stored under text "301"; waiting for it makes the reopened list
            // include it.
            waitFor(() -> server.comments("301").size() == 1);
            RecyclerView reopened = commentList(openTexts(2), "Put the phone away an hour before sleep.");
            // Row 1 is the new comment, whose author name comes from the server, trailing space
            // included.
            assertEquals("Asha ", text(row(reopened, 1), R.id.name));
        } finally {
            // Removes the comment even on failure, so other tests see none under "301".
            server.comments("301").asList().clear();
        }
    }
}
