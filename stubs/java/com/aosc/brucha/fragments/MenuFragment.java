// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: a menu list
// whose Chat and Market rows it handles itself.
package com.aosc.brucha.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aosc.brucha.registration.Resources;
import com.prilano.R;

public abstract class MenuFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.brucha_menu, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(setListViewAdapter());
        return list;
    }

    protected abstract RecyclerView.Adapter setListViewAdapter();

    protected abstract String[] getRows();

    /** Opens the common chat room or the store page; true when the row was one of those two. */
    public boolean onItemClick(View view, int position) {
        String row = getRows()[position];
        if (row.equals(Resources.chat)) {
            int container = ((View) getView().getParent()).getId();
            getFragmentManager().beginTransaction().replace(container, new ChatFragment())
                    .addToBackStack(null).commit();
            return true;
        }
        if (row.equals(Resources.market)) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
            return true;
        }
        return false;
    }
}
