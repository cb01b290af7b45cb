package com.belderia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.belderia.json.GdHeader;
import com.belderia.json.GdHeadersResponse;
import com.belderia.viewingtext.TextViewFragment;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Menu listing server-supplied text headers, followed by the fixed chat and market rows.
 */
public class BeldeRiaMenuFragment extends MenuFragment {

    private List<GdHeader> headerList;
    private List<String> items;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header JSON arrives as a string argument. If it is absent, Gson returns null and the
        // next call throws.
        String gdHeaders = getArguments().getString("gdHeaders");
        GdHeadersResponse gdHeadersResponse = new Gson().fromJson(gdHeaders, GdHeadersResponse.class);
        // headerList must be filled before super.onCreateView, which builds the adapter and calls
        // getRows.
        headerList = gdHeadersResponse.getGdHeaders();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected RecyclerView.Adapter setListViewAdapter() {
        IndianMenuAdapter indianMenuAdapter = new IndianMenuAdapter(this, getRows(), getActivity());
        return indianMenuAdapter;
    }

    @Override
    protected String[] getRows() {
        items = new ArrayList<String>();
        for (GdHeader header : headerList) {
            if (header.getHeader() != null)
                items.add(header.getHeader());
        }
        // Chat and market always come last. With three headers they take positions 3 and 4.
        items.add(Resources.chat);
        items.add(Resources.market);
        return items.toArray(new String[items.size()]);
    }

    @Override
    public boolean onItemClick(View view, final int position) {
        // getRows() always counts the appended chat and market rows, so a click on them passes
        // this check. Only super.onItemClick returning true keeps headerList.get from running past
        // the header entries.
        if (position < getRows().length) {
            if (!super.onItemClick(view, position)) {
                final String postHeader = headerList.get(position).getHeader();
                // The server header id is one-based: position 0 is sent as "1".
                API.prepareRequest("GetGdTexts")
                        .putParam("gd_header", "" + (position + 1))
                        .putParam("lang", Locale.getDefault().getLanguage())
                        .downloadString(new API.ApiListener<String>() {
                            @Override
                            public void loadComplete(String gdTexts) {
                                TextViewFragment textViewFragment = new TextViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("postHeader", postHeader);
                                bundle.putString("gdTexts", gdTexts);
                                bundle.putString("user_id", getArguments().getString("user_id"));
                                bundle.putString("user_name", getArguments().getString("user_name"));
                                bundle.putString("category", headerList.get(position).getCategoryImg());
                                textViewFragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().replace(R.id.main_frame, textViewFragment)
                                        .addToBackStack(null).commit();
                            }

                            @Override
                            public void loadError(String error) {

                            }
                        });
            }
        }
        return true;
    }

    public class IndianMenuAdapter extends MenuAdapter {

        public IndianMenuAdapter(MenuFragment menuFragment, String[] rows, Context context) {
            super(menuFragment, rows, context);
        }

        @Override
        protected void setMenuItemAppearance(String positionName, ImageView categoryImageView, TextView countTextView, final TextView authorNameTextView) {
            categoryImageView.setVisibility(View.VISIBLE); //Get header image
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(org.linphone.R.drawable.dialer_alt_back)
                    .showImageForEmptyUri(org.linphone.R.drawable.dialer_alt_back)
                    .showImageOnLoading(org.linphone.R.drawable.dialer_alt_back)
                    .considerExifParams(true)
                    .build();
            // Failed, empty and still-loading images all show the same placeholder drawable.
            ImageLoader.getInstance().displayImage(headerList.get(items.indexOf(positionName)).getCategoryImg(),
                    categoryImageView, options);
            //Get author name
            authorNameTextView.setText(headerList.get(items.indexOf(positionName)).getAuthorName());
            authorNameTextView.setVisibility(View.VISIBLE);
            //Get texts count
            countTextView.setText(headerList.get(items.indexOf(positionName)).getTextsCount());
            countTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }
}
