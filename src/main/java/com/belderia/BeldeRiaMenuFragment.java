/*
 * Shows a menu whose rows are the headers parsed from the gdHeaders JSON argument, followed by
 * chat and market rows. onCreateView fills headerList before the base class builds its view,
 * getRows turns it into row titles, and headerIndex maps a row position back to headerList,
 * skipping headers without text. A tap that the base class's onItemClick does not consume fetches
 * that header's texts with GetGdTexts and, once they arrive, replaces the menu with a
 * TextViewFragment on the back stack. The inner adapter fills each row's image, author name and
 * text count from the matching header.
 */
package com.belderia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aosc.brucha.fragments.MenuAdapter;
import com.aosc.brucha.fragments.MenuFragment;
import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.Resources;
import com.prilano.R;
import com.belderia.json.GdHeader;
import com.belderia.json.GdHeadersResponse;
import com.belderia.viewingtext.TextViewFragment;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BeldeRiaMenuFragment extends MenuFragment {

    /**
     * Parsed headers in server order; GetGdTexts and the row adapter work with indexes into this
     * list, not with row positions.
     */
    private List<GdHeader> headerList;
    /**
     * Row titles, rebuilt by every getRows call; header rows with text come first, then the two
     * fixed rows.
     */
    private List<String> items;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header JSON arrives as a string argument. If it is absent, Gson returns null and the
        // menu holds only chat and market.
        String gdHeaders = getArguments().getString("gdHeaders");
        GdHeadersResponse gdHeadersResponse = new Gson().fromJson(gdHeaders, GdHeadersResponse.class);
        headerList = gdHeadersResponse != null ? gdHeadersResponse.getGdHeaders() : new ArrayList<GdHeader>();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter setListViewAdapter() {
        return new IndianMenuAdapter(this, getRows(), getActivity());
    }

    @Override
    protected String[] getRows() {
        // Rebuilt from scratch so repeated calls don't pile up rows. Example: headers A, (no
        // text), B give rows A, B, chat, market.
        items = new ArrayList<String>();
        for (GdHeader header : headerList) {
            if (header.getHeader() != null)
                items.add(header.getHeader());
        }
        items.add(Resources.chat);
        items.add(Resources.market);
        return items.toArray(new String[items.size()]);
    }

    /** The headerList index of a header row; headers without text have no row. */
    private int headerIndex(int row) {
        // row is counted down only on headers that have text, since && skips the decrement when
        // getHeader is null. Example: headers A, null, B and row 1: index 0 drops row to 0, index
        // 1 is passed over, index 2 sees row 0 and returns 2. row must be below the number of
        // headers with text.
        for (int index = 0; ; index++) {
            if (headerList.get(index).getHeader() != null && row-- == 0) return index;
        }
    }

    @Override
    public boolean onItemClick(View view, final int position) {
        // getRows is rebuilt here only for its length, which includes the chat and market rows.
        if (position < getRows().length) {
            // The base class's onItemClick runs first; only when it returns false is position
            // treated as a header row.
            if (!super.onItemClick(view, position)) {
                // The id sent below comes from this headerList index, so headers without text
                // still count toward it.
                final int index = headerIndex(position);
                final String postHeader = headerList.get(index).getHeader();
                // The server header id is one-based: index 0 is sent as "1".
                API.prepareRequest("GetGdTexts")
                        .putParam("gd_header", "" + (index + 1))
                        .putParam("lang", Locale.getDefault().getLanguage())
                        .downloadString(new API.ApiListener<String>() {
                            @Override
                            public void loadComplete(String gdTexts) {
                                // A menu that was left before the texts came has nothing to show them in.
                                if (!isAdded()) return;
                                TextViewFragment textViewFragment = new TextViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("postHeader", postHeader);
                                bundle.putString("gdTexts", gdTexts);
                                bundle.putString("user_id", getArguments().getString("user_id"));
                                bundle.putString("user_name", getArguments().getString("user_name"));
                                bundle.putString("category", headerList.get(index).getCategoryImg());
                                textViewFragment.setArguments(bundle);
                                // commitAllowingStateLoss is used because the reply can arrive
                                // after the activity has saved its state, when a plain commit
                                // throws; addToBackStack lets Back return to the menu.
                                getFragmentManager().beginTransaction().replace(R.id.main_frame, textViewFragment)
                                        .addToBackStack(null).commitAllowingStateLoss();
                            }

                            @Override
                            public void loadError(String error) {
                                // The toast is shown only while attached, since getActivity
                                // returns null once the fragment is detached.
                                if (isAdded()) Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
        // Every tap is reported as handled, including positions at or past the row count.
        return true;
    }

    /**
     * Adds per-header decoration to the base menu rows.
     */
    public class IndianMenuAdapter extends MenuAdapter {

        /**
         * Position of the row being bound, kept because setMenuItemAppearance receives only the
         * row's name.
         */
        private int bindPosition;

        public IndianMenuAdapter(MenuFragment menuFragment, String[] rows, Context context) {
            super(menuFragment, rows, context);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // Rows are told apart by position: two headers may share a name.
            bindPosition = position;
            super.onBindViewHolder(holder, position);
        }

        @Override
        protected void setMenuItemAppearance(String positionName, ImageView categoryImageView, TextView countTextView, final TextView authorNameTextView) {
            categoryImageView.setVisibility(View.VISIBLE); //Get header image
            // One placeholder drawable covers loading, empty and failed image URIs; images are
            // cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(org.linphone.R.drawable.dialer_alt_back)
                    .showImageForEmptyUri(org.linphone.R.drawable.dialer_alt_back)
                    .showImageOnLoading(org.linphone.R.drawable.dialer_alt_back)
                    .considerExifParams(true)
                    .build();
            // bindPosition is a row position, so headerIndex turns it into the headerList index.
            GdHeader header = headerList.get(headerIndex(bindPosition));
            ImageLoader.getInstance().displayImage(header.getCategoryImg(),
                    categoryImageView, options);
            //Get author name
            authorNameTextView.setText(header.getAuthorName());
            authorNameTextView.setVisibility(View.VISIBLE);
            //Get texts count
            countTextView.setText(header.getTextsCount());
            countTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id, 0.
            return 0;
        }
    }
}
