// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: menu rows of
// icon, title and two small texts; the app draws its own rows, this draws Chat and Market.
package com.aosc.brucha.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aosc.brucha.registration.Resources;
import com.prilano.R;

public abstract class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.RowHolder> {

    private final MenuFragment menuFragment;
    private final String[] rows;
    private final Context context;

    public MenuAdapter(MenuFragment menuFragment, String[] rows, Context context) {
        this.menuFragment = menuFragment;
        this.rows = rows;
        this.context = context;
    }

    protected abstract void setMenuItemAppearance(String positionName, ImageView icon, TextView text1, TextView text2);

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.brucha_menu_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        String row = rows[position];
        holder.title.setText(row);
        if (row.equals(Resources.chat) || row.equals(Resources.market)) {
            holder.icon.setImageResource(row.equals(Resources.chat)
                    ? android.R.drawable.sym_action_chat : android.R.drawable.stat_sys_download);
            holder.text1.setVisibility(View.GONE);
            holder.text2.setVisibility(View.GONE);
        } else {
            setMenuItemAppearance(row, holder.icon, holder.text1, holder.text2);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuFragment.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.length;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView text1;
        final TextView text2;

        RowHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.brucha_row_icon);
            title = view.findViewById(R.id.brucha_row_title);
            text1 = view.findViewById(R.id.brucha_row_text1);
            text2 = view.findViewById(R.id.brucha_row_text2);
        }
    }
}
