/*
 * Checks that the SelraRa menu, held in the network_users_value container, comes up with its three
 * script rows followed by Chat and Market, titled from PlaceboSelraRaResources.
 */
package com.prilano;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.selrara.PlaceboSelraRaFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlaceboSelraRaStartTest extends AppTest {

    @Test
    public void menuShowsItsFiveRows() {
        PlaceboSelraRaFragmentActivity activity = Robolectric.setupActivity(PlaceboSelraRaFragmentActivity.class);
        RecyclerView menu = (RecyclerView) activity.getFragmentManager()
                .findFragmentById(R.id.network_users_value).getView();
        // The rows are checked at once, without waiting on any request.
        assertEquals("[Start healing, How it works, Comments, Chat, Market]", texts(menu, R.id.brucha_row_title).toString());
    }
}
