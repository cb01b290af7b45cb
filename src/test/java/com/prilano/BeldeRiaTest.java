/*
 * Robolectric tests that walk BeldeRia against the stub server: from the menu to a header's texts
 * as pager pages, then each page's comment list with paging, posting, user gallery, user popups
 * and speech, and finally missing, repeated or late data. Tests that change server.data or its
 * comments undo that in a finally block, because the stub data is shared with the tests that
 * follow.
 */
package com.prilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aosc.brucha.fragments.ChatFragment;
import com.aosc.brucha.fragments.ReportFragment;
import com.aosc.brucha.fragments.UserInfoFragment;
import com.belderia.BeldeRiaFragmentActivity;
import com.belderia.viewingtext.TextViewFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class BeldeRiaTest extends AppTest {

    /**
     * Reads the texts screen's tab titles in order, one per page of the opened header.
     */
    private static List<String> tabs(Activity activity) {
        TabLayout tabs = fragment(activity, R.id.main_frame).getView().findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    @Test
    public void tappingAHeaderOpensItsTextsAsPagesAndSpeaksTheFirst() {
        Activity activity = openTexts(1);
        // Header 1 has two texts, so two tabs numbered from 1; opening also speaks the first page.
        assertEquals("[Page 1, Page 2]", tabs(activity).toString());
        assertEquals("Call your mother today.", spoken().get(spoken().size() - 1));
    }

    @Test
    public void turningToAnotherPageSpeaksItsText() {
        Activity activity = openTexts(1);
        ((ViewPager) fragment(activity, R.id.main_frame).getView().findViewById(R.id.textsPager)).setCurrentItem(1);
        assertEquals("Eat together at least once a day.", spoken().get(spoken().size() - 1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextCommentsUntilAShortPage() {
        RecyclerView list = commentList(openTexts(0), "Every morning is a new page.");
        List<String> inserted = new ArrayList<>();
        // Records each insertion as start+count, so one paging load shows as a single entry.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // Row 0 of this list is the post itself, so comments start at row 1.
        checkPagingUntilAShortPage(list, 1);
        // Worked: the post at row 0 and 20 comments at rows 1 to 20 put the next five, in one
        // insert, at 21.
        assertEquals("[21+5]", inserted.toString());
    }

    @Test
    public void postedCommentShowsUnderTheHeaderAndComesBackFromTheServer() {
        Activity activity = openTexts(2);
        String me = com.aosc.brucha.registration.DeviceInfoSingleton.getInstance().getDeviceInfo().user_id;
        try {
            RecyclerView list = commentList(activity, "Put the phone away an hour before sleep.");
            EditText edit = list.getChildAt(0).findViewById(R.id.edit_comment);
            edit.setText("First");
            // The send button and the keyboard's send action both post; each new comment goes to
            // row 1, just under the post, pushing older ones down.
            list.getChildAt(0).findViewById(R.id.send_button).performClick();
            edit.setText("Second");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            // The name column shows the user's id and a trailing space, with nothing after it, as
            // a comment without a country shows.
            assertEquals(me + " ", text(row(list, 1), R.id.name));
            assertEquals("Second", text(row(list, 1), R.id.comment_text));
            assertEquals("First", text(row(list, 2), R.id.comment_text));
            assertEquals("", edit.getText().toString());
            // The posts reach the server later than the screen shows them, so the test waits until
            // both are stored under text 301.
            waitFor(() -> server.comments("301").size() == 2);
            assertEquals(me, server.comments("301").get(0).getAsJsonObject().get("author_id").getAsString());

            // A second launch reads the comments back from the server, so the same order and name
            // must show again.
            RecyclerView reopened = commentList(openTexts(2), "Put the phone away an hour before sleep.");
            assertEquals("Second", text(row(reopened, 1), R.id.comment_text));
            assertEquals(me + " ", text(row(reopened, 1), R.id.name));
        } finally {
            // Emptying text 301's comments leaves the shared stub data as other tests expect it.
            server.comments("301").asList().clear();
        }
    }

    /**
     * Finds a user's userid by username in the stub's users array; an unknown name fails the test
     * with that name.
     */
    private String idOf(String name) {
        for (com.google.gson.JsonElement user : server.data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(name)) return user.getAsJsonObject().get("userid").getAsString();
        }
        throw new AssertionError(name);
    }

    /**
     * Fires the item listener of the latest PopupMenu with the item at that index; checkUserMenu
     * uses 0 for chat, 1 for profile and 2 for report.
     */
    private static void tapPopupItem(int index) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
    }

    /**
     * The user gallery is a horizontal list inside the post row, row 0; it fills later, so this
     * waits for a first card.
     */
    private static RecyclerView gallery(RecyclerView list) {
        RecyclerView gallery = row(list, 0).findViewById(R.id.horizontal_scroll);
        waitFor(() -> gallery.getChildCount() > 0);
        return gallery;
    }

    @Test
    public void galleryShowsACardPerUser() {
        RecyclerView gallery = gallery(commentList(openTexts(0), "Every morning is a new page."));
        assertEquals(5, gallery.getAdapter().getItemCount());
        View card = gallery.getChildAt(0);
        assertNotNull(idOf(text(card, R.id.name)));
        // The language badge is two capitals, a slash, then a three-letter country or -- when
        // there is none, for example EN/IND or EN/--.
        assertTrue(text(card, R.id.lang_code).matches("[A-Z]{2}/([A-Z]{3}|--)"));
        waitFor(() -> loaded(card.findViewById(R.id.avatar)));
    }

    @Test
    public void galleryBadgesFollowGenderAgeStreamCountryAndFollowers() {
        Activity activity = openTexts(0);
        RecyclerView gallery = gallery(commentList(activity, "Every morning is a new page."));
        RecyclerView.Adapter adapter = gallery.getAdapter();
        java.util.Map<String, View> cards = new java.util.HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position is bound into a new holder, since the RecyclerView lays out only the
            // cards that fit; cards are then keyed by their name.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(gallery, 0);
            adapter.bindViewHolder(holder, i);
            cards.put(text(holder.itemView, R.id.name), holder.itemView);
        }
        int female = activity.getResources().getColor(R.color.female_color);
        int male = activity.getResources().getColor(R.color.male_color);
        TextView anna = cards.get("Anna").findViewById(R.id.gender);
        TextView ravi = cards.get("Ravi").findViewById(R.id.gender);
        TextView sam = cards.get("Sam").findViewById(R.id.gender);
        // The gender badge shows the age in the gender's color; a user of neither gender gets the
        // age in another color, and one card keeps the badge visible but empty.
        assertEquals("27 " + female, anna.getText() + " " + anna.getCurrentTextColor());
        assertEquals("31 " + male, ravi.getText() + " " + ravi.getCurrentTextColor());
        assertTrue(sam.getCurrentTextColor() != female && sam.getCurrentTextColor() != male && sam.getText().equals("22"));
        assertEquals(View.VISIBLE + " ", cards.get("Mira").findViewById(R.id.gender).getVisibility() + " " + text(cards.get("Mira"), R.id.gender));
        assertEquals("EN/-- EN/IND", text(cards.get("Mira"), R.id.lang_code) + " " + text(cards.get("Anna"), R.id.lang_code));
        assertEquals("3 5", text(cards.get("Anna"), R.id.stream) + " " + text(cards.get("Mira"), R.id.stream));
        assertEquals(View.VISIBLE, cards.get("Tom").findViewById(R.id.stream).getVisibility());
        // The followers badge reads a space then the count, and one card hides it altogether.
        assertEquals(" 12", text(cards.get("Anna"), R.id.user_chats_with));
        assertEquals(View.GONE, cards.get("Ravi").findViewById(R.id.user_chats_with).getVisibility());
    }

    @Test
    public void tappingAGalleryCardOffersChatProfileAndReportForThatUser() {
        Activity activity = openTexts(0);
        View card = gallery(commentList(activity, "Every morning is a new page.")).getChildAt(0);
        // Tapping a card opens the user popup; its profile fragment is tagged userinfoprofile2 and
        // its report fragment takes the user's name as tag.
        card.performClick();
        checkUserMenu(activity, R.id.main_frame, BeldeRiaTest::tapPopupItem, idOf(text(card, R.id.name)), text(card, R.id.name), "userinfoprofile2", text(card, R.id.name));
    }

    @Test
    public void tappingACommentersAvatarOffersChatProfileAndReportForThem() {
        Activity activity = openTexts(0);
        // Row 1 is the newest comment, by user 505, whose popup uses the tags userinfoprofile3 and
        // dlg9.
        row(commentList(activity, "Every morning is a new page."), 1).findViewById(R.id.photo).performClick();
        checkUserMenu(activity, R.id.main_frame, BeldeRiaTest::tapPopupItem, "505", "Sam", "userinfoprofile3", "dlg9");
    }

    @Test
    public void tappingThePostOrACommentSpeaksItOnlyWhileSpeechIsOn() {
        Activity activity = openTexts(0);
        RecyclerView list = commentList(activity, "Every morning is a new page.");
        int before = spoken().size();
        row(list, 0).findViewById(R.id.post_text).performClick();
        row(list, 1).findViewById(R.id.comment_text).performClick();
        // Each tap speaks the tapped text once while speech is on; row 1 holds Comment 25, the
        // newest.
        assertEquals("[Every morning is a new page., Comment 25]", spoken().subList(before, spoken().size()).toString());
        setSpeech(activity, false);
        row(list, 0).findViewById(R.id.post_text).performClick();
        row(list, 1).findViewById(R.id.name).performClick();
        // With speech switched off, the post tap and the name tap add nothing to what was spoken.
        assertEquals(before + 2, spoken().size());
    }

    @Test
    public void chatAndMarketRowsOpenTheChatRoomAndTheStorePage() {
        Activity activity = launchBeldeRia();
        RecyclerView menu = (RecyclerView) fragment(activity, R.id.main_frame).getView();
        menu.getChildAt(4).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.prilano", market.getAction() + " " + market.getData());
        // Row 3, Chat, puts a ChatFragment with no arguments in main_frame, unlike the chats from
        // the user menus, which carry a user id and name.
        menu.getChildAt(3).performClick();
        Fragment chat = fragment(activity, R.id.main_frame);
        assertTrue(chat instanceof ChatFragment);
        assertEquals(null, chat.getArguments());
    }

    @Test
    public void textsScreenWelcomesTheUserAndLetsADigitsNameBeEdited() {
        Activity activity = openTexts(0);
        String name = com.aosc.brucha.registration.DeviceInfoSingleton.getInstance().getDeviceInfo().user_name;
        // The title bar greets the device's user by name, and tapping it opens a dialog.
        assertEquals("Welcome, " + name + "!", ((TextView) activity.findViewById(R.id.brucha_title)).getText());
        activity.findViewById(R.id.brucha_title).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuRowsKeepToTheirOwnHeadersWhenTheyAreMissingUntitledOrShareAName() {
        // Started without the result extra, the menu has only the Chat and Market rows.
        RecyclerView bare = (RecyclerView) fragment(Robolectric.setupActivity(BeldeRiaFragmentActivity.class), R.id.main_frame).getView();
        assertEquals("[Chat, Market]", texts(bare, R.id.brucha_row_title).toString());
        JsonArray headers = server.data.getAsJsonArray("headers");
        // Two copies of the third header are added: one without a title at the front, one retitled
        // Family at the end.
        JsonObject untitled = headers.get(2).getAsJsonObject().deepCopy();
        untitled.remove("header");
        JsonObject repeated = headers.get(2).getAsJsonObject().deepCopy();
        repeated.addProperty("header", "Family");
        headers.asList().add(0, untitled);
        headers.add(repeated);
        try {
            Activity activity = launchBeldeRia();
            RecyclerView menu = (RecyclerView) fragment(activity, R.id.main_frame).getView();
            // Worked: the array becomes the untitled copy, the three headers, then the Family
            // copy; the menu shows no row for the untitled one and keeps the copy as a second
            // Family row with its own author.
            assertEquals("[Morning thoughts, Family, Evening rest, Family]", texts(menu, R.id.brucha_row_title).subList(0, 4).toString());
            assertEquals("[Leela, Arjun, Priya, Priya]", texts(menu, R.id.brucha_row_text2).subList(0, 4).toString());
            // Child 1 is the first Family row; it must open its own texts, not the copy's, which
            // the spoken first text confirms.
            menu.getChildAt(1).performClick();
            waitFor(() -> fragment(activity, R.id.main_frame) instanceof TextViewFragment);
            assertEquals("Call your mother today.", spoken().get(spoken().size() - 1));
        } finally {
            // Index 4 goes first so that index 0 still names the untitled copy when it is removed,
            // leaving the three original headers.
            headers.remove(4);
            headers.remove(0);
        }
    }

    @Test
    public void textsThatComeAfterTheMenuWasHiddenOrLeftAreHarmless() {
        // One normal launch yields the intent that carries the headers, so each round can build a
        // fresh menu from it.
        Intent next = launchBeldeRia().getIntent();
        for (boolean home : new boolean[] {true, false}) {
            ActivityController<BeldeRiaFragmentActivity> menu = Robolectric.buildActivity(BeldeRiaFragmentActivity.class, next).setup();
            ((RecyclerView) fragment(menu.get(), R.id.main_frame).getView()).getChildAt(0).performClick();
            menu.pause().saveInstanceState(new Bundle()).stop();
            if (!home) menu.destroy();
            settle();
            // After Home, coming back shows the texts screen that the late answer opened.
            if (home) assertTrue(fragment(menu.restart().resume().get(), R.id.main_frame) instanceof TextViewFragment);
        }
    }

    @Test
    public void headerWithoutTextsAndCommentWithoutCountryAreHarmless() {
        JsonObject empty = server.data.getAsJsonArray("headers").get(0).getAsJsonObject().deepCopy();
        // A copy of the first header with an empty texts array is added as index 3; opening it
        // must give a screen with no tabs.
        empty.add("texts", new JsonArray());
        server.data.getAsJsonArray("headers").add(empty);
        try {
            Activity activity = openTexts(3);
            assertEquals("[]", tabs(activity).toString());
        } finally {
            server.data.getAsJsonArray("headers").remove(3);
        }
        RecyclerView list = commentList(openTexts(0), "Every morning is a new page.");
        // Row 1's commenter has a country, shown in parentheses after the name; row 3's has none,
        // so only a trailing space follows.
        assertEquals("Sam (DEU)", text(row(list, 1), R.id.name));
        assertEquals("Mira ", text(row(list, 3), R.id.name));
    }
}
