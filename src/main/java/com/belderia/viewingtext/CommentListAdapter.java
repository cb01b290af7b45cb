/*
 * Feeds a RecyclerView whose position 0 is a header and whose later positions are comments, the
 * comment at list index n drawn at position n+1. The header shows the post title and text, the
 * author photo set through setImgLink, a horizontal gallery of user photos requested once through
 * initGallery, and a box for writing a comment. Sending posts the text with AddGdComment using the
 * ids from setCommentData and puts the comment at the top of the list at once. Tapping post or
 * comment text plays it through TTS when the Tts setting is TTS_ON, and tapping a commenter's
 * photo opens a menu for chat, profile or report.
 */
package com.belderia.viewingtext;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aosc.brucha.fragments.ChatFragment;
import com.aosc.brucha.fragments.ImChatFragment;
import com.aosc.brucha.fragments.PauseOnRecyclerScrollListener;
import com.aosc.brucha.fragments.ReportFragment;
import com.aosc.brucha.fragments.UserInfoFragment;
import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.Resources;
import com.aosc.brucha.registration.SettingsDialog;
import com.aosc.brucha.registration.SettingsManager;
import com.aosc.brucha.search.UserList;
import com.aosc.brucha.views.CircledBitmapDisplayer;
import com.aosc.texttospeech.TTS;
import com.prilano.R;
import com.belderia.BeldeRiaResources;
import com.belderia.json.GdComment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns TYPE_HEADER for position 0 and TYPE_ITEM for every other position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    LayoutInflater inflater;
    String postText;
    String headerText;

    /**
     * Comments in display order; index i is drawn at adapter position i+1.
     */
    List<GdComment> comments;
    private String imgLink;
    /**
     * Set once the gallery request is started, so later header binds reuse horizontalAdapter
     * instead of requesting again.
     */
    private boolean galleryIsLoaded = false;
    Activity mActivity;

    /**
     * Gallery adapter kept across header binds and swapped into whichever header holder is being
     * bound.
     */
    private HorizontalAdapter horizontalAdapter;
    /**
     * A single listener shared by every bound header; it is removed before being added so a rebind
     * never registers it twice.
     */
    private PauseOnRecyclerScrollListener pauseOnRecyclerScrollListener =
            new PauseOnRecyclerScrollListener(ImageLoader.getInstance(), false, true);
    /**
     * Ids for AddGdComment; must be set before the send button is used, since its fields are read
     * there.
     */
    private CommentData commentData;
    /**
     * The Tts setting as last read by a text click.
     */
    private SettingsDialog.Tts state;

    public CommentListAdapter(LayoutInflater inflater, String postText, String headerText, Activity activity) {
        this.inflater = inflater;
        this.postText = postText;
        this.headerText = headerText;
        comments = new ArrayList<>();
        mActivity = activity;
    }

    public void addAll(List<GdComment> comments) {
        // Example: with 3 comments, adding 2 gives prevLength 3 and notifies positions 4 and 5,
        // which show list indexes 3 and 4.
        int prevLength = this.comments.size();
        this.comments.addAll(comments);
        // New comments start at adapter position prevLength+1 because of the header.
        notifyItemRangeInserted(prevLength + 1, comments.size());
    }

    public void addUserComment(GdComment comment) {
        // List index 0 is adapter position 1, right below the header, which is what the notify
        // call reports.
        if (comments != null) comments.add(0, comment);
        notifyItemRangeInserted(1, 1);
    }

    @Override
    public int getItemCount() {
        // The header always counts, so an empty list yields 1 and 5 comments yield 6.
        return 1 + ((comments != null && comments.size() > 0) ? comments.size() : 0);
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only these two types, so one branch sets holder on every call the
        // RecyclerView makes.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == TYPE_ITEM) {
            // Inflated with a null parent, so the layout's root layout_ attributes are not
            // applied.
            view = inflater.inflate(R.layout.comment, null);
            holder = new CommentViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.pager_header, null);
            holder = new HeaderViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Listeners are set anew on each bind, replacing those left by an earlier bind of the same
        // holder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerText.setText(headerText);
            ((HeaderViewHolder) holder).postText.setText(postText);

            ((HeaderViewHolder) holder).postText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The setting is read at click time, so a settings change applies to the next
                    // tap; interruptTts stops any speech still playing before the new text starts.
                    state = SettingsManager.getTtsSettings(TextViewFragment.context);
                    if (state == SettingsDialog.Tts.TTS_ON) {
                        TTS.interruptTts();
                        TTS.play(postText);
                    }
                }
            });

            // This integer resource picks the avatar style: circled, rounded corners, or for any
            // other value the builder's default displayer.
            int avatarType = mActivity.getResources().getInteger(org.linphone.R.id.dont);
            // resetViewBeforeLoading clears a reused header's old photo while the new one loads.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageOnFail(org.linphone.R.drawable.dialer_alt_back)
                    .showImageForEmptyUri(org.linphone.R.drawable.dialer_alt_back)
                    .showImageOnLoading(org.linphone.R.drawable.dialer_alt_back)
                    .resetViewBeforeLoading(true)
                    .considerExifParams(true);
            if (avatarType == ImChatFragment.CIRCLED_AVATARS) {
                builder.displayer(new CircledBitmapDisplayer());
            } else if (avatarType == ImChatFragment.ROUNDED_CORNERS_AVATARS) {
                builder.displayer(new CircledBitmapDisplayer(0, 4));
            }

            DisplayImageOptions options = builder.build();
            ImageLoader.getInstance().displayImage(imgLink, ((HeaderViewHolder) holder).authorPhoto, options);

            ((HeaderViewHolder) holder).recyclerView.removeOnScrollListener(pauseOnRecyclerScrollListener);
            // Only the first header bind starts the gallery request; later binds reuse the adapter
            // it fills.
            if (!galleryIsLoaded) {
                horizontalAdapter = new HorizontalAdapter(inflater, mActivity);
                initGallery(horizontalAdapter);
            }
            ((HeaderViewHolder) holder).recyclerView.swapAdapter(horizontalAdapter, false);
            ((HeaderViewHolder) holder).recyclerView.addOnScrollListener(pauseOnRecyclerScrollListener);

            ((HeaderViewHolder) holder).commentEditWrapper.setHint(BeldeRiaResources.add_comment);
            ((HeaderViewHolder) holder).commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean isProcessed = false;
                    // Only the keyboard's send action is consumed, and it goes through the send
                    // button so both paths run the same code; other actions return false and keep
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        ((HeaderViewHolder) holder).sendButton.performClick();
                        isProcessed = true;
                    }
                    return isProcessed;
                }
            });
            ((HeaderViewHolder) holder).sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden even when the box is empty and nothing is sent.
                    TextViewFragment.hideSoftKeyboard(TextViewFragment.activity);
                    if (((HeaderViewHolder) holder).commentEdit.getText().toString().isEmpty()) return;
                    // No listener is passed, and the comment is added to the list right below
                    // without waiting for the server's reply.
                    API.prepareRequest("AddGdComment")
                            .putParam("lang", Locale.getDefault().getLanguage())
                            .putParam("app_user_id", commentData.userId)
                            .putParam("text_id", commentData.textId)
                            .putParam("comment", ((HeaderViewHolder) holder).commentEdit.getText().toString())
                            .execute();
                    GdComment comment = new GdComment(commentData.userName,
                            commentData.userId,
                            ((HeaderViewHolder) holder).commentEdit.getText().toString());
                    // The field is read before it is cleared below.
                    addUserComment(comment);
                    ((HeaderViewHolder) holder).commentEdit.setText("");
                }
            });
        } else if (holder instanceof CommentViewHolder) {
            // Adapter position minus one for the header gives the list index.
            final GdComment item = comments.get(position - 1);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(org.linphone.R.drawable.dialer_alt_back)
                    .showImageForEmptyUri(org.linphone.R.drawable.dialer_alt_back)
                    .considerExifParams(true)
                    .build();
            // Cancelling first stops an unfinished load started for this recycled view from
            // landing on the new comment's photo.
            ImageLoader.getInstance().cancelDisplayTask(((CommentViewHolder) holder).ava);
            ImageLoader.getInstance().displayImage(item.getAvatar(),
                    ((CommentViewHolder) holder).ava, options);
            // Shared by the name and the text views, so tapping either plays the comment text, not
            // the name.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    state = SettingsManager.getTtsSettings(TextViewFragment.context);
                    if (state == SettingsDialog.Tts.TTS_ON) {
                        TTS.interruptTts();
                        TTS.play(item.getGdComment());
                    }
                }
            };
            // A country of "0" means none: author X with "0" shows "X ", with "FR" shows "X (FR)".
            String country = (item.getCountry().equals("0") ? "" : "(" + item.getCountry() + ")");

            ((CommentViewHolder) holder).name.setOnClickListener(onClickListener);
            ((CommentViewHolder) holder).comment.setOnClickListener(onClickListener);

            ((CommentViewHolder) holder).name.setText(comments.get(position - 1).getAuthorName() + " " +country);
            ((CommentViewHolder) holder).comment.setText(comments.get(position - 1).getGdComment());
            ((CommentViewHolder) holder).ava.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCommentMenu(view, item);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    /**
     * Builds a three-item popup anchored at the tapped photo, with titles taken from Resources;
     * clicks are matched back against the same strings.
     */
    void showCommentMenu(View v, final GdComment comment){
        PopupMenu popup = new PopupMenu(inflater.getContext(), v);
        popup.getMenu().add(Resources.chat);
        popup.getMenu().add(Resources.profile);
        popup.getMenu().add(Resources.report_abuse);
        popup.show();
        final Bundle bundle = new Bundle();
        // Prepared before any click so the profile dialog receives the author id as a string.
        bundle.putString("user_id", String.valueOf(comment.getAuthorId()));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The chat item is matched by its title, the other two by the item's string form.
                if (menuItem.getTitle().equals(Resources.chat))
                {
                    openChatWithCommenter(comment.getAuthorName(), comment.getAuthorId());
                }

                if (String.valueOf(menuItem).equals(Resources.report_abuse)) {
                    DialogFragment reportDialog = ReportFragment.newInstance(String.valueOf(comment.getAuthorId()));
                    reportDialog.show(mActivity.getFragmentManager(), "dlg9");
                }
                if (String.valueOf(menuItem).equals(Resources.profile)) {
                    DialogFragment profileDialog = new UserInfoFragment();
                    profileDialog.setArguments(bundle);
                    profileDialog.show(mActivity.getFragmentManager(), "userinfoprofile3");
                }
                // Every menu click is reported as handled.
                return true;
            }
        });
    }

    /**
     * Replaces the main frame with a ChatFragment for the commenter, passing userId and name; the
     * back stack entry lets Back return to this screen.
     */
    void openChatWithCommenter(String userName, String userId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("name", userName);

        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);
        mActivity.getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.main_frame, chatFragment).commit();
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setCommentData(CommentData commentData) {
        this.commentData = commentData;
    }

    /**
     * Requests a random user photo list with three parameters read from string resources, and
     * marks the gallery loaded as soon as the request is started.
     */
    private void initGallery(final HorizontalAdapter adapter) {
        API.prepareRequest("RandPhotoUsersList")
                .putParam("country",
                        inflater.getContext().getString(org.linphone.R.string.pref_passwd_key))
                .putParam("gender",
                        inflater.getContext().getString(org.linphone.R.string.pref_video_use_front_camera_key))
                .putParam("language",
                        inflater.getContext().getString(org.linphone.R.string.pref_video_automatically_share_my_video_key))
                .execute(new API.ApiListener<UserList>() {
                    @Override
                    public void loadComplete(final UserList userList) {
                        // A reply without a list leaves the gallery empty.
                        if (userList.userslist != null) {
                            // The Handler is bound to the looper of the thread running this
                            // callback, so addAll runs as a later message on that thread rather
                            // than inside the callback.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addAll(userList.userslist);
                                }
                            });
                        }
                    }

                    // Errors are dropped; because galleryIsLoaded is already true, no later bind
                    // repeats the request.
                    @Override
                    public void loadError(String error) {

                    }
                });
        galleryIsLoaded = true;
    }

    /**
     * Looks up the header layout's views once per holder; as an inner class it reaches inflater's
     * context for the gallery's layout manager.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private TextView headerText;
        private TextView postText;
        private ImageView authorPhoto;
        private LinearLayoutManager layoutManager;
        private RecyclerView recyclerView;
        private EditText commentEdit;
        private TextInputLayout commentEditWrapper;
        private ImageButton sendButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            headerText = (TextView) view.findViewById(R.id.post_header);
            postText = (TextView) view.findViewById(R.id.post_text);
            authorPhoto = (ImageView) view.findViewById(R.id.post_image);
            // Horizontal and not reversed, so gallery photos run left to right.
            layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.horizontal_scroll);
            recyclerView.setLayoutManager(layoutManager);
            commentEdit = (EditText) view.findViewById(R.id.edit_comment);
            commentEditWrapper = (TextInputLayout) view.findViewById(R.id.edit_comment_wrapper);
            sendButton = (ImageButton) view.findViewById(R.id.send_button);
        }
    }

    /**
     * Holds the photo, name and text views of one comment row.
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
     * The sender's id and name plus the id of the text being commented on; userId and textId go to
     * AddGdComment, and userName and userId label the comment added locally.
     */
    public static class CommentData {
        public String userId;
        public String textId;
        public String userName;

        public CommentData(String userId, String textId, String userName) {
            this.userId = userId;
            this.textId = textId;
            this.userName = userName;
        }
    }
}
