package com.prilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aosc.brucha.fragments.ChatFragment;
import com.aosc.brucha.fragments.ReportFragment;
import com.aosc.brucha.fragments.UserInfoFragment;
import com.belderia.BeldeRiaFragmentActivity;
import com.belderia.BeldeRiaLaunchActivity;
import com.belderia.viewingtext.TextViewFragment;
import com.prilano.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/** Starts the stub server on the api_url port and waits on the main looper for the apps' answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Tests that change its data or comments undo the change in finally blocks.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Uses the app's own api_url resource, so the apps reach the stub with no other setup.
        server = StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_url));
    }

    /** Runs the main looper (its clock 50 ms a turn, for timers) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time; the looper clock moves separately, 50 ms per turn.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moving the looper clock lets posted delays and timers fire; the short real sleep
            // gives background answers time to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives requests that should change nothing the time to do so. */
    protected static void settle() {
        // At 10 ms of sleep a turn this is at most about 50 turns, moving the looper clock up to
        // roughly 2.5 s.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Profile, report abuse and chat from a user's popup menu (items tapped by tapItem), each for that user. */
    protected static void checkUserMenu(Activity activity, int container, IntConsumer tapItem, String userId, String name,
                                        String profileTag, String reportTag) {
        // Tap order matters: profile and report open as tagged fragments, then item 0 replaces the
        // container with the chat.
        tapItem.accept(1);
        activity.getFragmentManager().executePendingTransactions();
        Fragment profile = activity.getFragmentManager().findFragmentByTag(profileTag);
        assertTrue(profile instanceof UserInfoFragment);
        assertEquals(userId, profile.getArguments().getString("user_id"));
        tapItem.accept(2);
        activity.getFragmentManager().executePendingTransactions();
        Fragment report = activity.getFragmentManager().findFragmentByTag(reportTag);
        assertTrue(report instanceof ReportFragment);
        assertEquals(userId, report.getArguments().getString("user_id"));
        tapItem.accept(0);
        Fragment chat = fragment(activity, container);
        assertTrue(chat instanceof ChatFragment);
        assertEquals(userId + " " + name, chat.getArguments().getString("userId") + " " + chat.getArguments().getString("name"));
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
    }

    /** Launches BeldeRia as the launcher does and follows it to the menu activity it starts. */
    protected static Activity launchBeldeRia() {
        Activity launch = Robolectric.setupActivity(BeldeRiaLaunchActivity.class);
        // The launch activity finishes only after the headers answer, so this also waits for the
        // request.
        waitFor(launch::isFinishing);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(BeldeRiaFragmentActivity.class.getName(), next.getComponent().getClassName());
        // Built from the very intent the launch activity sent, so it carries the "result" extra as
        // in the app.
        return Robolectric.buildActivity(BeldeRiaFragmentActivity.class, next).setup().get();
    }

    protected static Fragment fragment(Activity activity, int container) {
        // Commits pending transactions first so a fragment just requested is found.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(container);
    }

    /** Launches BeldeRia and taps the menu row of that header. */
    protected static Activity openTexts(int header) {
        // header is a row index; the rows after the server's headers are Chat and Market.
        Activity activity = launchBeldeRia();
        ((RecyclerView) fragment(activity, R.id.main_frame).getView()).getChildAt(header).performClick();
        waitFor(() -> fragment(activity, R.id.main_frame) instanceof TextViewFragment);
        return activity;
    }

    /** The comment list of the pager page with that text, once its first comments are in. */
    protected static RecyclerView commentList(Activity activity, String text) {
        ViewPager pager = fragment(activity, R.id.main_frame).getView().findViewById(R.id.textsPager);
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = pager.getChildAt(i).findViewById(R.id.commentList);
                View header = list.getChildAt(0);
                // Row 0 of each list is the post; its text picks the right page, since the pager
                // keeps more than one page alive.
                if (header != null && text.equals(((TextView) header.findViewById(R.id.post_text)).getText().toString())) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row at that position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition binds the row only at a later layout, so wait until its holder exists.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls a list showing the first 20 of text 101's 25 comments (from row `first`) to its end:
     * the next page holds the last five, and that short page ends paging, so a comment added to the
     * server afterwards is not fetched by scrolling again.
     */
    protected void checkPagingUntilAShortPage(RecyclerView list, int first) {
        // first is 1 where a post row sits above the comments, 0 where none does.
        assertEquals(first + 20, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(first + 19);
        // Reaching the end fetches the next page: 20 plus the last 5 gives 25 rows after first.
        waitFor(() -> list.getAdapter().getItemCount() == first + 25);
        // Newest first, so after Comment 25 down to Comment 6, row first + 20 holds Comment 5.
        assertEquals("Comment 5", text(row(list, first + 20), R.id.comment_text));
        // A 26th comment on the server; a list still paging would fetch it.
        server.comments("101").add(server.comments("101").get(0));
        try {
            list.smoothScrollToPosition(first + 24);
            settle();
            assertEquals(first + 25, list.getAdapter().getItemCount());
        } finally {
            // Index 25 is the copy added above.
            server.comments("101").remove(25);
        }
    }

    /** The text of the view with that id in each row the list shows (rows without it left out). */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Whether the image view shows the server's 64 px image rather than a placeholder. */
    protected static boolean loaded(android.widget.ImageView image) {
        // Width 64 tells the server's image apart from a placeholder drawable.
        return image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
    }

    protected static List<String> spoken() {
        // The spoken texts of the most recently created TextToSpeech.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** Switches speech on or off in the title bar's settings dialog. */
    protected static void setSpeech(Activity activity, boolean on) {
        activity.findViewById(R.id.brucha_settings).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // Item 0 switches speech on, item 1 off.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(on ? 0 : 1);
    }
}
