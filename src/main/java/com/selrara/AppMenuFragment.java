/*
 * Builds the app's main menu of five rows and opens a screen for three of them, passing taps on
 * the other two rows to the parent menu. When the view is created it asks the server for
 * "GetGdTexts" with gd_header set to "1" and keeps the first returned text and its id. Those two
 * values are later handed to the help screen and the comments screen when their rows are tapped.
 * Each locally handled row replaces the shared container with a new fragment on the back stack,
 * and the inner adapter picks icons for those rows.
 */
package com.selrara;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aosc.brucha.fragments.MenuAdapter;
import com.aosc.brucha.fragments.MenuFragment;
import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.Resources;
import com.prilano.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMenuFragment extends MenuFragment {

    private String mTextId;
    private String mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are filled only inside loadComplete, so if a row is tapped before it has run,
        // the help or comments screen receives null.
        API.prepareRequest("GetGdTexts")
                .putParam("gd_header", "1")
                .downloadString(new API.ApiListener<String>() {
                    @Override
                    public void loadComplete(String json) {
                        try {
                            // Only the first element of "gdtexts" is read; an empty array or a
                            // missing key throws JSONException, which is caught below and leaves
                            // both fields as they were.
                            JSONObject jsonObject = new JSONObject(json).getJSONArray("gdtexts").getJSONObject(0);
                            mText = jsonObject.getString("text");
                            mTextId = jsonObject.getString("text_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // On error both fields keep their previous values, null on first use.
                    @Override
                    public void loadError(String error) {

                    }
                });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String[] getRows() {
        return new String[]{
                PlaceboSelraRaResources.start_healing,
                PlaceboSelraRaResources.how_it_works,
                PlaceboSelraRaResources.comments,
                Resources.chat,
                Resources.market
        };
    }

    @Override
    public boolean onItemClick(View v, int position) {
        // The position indexes the same array the adapter was given in setListViewAdapter, so both
        // must keep the same order; rows are then matched by string value, and the first equal
        // branch wins.
        String menuItem = getRows()[position];

        if (menuItem.equals(PlaceboSelraRaResources.start_healing)) {
            Fragment fragment = new HealingFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            // Adding to the back stack lets Back return to this menu, which sits in the same
            // container and is replaced here.
            transaction.replace(R.id.network_users_value, fragment).commit();

        } else if (menuItem.equals(PlaceboSelraRaResources.how_it_works)) {
            Fragment fragment = HowToFragment.newInstance(mText);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.replace(R.id.network_users_value, fragment).commit();
        } else if (menuItem.equals(PlaceboSelraRaResources.comments)) {
            Fragment fragment = CommentsFragment.newInstance(mTextId);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.replace(R.id.network_users_value, fragment).commit();
        } else  {
            super.onItemClick(v, position);
        }

        // Every row returns false, whether it was handled here or by the parent.
        return false;
    }

    @Override
    protected PlMenuAdapter setListViewAdapter() {
        // The adapter gets the same rows as onItemClick, so displayed positions line up with the
        // branches there.
        return new PlMenuAdapter(this, getRows(), getActivity());
    }

    class PlMenuAdapter extends MenuAdapter {
        public PlMenuAdapter(MenuFragment menuFragment, String[] rows, Context context) {
            super(menuFragment, rows, context);
        }

        @Override
        protected void setMenuItemAppearance(String positionName, ImageView icon, TextView subHeadText, TextView newCount) {
            // Sub-heading and count are hidden for every row, including chat and market, whose
            // icon is not set by this method.
            subHeadText.setVisibility(View.GONE);
            newCount.setVisibility(View.GONE);

            if (positionName.equals(PlaceboSelraRaResources.start_healing)) {
                icon.setImageResource(org.linphone.R.drawable.contact_edit);
            } else if (positionName.equals(PlaceboSelraRaResources.how_it_works)) {
                icon.setImageResource(org.linphone.R.drawable.contact_edit_default);
            } else if (positionName.equals(PlaceboSelraRaResources.comments)) {
                icon.setImageResource(org.linphone.R.drawable.contact_add_contact);
            }
        }
    }
}
