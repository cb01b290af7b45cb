package com.prilano;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selrara.PlaceboSelraRaFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceboSelraRaStartTest {

    @Test
    public void menuShowsItsFiveRows() {
        PlaceboSelraRaFragmentActivity activity = Robolectric.setupActivity(PlaceboSelraRaFragmentActivity.class);
        RecyclerView menu = (RecyclerView) activity.getFragmentManager()
                .findFragmentById(R.id.network_users_value).getView();
        String[] titles = new String[menu.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) menu.getChildAt(i).findViewById(R.id.brucha_row_title)).getText().toString();
        }
        assertEquals("[Start healing, How it works, Comments, Chat, Market]", java.util.Arrays.toString(titles));
    }
}
