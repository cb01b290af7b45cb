/*
 * Shows users as cards in a RecyclerView and opens per-user actions from a popup menu. addAll
 * appends users and refreshes the list. onBindViewHolder fills each card through small setter
 * helpers; because cards are recycled, each helper hides or resets its view before deciding what
 * to show. The avatar loads asynchronously through Universal Image Loader, and its completion
 * callback resizes the avatar and the name to the bitmap's aspect ratio. Tapping a card opens a
 * menu whose choices open a chat, a report dialog or a profile dialog through the activity's
 * fragment manager.
 */
package com.belderia.viewingtext;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aosc.brucha.fragments.ChatFragment;
import com.aosc.brucha.fragments.ReportFragment;
import com.aosc.brucha.fragments.UserInfoFragment;
import com.aosc.brucha.registration.Resources;
import com.aosc.brucha.search.User;
import com.prilano.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    /**
     * Backing list, owned by the adapter; it only grows through addAll and keeps duplicates.
     */
    private List<User> users;

    private LayoutInflater inflater;

    private Activity mActivity;

    /**
     * The inflater builds every card, and the activity's fragment manager hosts the screens the
     * card menu opens.
     */
    public HorizontalAdapter(LayoutInflater inflater, Activity activity) {
        this.mActivity = activity;
        this.inflater = inflater;
        users = new ArrayList<User>();
    }

    /**
     * Appends the list as given; notifyDataSetChanged rebinds every visible row, not only the new
     * ones.
     */
    public void addAll(List<User> list) {
        users.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; passing parent
        // still lets the layout's params resolve.
        View view = inflater.inflate(
                R.layout.im_card_item_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Cancels any avatar load still bound to this ImageView, so a slow load started for the
        // card's previous user cannot land on it after rebinding.
        ImageLoader.getInstance().cancelDisplayTask(holder.ava);
        final User user = users.get(position);
        setName(holder, user.username);
        setImage(holder, user.avatar);

        setStream(holder, user.photos, user.stream);
        // Builds "LANG/COUNTRY", e.g. "en" and "usa" give "EN/USA", and a country of "0" gives
        // "EN/--"; both fields must be non-null.
        setLangCode(holder, user.language_639_1.toUpperCase() + "/" + ((user.country_iso3.toUpperCase().equals("0")) ? "--" : user.country_iso3.toUpperCase()));
        // gender must be non-null, because setGender calls equals on it.
        setGender(holder, user.gender, user.age);
        setUserChatsWith(holder, user.followers);
        // The listener is set on every bind so it captures the user now at this position, not the
        // card's earlier occupant.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showUserMenu(holder, v, user);
            }
        });
    }


    @Override
    public int getItemCount() {
        return users.size();
    }


    private void setName(ViewHolder holder, String username) {
        // A recycled card may still hold the width an earlier avatar narrowed the name to.
        holder.name.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.name.setText(username);
    }

    /**
     * Loads the avatar URL into the card; only a completed load changes the layout, while a
     * failure or an empty URI leaves the placeholder in place.
     */
    private void setImage(final ViewHolder holder, String avatar) {
        // Uses one placeholder for loading, failure and empty URI. resetViewBeforeLoading clears
        // the recycled ImageView so the previous user's picture is not shown while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(org.linphone.R.drawable.dialer_alt_back)
                .showImageForEmptyUri(org.linphone.R.drawable.dialer_alt_back)
                .showImageOnLoading(org.linphone.R.drawable.dialer_alt_back)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(avatar, holder.ava, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The layout pass this schedules runs after the callback, so it picks up the
                // widths written into the layout params below, which are changed in place.
                holder.ava.requestLayout();
                int holderViewWidth = holder.view.getWidth();
                // The ratio is width over height, so a portrait bitmap gives less than 1.
                float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                int avatarHeight = holder.ava.getHeight();
                // Portrait images narrower than the card are cropped. Example: card 200 wide,
                // avatar 300 high, bitmap 300x600: ratio 0.5, and 300*0.5=150 < 200, so this
                // branch runs.
                if (ratio < 1 && avatarHeight * ratio < holderViewWidth) {
                    holder.ava.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // If the card is no wider than the avatar is high, the avatar fills the card
                    // width. Otherwise it becomes a square of the avatar height, and the name is
                    // held to that width.
                    if (holderViewWidth <= avatarHeight) {
                        holder.ava.getLayoutParams().width = holderViewWidth;
                    } else {
                        holder.ava.getLayoutParams().width = avatarHeight;
                        holder.name.getLayoutParams().width = avatarHeight;
                    }
                } else {
                    // Landscape, square, or wide-enough portrait images are shown whole, with the
                    // width set from the height. Example: height 200 and bitmap 600x400 give ratio
                    // 1.5 and width 300.
                    holder.ava.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.ava.getLayoutParams().width = (int) (avatarHeight * ratio);
                    // Compared against the unrounded product, while the next line sets the width
                    // to the truncated one.
                    if (holder.name.getWidth() > avatarHeight * ratio) {
                        holder.name.getLayoutParams().width = (int) (avatarHeight * ratio);
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }


    /**
     * Hides and clears the badge first, so null or unlisted codes leave it hidden. Codes "0" and
     * "2" share an icon and may add a photo count; the other listed codes show only an icon.
     */
    private void setStream(ViewHolder holder, String photos, String stream) {
        holder.stream.setVisibility(View.GONE);
        holder.stream.setText("");
        if (stream != null) {
            switch (stream) {
                case "0":
                    holder.stream.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.contacts_add_over, 0, 0, 0);
                    // The photo count is shown only when present and not "0".
                    if (photos != null && !photos.equals("0"))
                        holder.stream.setText(photos);
                    holder.stream.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    holder.stream.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.dialer_address_background, 0, 0, 0);
                    holder.stream.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    holder.stream.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.contacts_add_over, 0, 0, 0);
                    if (photos != null && !photos.equals("0"))
                        holder.stream.setText(photos);
                    holder.stream.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    holder.stream.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.contact_cancel_default, 0, 0, 0);
                    holder.stream.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    holder.stream.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.conf_video, 0, 0, 0);
                    holder.stream.setVisibility(View.VISIBLE);
                    break;
                case "5":
                    holder.stream.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.contact_delete_over, 0, 0, 0);
                    holder.stream.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * Sets the label text as given; the format is built in onBindViewHolder.
     */
    public void setLangCode(ViewHolder holder, String langCode) {
        holder.langCode.setText(langCode);
    }

    /**
     * Codes "1" and "2" always show an icon and tint the age text to match, while any other code
     * shows the badge only when an age is known. When age is null or "0" under "1" or "2", the
     * text is emptied.
     */
    public void setGender(ViewHolder holder, String gender, String age) {
        holder.gender.setVisibility(View.GONE);
        if (gender.equals("1")) {
            holder.gender.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.contact_cancel, 0, 0, 0);
            holder.gender.setVisibility(View.VISIBLE);
            holder.gender.setText("");
            if (age != null && !age.equals("0")) {
                holder.gender.setTextColor(holder.gender.getContext().getResources().getColor(R.color.female_color));
                holder.gender.setText(age);
            }
        } else if (gender.equals("2")) {
            holder.gender.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.contact_ok_default, 0, 0, 0);
            holder.gender.setVisibility(View.VISIBLE);
            holder.gender.setText("");
            if (age != null && !age.equals("0")) {
                holder.gender.setTextColor(holder.gender.getContext().getResources().getColor(R.color.male_color));
                holder.gender.setText(age);
            }
        } else if (age != null && !age.equals("0")) {
            holder.gender.setCompoundDrawablesWithIntrinsicBounds(org.linphone.R.drawable.contact_delete_default, 0, 0, 0);
            holder.gender.setTextColor(holder.gender.getContext().getResources().getColor(com.gamainmodule.R.color.primary_text_default_material_light));
            holder.gender.setText(age);
            holder.gender.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hidden unless followers is present and not "0"; the count is prefixed with a space.
     */
    private void setUserChatsWith(ViewHolder holder, String followers) {
        holder.userChatsWith.setVisibility(View.GONE);
        if (followers != null && !followers.equals("0")) {
            holder.userChatsWith.setText(" " + followers);
            holder.userChatsWith.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a popup with three titled items. Clicks are matched by comparing the item's string
     * form to the same titles used to add them.
     */
    private void showUserMenu(final ViewHolder holder,final View v, final User user) {
        PopupMenu popup = new PopupMenu(holder.view.getContext(), v);
        popup.getMenu().add(Resources.chat);
        popup.getMenu().add(Resources.profile);
        popup.getMenu().add(Resources.report_abuse);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (String.valueOf(item).equals(Resources.chat)) {
                    // The chat screen gets the user's id, name, language, country, city, avatar
                    // and stream code as string arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", user.userid);
                    bundle.putString("name", user.username);
                    bundle.putString("lang", user.language);
                    bundle.putString("loc", user.country);
                    bundle.putString("city", user.city);
                    bundle.putString("avatar", user.avatar);
                    bundle.putString("stream", user.stream);
                    ChatFragment chatFragment = new ChatFragment();
                    chatFragment.setArguments(bundle);
                    // Replaces the main frame's content and adds the change to the back stack, so
                    // Back returns to this list.
                    mActivity.getFragmentManager().beginTransaction()
                            .addToBackStack(null).replace(R.id.main_frame, chatFragment).commit();
                }
                if (String.valueOf(item).equals(Resources.report_abuse)) {
                    ReportFragment reportFragment = ReportFragment.newInstance(user.userid);
                    // The report dialog is tagged with the username, so its tag varies per user.
                    reportFragment.show(mActivity.getFragmentManager(),user.username);
                }
                if (String.valueOf(item).equals(Resources.profile)) {
                    DialogFragment profileDialog = new UserInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", user.userid);
                    profileDialog.setArguments(bundle);
                    profileDialog.show(mActivity.getFragmentManager(), "userinfoprofile2");
                }

                // Every item counts as handled, including one matching none of the titles.
                return true;
            }
        });
    }


    /**
     * Caches the card's child views so binding skips repeated lookups. quantity is hidden once
     * here, and nothing in this adapter shows it again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView ava;
        private TextView name;
        private TextView gender;
        private TextView userChatsWith;
        private TextView langCode;
        private TextView stream;
        private TextView quantity;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            name = (TextView) itemView.findViewById(R.id.name);
            ava = (ImageView) itemView.findViewById(R.id.avatar);
            langCode = (TextView) itemView.findViewById(R.id.lang_code);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            quantity.setVisibility(View.GONE);
            gender = (TextView) itemView.findViewById(R.id.gender);
            userChatsWith = (TextView) itemView.findViewById(R.id.user_chats_with);
            stream = (TextView) itemView.findViewById(R.id.stream);
        }
    }

}
