/*
 * Base adapter for lists whose row 0 can be a header: a search box by default, or an album cover
 * chosen with setHeaderType. Subclasses supply the item rows through onCreateItemViewHolder and
 * onBindItemViewHolder, the cover binding through onBindCoverViewHolder, and a page type. Data
 * enters through addData, which reserves a null slot at index 0 while the header is enabled, so
 * positions in mList match adapter positions. Typing in the search box posts an AVPanelSearchEvent
 * on the default EventBus. The event carries the typed text, or an empty string when the box is
 * cleared, together with the page type.
 */
package it.obderix.sealux.adapters.av;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.events.AVPanelSearchEvent;
import it.obderix.sealux.utils.AfterTextChangedWatcher;
import it.obderix.sealux.utils.AnimationUtil;
import it.obderix.sealux.utils.SoftKeyboardUtils;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public abstract class AVBaseRVAdapter<Data> extends RecyclerView.Adapter {

    public static final String KEY_SEARCH_HEADER = "search_header";

    private static final String TAG = "AVBaseRVAdapter";

    /**
     * Only the search and cover headers are built here; every other view type value is passed to
     * the subclass.
     */
    public static final int TYPE_HEADER_SEARCH 		= 0;
    public static final int TYPE_HEADER_ALBUM_COVER = 1;
    private static final int TYPE_ITEM 				= 2;
    public static final int TYPE_DURATION           = 3;
    public static final int TYPE_DESCRIPTION        = 4;
    public static final int TYPE_HEADER_DISABLED    = 5;

    /**
     * While the header is enabled, index 0 holds a null placeholder for it and data starts at
     * index 1.
     */
    protected List<Data> mList;

    private int mHeaderType;
    private int mItemType;
    private boolean isHeaderEnabled = true;

    private final Context mContext;

    public AVBaseRVAdapter(Context context) {
        initList();
        mContext = context;
        mHeaderType = TYPE_HEADER_SEARCH;
        mItemType = TYPE_ITEM;

    }

    /**
     * mList is protected, so a subclass may set it to null; in that case this returns a fresh
     * empty list.
     */
    public List<Data> getDataList() {
        if ( mList == null) {
            initList();
        }
        return mList;
    }
    public void setHeaderType(int headerType) {
        mHeaderType = headerType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    @Override
    public int getItemViewType(int position) {
        // With the header enabled only position 0 gets the header type; every other position, and
        // position 0 without a header, gets the item type.
        if (position == 0) {
            if(isHeaderEnabled) {
                return mHeaderType;
            }
            else return mItemType;
        }
        return mItemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER_SEARCH:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.av_search_item, parent, false);
                return new SearchHeaderViewHolder(view);
            case TYPE_HEADER_ALBUM_COVER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.av_header_cover, parent, false);
                return new CoverHeaderViewHolder(view);
            default:
                return onCreateItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position rather than read from the holder, so it
        // follows the current header settings.
        switch (getItemViewType(position)) {
            case TYPE_HEADER_SEARCH:
                SearchHeaderViewHolder sHolder = (SearchHeaderViewHolder)holder;
                initCancelSearchButton(sHolder);
                initSearchText(sHolder);
                break;
            case TYPE_HEADER_ALBUM_COVER:
                CoverHeaderViewHolder cHolder = (CoverHeaderViewHolder)holder;
                onBindCoverViewHolder(cHolder, position);
                break;
            default:
                onBindItemViewHolder(holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the header placeholder, e.g. two added items with the header enabled
        // give 3.
        return mList.size();
    }

    /**
     * Returns null for position 0 while the header is enabled.
     */
    public Data getItem(int position) {
        return mList.get(position);
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected void onBindCoverViewHolder(CoverHeaderViewHolder holder, int position) {

    }
    /**
     * After clearing, the next addData adds the header placeholder again.
     */
    public void clear() {
        initList();
        notifyDataSetChanged();
    }
    /**
     * Affects only lists built later. Call it before adding data, because a placeholder already at
     * index 0 is then treated as an item row.
     */
    public void disableHeader() {
        isHeaderEnabled = false;
    }

    /**
     * The placeholder is added only when the list is empty, e.g. addData(a) then addData(b) gives
     * [null, a, b] with the header on and [a, b] with it off. The adapter is not notified here, so
     * callers must refresh it.
     */
    public void addData(Data data) {
        if(mList == null || mList.isEmpty()) {
            initList();

            if(isHeaderEnabled) {
                mList.add(null);
            }
        }
        mList.add(data);
    }

    private void initList() {
        mList = new ArrayList<>();
    }

    private class SearchHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        EditText searchInput;
        View cancelSearchButton;
        AfterTextChangedWatcher searchWatcher;

        SearchHeaderViewHolder(View itemView) {
            super(itemView);

            searchInput = (EditText)itemView.findViewById(R.id.search_input);

            cancelSearchButton = itemView.findViewById(R.id.button_cancel_search);
        }
    }

    protected class CoverHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        SimpleDraweeView coverImage;

        CoverHeaderViewHolder(View itemView) {
            super(itemView);

            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        }
    }

    private void initCancelSearchButton(final SearchHeaderViewHolder searchHolder) {
        // The cancel button is hidden unless the field already has text, which matters when a
        // recycled holder is bound again.
        VisibilityUtil.gone(searchHolder.cancelSearchButton).orVisibleIf(canSearch(searchHolder.searchInput));
        searchHolder.cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which then posts the empty search
                // that reloads the full list.
                if (canSearch(searchHolder.searchInput)) {
                    searchHolder.searchInput.setText("");
                    // The cast requires the context passed to the constructor to be an Activity.
                    SoftKeyboardUtils.hideSoftKeyboard((Activity)mContext);
                }
            }
        });
    }

    private void initSearchText(final SearchHeaderViewHolder searchHolder) {
        // Each bind replaces the previous watcher, so a holder bound many times still posts one
        // search per edit.
        if (searchHolder.searchWatcher != null) {
            searchHolder.searchInput.removeTextChangedListener(searchHolder.searchWatcher);
        }
        searchHolder.searchWatcher = new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (canSearch(searchHolder.searchInput)) {
                    AnimationUtil.fadeInView(mContext, searchHolder.cancelSearchButton);
                } else {
                    AnimationUtil.fadeOutView(mContext, searchHolder.cancelSearchButton);
                }

                // A search event is posted on every edit, not only when the search key is pressed.
                performSearch(searchHolder.searchInput);
            }
        };
        searchHolder.searchInput.addTextChangedListener(searchHolder.searchWatcher);

        searchHolder.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action searches again, hides the keyboard and consumes the
                // action; other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v);
                    SoftKeyboardUtils.hideSoftKeyboard((Activity)mContext);
                    return true;
                }

                return false;
            }
        });
    }

    private void performSearch(TextView search) {
        // No event is posted while the field is missing or hidden.
        if (search == null || search.getVisibility() != View.VISIBLE) {
            return;
        }

        if (canSearch(search)) {
            searchWithFilterText(search.getText().toString());
        } else {
            loadFullDataList();
        }
    }

    private void searchWithFilterText(String text) {
        final AVPanelSearchEvent searchEvent = new AVPanelSearchEvent(text, getPageType());
        EventBus.getDefault().post(searchEvent);
    }

    private void loadFullDataList() {
        final AVPanelSearchEvent searchEvent = new AVPanelSearchEvent("", getPageType());
        EventBus.getDefault().post(searchEvent);
    }

    /**
     * Any non-empty text counts, including text made only of spaces.
     */
    private boolean canSearch(TextView v) {
        return v != null && v.getText().length() > 0;
    }

    protected abstract int getPageType();

}
