/*
 * Shows a list of user comments in a RecyclerView: each row has an avatar, the author's name with
 * an optional country suffix, and the comment text. Rows are appended in pages through addAll, or
 * put at the top through addUserComment. Binding loads the avatar through the shared ImageLoader
 * and sets up the row's click listeners. Tapping the name or text stops any current speech and may
 * read the comment aloud. Tapping the avatar opens a popup menu for the author, whose entries open
 * a chat, a profile dialog or a report dialog.
 */
package com.selrara.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aosc.brucha.fragments.ChatFragment;
import com.aosc.brucha.fragments.ImChatFragment;
import com.aosc.brucha.fragments.PauseOnRecyclerScrollListener;
import com.aosc.brucha.fragments.ReportFragment;
import com.aosc.brucha.fragments.UserInfoFragment;
import com.aosc.brucha.registration.Resources;
import com.aosc.brucha.registration.SettingsDialog;
import com.aosc.brucha.registration.SettingsManager;
import com.aosc.brucha.views.CircledBitmapDisplayer;
import com.aosc.texttospeech.TTS;
import com.prilano.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selrara.models.PlComment;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 reports TYPE_HEADER and every other position reports TYPE_ITEM, but
     * onCreateViewHolder inflates the same comment layout for both, so the first row is still a
     * comment row.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    /**
     * Read again from the settings on each tap, so a change in settings takes effect without
     * rebinding.
     */
    private SettingsDialog.Tts state;
    LayoutInflater inflater;
    /**
     * Starts empty; index 0 is the top row, which is where addUserComment inserts.
     */
    List<PlComment> comments;
    Activity mActivity;
    private PauseOnRecyclerScrollListener pauseOnRecyclerScrollListener = new PauseOnRecyclerScrollListener(ImageLoader.getInstance(), false, true);

    public CommentListAdapter(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
        this.comments = new ArrayList<>();
        this.mActivity = activity;
    }

    /**
     * Appends after the current end and reports only the new range, so existing rows are not
     * rebound. For example, with 5 rows and 3 new comments, positions 5 to 7 are reported as
     * inserted.
     */
    public void addAll(List<PlComment> commentList){
        int currentSize = this.comments.size();
        this.comments.addAll(commentList);
        notifyItemRangeInserted(currentSize, commentList.size());
    }

    /**
     * Prepends the comment at position 0, so every existing row shifts down by one, and reports a
     * single insertion at the top.
     */
    public void addUserComment(PlComment comment){
        if (comments == null) {
            comments = new ArrayList<>();
        }
        this.comments.add(0, comment);
        notifyItemRangeInserted(0, 1);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list.
        return (null != comments && comments.size() > 0 ? comments.size() : 0);
    }

    private boolean isPositionHeader(int position) {
        if (position == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.comment, null);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so that the click listeners created below keep the comment bound to this position.
        final PlComment item = comments.get(position);
        // Selects the avatar displayer: circled, or CircledBitmapDisplayer(0, 4) for rounded
        // corners. Any other value keeps the builder's default displayer.
        int avatarType = mActivity.getResources().getInteger(org.linphone.R.id.dont);

        // One placeholder drawable is used while loading, on failure and for an empty URI.
        // Resetting the view before loading stops a recycled row from briefly showing the previous
        // avatar.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(org.linphone.R.drawable.dialer_alt_background)
                .showImageForEmptyUri(org.linphone.R.drawable.dialer_alt_background)
                .showImageOnLoading(org.linphone.R.drawable.dialer_alt_background)
                .resetViewBeforeLoading(true)
                .considerExifParams(true);

        if (avatarType == ImChatFragment.CIRCLED_AVATARS) {
            builder.displayer(new CircledBitmapDisplayer());
        } else if (avatarType == ImChatFragment.ROUNDED_CORNERS_AVATARS) {
            builder.displayer(new CircledBitmapDisplayer(0, 4));
        }
        DisplayImageOptions options = builder.build();
        // A recycled ImageView may still have a load running for its old row; cancelling it keeps
        // that older load from overwriting this row's avatar.
        ImageLoader.getInstance().cancelDisplayTask(((CommentViewHolder) holder).ava);
        ImageLoader.getInstance().displayImage(item.getAvatar(), ((CommentViewHolder) holder).ava, options);

        // Tapping the name or text reads the comment aloud when TTS is enabled
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = SettingsManager.getTtsSettings(mActivity);

                // Speech is interrupted before the setting is checked, so a tap stops playback
                // even when TTS is off, and a tap while speaking restarts with this comment.
                TTS.interruptTts();
                if (state == SettingsDialog.Tts.TTS_ON) {
                    TTS.play(item.getPlComment());
                }
            }
        };

        // A country value of "0" gives no suffix, so the name ends with a single space. Any other
        // value is put in parentheses, e.g. "DE" gives "Name (DE)".
        String country = "";
        if (item.getCountry().equals("0")) {
            country = "";
        } else {
            country = "(" + item.getCountry() + ")";
        }

        ((CommentViewHolder) holder).name.setOnClickListener(onClickListener);
        ((CommentViewHolder) holder).comment.setOnClickListener(onClickListener);
        ((CommentViewHolder) holder).name.setText(comments.get(position).getAuthorName() + " " + country);
        ((CommentViewHolder) holder).comment.setText(comments.get(position).getPlComment());
        ((CommentViewHolder) holder).ava.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentMenu(v, item);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView ava;
        private TextView name;
        private TextView comment;

        public CommentViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            ava = (ImageView) view.findViewById(R.id.photo);
            name = (TextView) view.findViewById(R.id.name);
            comment = (TextView) view.findViewById(R.id.comment_text);
        }
    }

    /**
     * The menu items carry only titles, and the listener picks the action by comparing the clicked
     * item against the same Resources labels. The bundle keys the author id as "user_id" for the
     * profile dialog.
     */
    void showCommentMenu(View v, final PlComment comment) {
        PopupMenu popup = new PopupMenu(inflater.getContext(), v);
        popup.getMenu().add(Resources.chat);
        popup.getMenu().add(Resources.profile);
        popup.getMenu().add(Resources.report_abuse);
        popup.show();

        final Bundle bundle = new Bundle();
        bundle.putString("user_id", String.valueOf(comment.getAuthorId()));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The checks are independent of each other, and the click is always consumed by
                // returning true, even if no title matches.
                if (item.getTitle().equals(Resources.chat)) {
                    openChatWithCommenter(comment.getAuthorName(), comment.getAuthorId());
                }

                if (String.valueOf(item).equals(Resources.report_abuse)) {
                    DialogFragment reportDialog = ReportFragment.newInstance(String.valueOf(comment.getAuthorId()));
                    reportDialog.show(mActivity.getFragmentManager(), "dlg9");
                }
                if (String.valueOf(item).equals(Resources.profile)) {
                    DialogFragment profileDialog = new UserInfoFragment();
                    profileDialog.setArguments(bundle);
                    profileDialog.show(mActivity.getFragmentManager(), "userinfoprofile3");
                }
                return true;
            }
        });
    }

    /**
     * Swaps the container R.id.network_users_value for a new ChatFragment whose arguments hold the
     * author as "userId" and "name", not the "user_id" key used by the profile dialog. The
     * transaction is added to the back stack, so Back returns to the previous fragment.
     */
    void openChatWithCommenter(String userName, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("name", userName);
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);
        mActivity.getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.network_users_value, chatFragment).commit();
    }
}
