// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: a fragment
// that sets the activity's title bar.
package com.aosc.brucha.fragments;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.prilano.R;

public class BaseFragment extends Fragment {

    public void setTitle(String title, boolean visible) {
        TextView titleView = getActivity().findViewById(R.id.brucha_title);
        titleView.setText(title);
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
