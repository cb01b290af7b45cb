/*
 * Shows the paged comments for one text id and lets the user post new ones. newInstance stores the
 * id, and it must be set before the view is created, because both the load and the post requests
 * send it. The first page is loaded at offset 0; scrolling to the last item then loads the next
 * page from the current item count. isLoading allows one load in flight at a time. A page with
 * fewer than 20 comments, or none, removes the scroll listener so no further pages are requested.
 * Sending posts the comment and appends it to the list at once under the current user's name and
 * id.
 */
package com.selrara;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aosc.brucha.FragmentActivity;
import com.aosc.brucha.fragments.BaseFragment;
import com.aosc.brucha.registration.API;
import com.aosc.brucha.registration.DeviceInfoSingleton;
import com.aosc.brucha.registration.Resources;
import com.aosc.brucha.registration.SettingsDialog;
import com.aosc.brucha.registration.SettingsManager;
import com.aosc.texttospeech.TTS;
import com.gamainmodule.R;
import com.selrara.adapters.CommentListAdapter;
import com.selrara.models.PlComment;
import com.selrara.models.PlCommentsResponse;

import java.util.List;

public class CommentsFragment extends BaseFragment {

    public SettingsDialog.Tts state;
    RecyclerView mCommentList;
    boolean isLoading = false;
    private String mUserName;
    private String mUserId;
    private String mTextId;

    /**
     * The text id is kept only in a field, not in the arguments bundle.
     */
    public static CommentsFragment newInstance(String textId) {

        CommentsFragment result = new CommentsFragment();
        result.setTextId(textId);

        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.design_navigation_item, container, false);

        // Retaining the instance keeps this object and its fields, such as mTextId, across
        // activity re-creation on configuration changes.
        setRetainInstance(true);

        mUserId = DeviceInfoSingleton.getInstance().getDeviceInfo().user_id;
        mUserName = DeviceInfoSingleton.getInstance().getDeviceInfo().user_name;

        final EditText commentEdit = rootView.findViewById(com.prilano.R.id.video_filter_switch);
        final TextInputLayout commentEditWrapper = rootView.findViewById(com.prilano.R.id.friends_filter_title);
        final ImageButton sendButton = rootView.findViewById(com.prilano.R.id.send_button);

        commentEditWrapper.setHint(PlaceboSelraRaResources.add_comment);

        // The keyboard's send action runs the same path as tapping the button; only that action is
        // consumed, and others return false.
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean res = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                    res = true;
                }
                return res;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Only a fully empty field is skipped; text made of spaces is still sent.
                if (commentEdit.getText().toString().isEmpty()) return;
                // The request is sent without a listener. The comment is added locally right away,
                // whether or not the server accepts it.
                API.prepareRequest("AddGdComment")
                        .putParam("text_id", mTextId)
                        .putParam("comment", commentEdit.getText().toString())
                        .execute();

                // The comment is built before the field is cleared below, since after setText("")
                // the text would be empty.
                PlComment comment = new PlComment(mUserName, mUserId, commentEdit.getText().toString());
                ((CommentListAdapter) mCommentList.getAdapter()).addUserComment(comment);
                commentEdit.setText("");

            }
        });

        // The send listener reads mCommentList only when clicked, so assigning it after the
        // listener was set is enough.
        mCommentList = rootView.findViewById(com.prilano.R.id.video_filter_title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        CommentListAdapter commentListAdapter = new CommentListAdapter(getActivity().getLayoutInflater(), getActivity());

        mCommentList.setLayoutManager(layoutManager);
        mCommentList.setAdapter(commentListAdapter);

        mCommentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                int itemCount = layoutManager.getItemCount();

                // The check runs on every scroll state change. Example: with 20 items loaded and
                // item 19 last visible, 19 >= 19, so the next request sends StartFrom=20.
                if (lastVisibleItemPosition >= (itemCount - 1) && !isLoading) {
                    isLoading = true;
                    updateComments(recyclerView, itemCount);
                }
            }
        });


        // The first page starts at offset 0; scrolling loads no other page until it is in.
        isLoading = true;
        // The first page is requested once per view creation.
        updateComments(mCommentList, 0);

        state = SettingsManager.getTtsSettings(getActivity().getBaseContext());

        return rootView;
    }


    /**
     * startFrom is the number of items already in the adapter, used as the server offset; the
     * callback updates the view passed in, not a field.
     */
    void updateComments(final RecyclerView recyclerView, int startFrom) {
        API.prepareRequest("GetGdComments")
                .putParam("text_id", mTextId)
                .putParam("StartFrom", String.valueOf(startFrom))
                .execute(new API.ApiListener<PlCommentsResponse>() {
                    @Override
                    public void loadComplete(PlCommentsResponse response) {
                        CommentListAdapter adapter = (CommentListAdapter) recyclerView.getAdapter();
                        List<PlComment> comments = response.getPlComments();
                        if (comments != null && comments.size() > 0) {
                            adapter.addAll(response.getPlComments());
                            // A page shorter than 20 is taken as the last one. For example, 7
                            // comments are appended and paging stops.
                            if (response.getPlComments().size() < 20) {
                                recyclerView.clearOnScrollListeners();
                            }
                        } else {
                            // clearOnScrollListeners removes every scroll listener on the view,
                            // not only the paging one.
                            recyclerView.clearOnScrollListeners();
                        }

                        // The flag is reset on both success and error, so a later scroll can
                        // retry; after an error the same offset is requested again.
                        CommentsFragment.this.isLoading = false;
                    }

                    @Override
                    public void loadError(String error) {
                        CommentsFragment.this.isLoading = false;
                    }
                });
    }

    void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus may return null, and the resulting exception is caught below,
            // leaving the keyboard as it is.
            IBinder windowToken = getActivity().getCurrentFocus().getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is editable only when the whole user name is digits: "12345" matches, while
        // "ab12" and "" do not.
        setTitle(Resources.welcome + ", " + DeviceInfoSingleton.getInstance().getDeviceInfo().user_name + "!", true);
        ((FragmentActivity) getActivity()).setTitleEditable(DeviceInfoSingleton.getInstance().getDeviceInfo().user_name.matches("[0-9]+"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech stops when the screen is no longer visible.
        TTS.interruptTts();
    }

    public void setTextId(String textId) {
        mTextId = textId;
    }
}
