/*
 * Checks the BeldeRia menu built from the stub server's headers.
 */
package com.prilano;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

public class BeldeRiaStartTest extends AppTest {

    @Test
    public void menuListsTheServersHeadersThenChatAndMarket() {
        Activity activity = launchBeldeRia();
        RecyclerView menu = (RecyclerView) activity.getFragmentManager().findFragmentById(R.id.main_frame).getView();
        assertEquals("[Morning thoughts, Family, Evening rest, Chat, Market]", texts(menu, R.id.brucha_row_title).toString());
        // The subList keeps to the three header rows, since the Chat and Market rows come after
        // them.
        assertEquals("[Leela, Arjun, Priya]", texts(menu, R.id.brucha_row_text2).subList(0, 3).toString());
        assertEquals("[3, 2, 2]", texts(menu, R.id.brucha_row_text1).subList(0, 3).toString());
        // The first row's category image counts as loaded once it is the server's 64 px bitmap.
        waitFor(() -> loaded(menu.getChildAt(0).findViewById(R.id.brucha_row_icon)));
    }
}
