/*
 * List page with a parallax header: a cover image scrolls at half speed while a content view
 * sticks to the top once the header scrolls past it. prepareView wires the subclass's header and
 * adapter into the ListView and starts with the progress view showing. updateData later fills the
 * adapter on the main thread and hides the progress view, and updateCoverImage decides whether the
 * cover is shown at all. onScroll repositions the header pieces on every scroll event.
 */
package it.obderix.sealux.panels.browse_av.avpanel.generics;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.adapters.av.ParallaxAdapter;
import it.obderix.sealux.helpers.avmanager.AVDataListener;
import it.obderix.sealux.utils.LinkUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AVParallaxPage<Data>  extends AVBasePage<Data> implements AVDataListener, AbsListView.OnScrollListener {
    private static Logger Log = LoggerFactory.getLogger(AVParallaxPage.class.getSimpleName());
    private static void DEBUG(String msg) { Log.debug(msg); }
    private static void ERROR(String msg) { Log.error(msg); }
    private static void ERROR(String msg, Throwable err) { Log.error(msg, err); }
    private ListView mListView;
    private View mHeaderContentView;
    private SimpleDraweeView mCoverView;
    private View mHeaderViewSpacer;
    private View mProgressView;
    private boolean mShowCover;
    private ParallaxAdapter<Data> mAdapter;
    /**
     * Passed to the adapter on each updateData call.
     */
    protected boolean mOnAddMode = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareView();
    }

    protected void prepareView(){
        View header = getViewHeader();

        mCoverView = (SimpleDraweeView) header.findViewById(R.id.avCover);

        mHeaderViewSpacer = header.findViewById(R.id.avCoverPlaceholder);
        mHeaderContentView = mRoot.findViewById(R.id.avStickyView);
        mListView = (ListView) mRoot.findViewById(R.id.avList);

        mAdapter = createAdapter();
        mListView.setOnScrollListener(this);
        // The header is added before setAdapter, which older ListView versions require, and is not
        // selectable.
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(mAdapter);

        mProgressView = mRoot.findViewById(R.id.avProgressView);

        mShowCover = false;

        showProgressView(true);
    }

    protected abstract View getViewHeader();

    protected abstract ParallaxAdapter<Data> createAdapter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListView = null;
        mAdapter = null;
    }

    // region UI
    private int mLastTopValue = Integer.MAX_VALUE;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Intentionally left blank
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The spacer's top is where the sticky content rests below the cover; with the cover gone
        // the offset is zero, so the content sits at the top of the list.
        int currentTopOffset = mHeaderViewSpacer.getTop();
        if (mCoverView.getVisibility() == View.GONE) {
            currentTopOffset = 0;
        }

        // Once the header row has scrolled out of view, this default makes the sum below zero and
        // pins the content to the top. While row 0 is visible its top is used instead: a spacer
        // top of 300 and a row top of -100 give Y 200.
        int currentTop = -currentTopOffset;
        if (mListView.getFirstVisiblePosition() == 0) {
            View firstChild = mListView.getChildAt(0);
            if (firstChild != null) {
                int firstChildTop = firstChild.getTop();
                currentTop = firstChildTop;
            }
        }

        mHeaderContentView.setY(Math.max(0, currentTop + currentTopOffset));

        Rect r = new Rect();
        mCoverView.getLocalVisibleRect(r);
        // The cover moves by half its hidden amount, so 80 hidden pixels set Y to 40; an unchanged
        // value skips the update.
        if (mLastTopValue != r.top) {
            mLastTopValue = r.top;
            mCoverView.setY((float) ((double) r.top / 2));
        }
        updateHeaderContentBG();
    }

    private void updateHeaderContentBG() {
        // The content gets a solid color when pinned at the top and the description background
        // while it floats over the cover.
        if (mHeaderContentView.getY() == 0) {
            mHeaderContentView.setBackgroundResource(R.color.grigio_scuro);
        } else {
            mHeaderContentView.setBackgroundResource(R.drawable.av_description_bg);
        }
    }

    protected void updateCover() {
        mLastTopValue = Integer.MAX_VALUE;
    }

    protected void updateCoverImage(String artUrl) {
        // With no art, the cover is hidden and the content is pinned at the top.
        if (artUrl == null || artUrl.isEmpty()) {
            mCoverView.setVisibility(View.GONE);
            mHeaderContentView.setY(0);
            mShowCover = false;
            updateHeaderContentBG();
        } else {
            Uri uri = LinkUtil.parseLink(LinkUtil.getLink(artUrl, ""));
            mCoverView.setImageURI(uri);
            mCoverView.setVisibility(View.VISIBLE);
            mShowCover = true;
        }
    }

    protected void showProgressView(boolean value) {
        mProgressView.setVisibility(value ? View.VISIBLE : View.GONE);
        // The cover reappears after loading only if updateCoverImage last set an image.
        if (mShowCover) {
            mCoverView.setVisibility(value ? View.GONE : View.VISIBLE);
        } else {
            mCoverView.setVisibility(View.GONE);
        }
        mHeaderContentView.setVisibility(value ? View.GONE : View.VISIBLE);
        mListView.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    // endregion

    @Override
    public void updatePage(Bundle data) {
        mAdapter.notifyDataSetChanged();

        showProgressView(false);
    }

    protected void updateData(final List<Data> data) {
        ERROR("updateData: " + data);
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // onDestroy clears the adapter, so a post that runs afterwards does nothing.
                if (mAdapter == null) {
                    return;
                }

                mAdapter.clear();
                mAdapter.setAddMode(mOnAddMode);
                mAdapter.addAll(data);
                mAdapter.notifyDataSetChanged();

                // Resets the cached cover offset so the next scroll places the cover again.
                updateCover();

                showProgressView(false);
            }
        });

    }
}
