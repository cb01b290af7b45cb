/*
 * Backs a ViewPager with one page per text. Each page is a RecyclerView of comments fetched in
 * batches from the "GetGdComments" API call. The first batch is requested when the page is
 * created, and later batches are requested when the list is scrolled to its end. A boolean tag on
 * each RecyclerView marks a request in flight, shared by the scroll listener and the API callback.
 * The comment adapter is created when a page's first response arrives, using the text, header and
 * category image, so setCategoryImg must be called before that.
 */
package com.belderia.viewingtext;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aosc.brucha.registration.API;
import com.prilano.R;
import com.belderia.BeldeRiaResources;
import com.belderia.json.GdCommentsResponse;
import com.belderia.json.GdText;

import java.util.List;
import java.util.Locale;

public class TextPagerAdapter extends PagerAdapter {
    LayoutInflater mInflater;
    /**
     * One page per element, in tab order.
     */
    List<GdText> mData;
    String mHeaderText;
    /**
     * Null until setCategoryImg is called; it is read only when a page's comment adapter is first
     * created.
     */
    String mCategoryImg;
    String mUserName;
    String mUserId;
    Activity mActivity;

    public TextPagerAdapter(LayoutInflater inflater, List<GdText> data, String userId, String userName, String headerText, Activity activity) {
        mData = data;
        mHeaderText = headerText;
        mInflater = inflater;
        mUserId = userId;
        mUserName = userName;
        mActivity = activity;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The object returned for each page is the inflated view itself.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; it is added to the container at the end of this method.
        FrameLayout pagerItem = (FrameLayout) mInflater.inflate(R.layout.pager_item, null);
        RecyclerView commentList = (RecyclerView) pagerItem.findViewById(R.id.commentList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mInflater.getContext(), LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(linearLayoutManager);
        // The tag flags whether a page of comments is currently being loaded; the first one starts
        // below.
        commentList.setTag(org.linphone.R.string.menu_about_key, true);

        commentList.addItemDecoration(new DividerItemDecoration(mActivity));
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                boolean isLoading = (boolean) recyclerView.getTag(org.linphone.R.string.menu_about_key);
                // Loads the next page once the last item is visible, using the number of comments
                // as the start offset; the tag stops a second request while one is still running.
                if (lastVisiblePosition >= totalItemCount - 1 && !isLoading) {
                    recyclerView.setTag(org.linphone.R.string.menu_about_key, true);
                    // The comment adapter adds a header row, which the offset leaves out.
                    updateComments(recyclerView, mData.get(position).getTextId(), totalItemCount - 1, position);
                }
            }
        });
        // The first batch starts at offset 0.
        updateComments(commentList, mData.get(position).getTextId(), 0, position);
        container.addView(pagerItem, 0);

        return pagerItem;
    }

    /**
     * Requests comments for one text from the given offset, in the device language and for the
     * current user. The response either extends the page's existing adapter or creates the adapter
     * on first load.
     */
    void updateComments(final RecyclerView recyclerView, String textId, final int start, final int position) {
        API.prepareRequest("GetGdComments")
                .putParam("lang", Locale.getDefault().getLanguage())
                .putParam("app_user_id", mUserId)
                .putParam("text_id", textId)
                .putParam("StartFrom", String.valueOf(start))
                .execute(new API.ApiListener<GdCommentsResponse>() {
                    @Override
                    public void loadComplete(GdCommentsResponse gdCommentsResponse) {
                        if (recyclerView != null) {
                            CommentListAdapter adapter = (CommentListAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.addAll(gdCommentsResponse.getGdComments());
                            } else {
                                // The first response builds the adapter with this page's text, the
                                // shared header and the user details used when posting comments.
                                adapter = new CommentListAdapter(mInflater,
                                        mData.get(position).getText(),
                                        mHeaderText,
                                        mActivity);
                                adapter.setCommentData(new CommentListAdapter.CommentData(mUserId, mData.get(position).getTextId(), mUserName));
                                adapter.setImgLink(mCategoryImg);
                                adapter.addAll(gdCommentsResponse.getGdComments());
                                recyclerView.setAdapter(adapter);
                            }
                            // A batch of fewer than 20 is taken as the last one and removes every
                            // scroll listener, so no more requests follow. For example, 7 comments
                            // end paging, and 20 keep it open.
                            if (gdCommentsResponse.getGdComments().size() < 20) {
                                recyclerView.clearOnScrollListeners();
                            }
                            // Clearing the flag allows the next page to load.
                            recyclerView.setTag(org.linphone.R.string.menu_about_key, false);
                        }
                    }

                    @Override
                    public void loadError(String error) {
                        // A failed request clears the flag, so the next scroll at the end retries
                        // from the same offset.
                        recyclerView.setTag(org.linphone.R.string.menu_about_key, false);
                    }
                });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view returned by instantiateItem.
        container.removeView((View) object);
    }

    public void setCategoryImg(String categoryImg) {
        mCategoryImg = categoryImg;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 1-based, e.g. position 0 gives the page word followed by " 1".
        return BeldeRiaResources.page + " " + (position + 1);
    }

}
