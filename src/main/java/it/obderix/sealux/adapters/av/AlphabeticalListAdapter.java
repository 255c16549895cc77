/*
 * Feeds a sticky-header RecyclerView with AV items grouped into sections by the first character of
 * their titles. setData copies and sorts the list, builds Section objects holding Item entries,
 * and records a load-more mark. The SectioningAdapter callbacks then read mSections to pick header
 * and item layouts by type number and bind them. Row clicks, add buttons and the search header do
 * not change the list themselves; they post events on the default EventBus for the owner to
 * handle. setAddMode only affects rows bound afterwards, and deinit must be the last call because
 * it nulls the section list.
 */
package it.obderix.sealux.adapters.av;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AVPanelItemClickEvent;
import it.obderix.sealux.events.AVPanelSearchEvent;
import it.obderix.sealux.events.TrackAddedToPlaylistEvent;
import it.obderix.sealux.events.generic.AlbumAVCondition;
import it.obderix.sealux.events.generic.AllKeysAVCondition;
import it.obderix.sealux.helpers.avmanager.AVAudioGroupHelper;
import it.obderix.sealux.listener.OnLoadMoreListener;
import it.obderix.sealux.objects.av.AVItem;
import it.obderix.sealux.objects.av.AudioAlbum;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.objects.av.Show;
import it.obderix.sealux.utils.AfterTextChangedWatcher;
import it.obderix.sealux.utils.AnimationUtil;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.SoftKeyboardUtils;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * Data is the AV item type shown; each Item wraps one Data together with the type number that
 * picks its layout.
 */
public class AlphabeticalListAdapter<Data extends AVItem> extends SectioningAdapter {

    /**
     * Header user types are stored in each Section and switched on when headers are created and
     * bound.
     */
    private final static int HEADER_TYPE_SEARCH = 0;
    private final static int HEADER_TYPE_LETTER = 1;

    private static Logger Log = LoggerFactory.getLogger(AlphabeticalListAdapter.class.getSimpleName());
    private boolean onAddMode = false;
    private ArrayList<Section> mSections = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * mType is the item type given to every Item in setData and the type sent with click and
     * search events. mLastSection and mLastIndex mark the position whose binding calls the
     * load-more listener; while both are -1, every bind passes the check.
     */
    private int mType, mLastSection = -1, mLastIndex = -1;

    private static void DEBUG(String str) {
        Log.debug(str);
    }

    private static void ERROR(String str) {
        Log.error(str);
    }

    private static void ERROR(String str, Throwable thr) {
        Log.error(str, thr);
    }

    /**
     * ctx is later cast to Activity to hide the keyboard, so the cancel button and the search
     * action need an Activity here.
     */
    public AlphabeticalListAdapter(Context ctx, int type) {

        this.mType = type;
        this.mInflater = LayoutInflater.from(ctx);
        this.mContext = ctx;
        this.onAddMode = false;


    }

    /**
     * Releases the sections, context, listener and inflater; any later bind, setData, clear or
     * getNumberOfSections call would hit a null field.
     */
    public void deinit() {
        mSections.clear();
        mSections = null;
        mContext = null;
        mOnLoadMoreListener = null;
        mInflater = null;
    }

    public int getNumberOfSections() {
        return mSections.size();
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return mOnLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Counts Item entries, including a loading entry appended by onLoadMore.
        return mSections.get(sectionIndex).values.size();
    }

    @Override
    public int getSectionHeaderUserType(int sectionIndex) {
        return mSections.get(sectionIndex).getHeaderType();
    }

    @Override
    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        // Item types come from setData (mType for every entry) or onLoadMore, and must be numbers
        // that onCreateItemViewHolder accepts.
        return mSections.get(sectionIndex).values.get(itemIndex).itemType;
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        switch (headerUserType) {
            case HEADER_TYPE_SEARCH: {
                View view = mInflater.inflate(R.layout.av_search_item, parent, false);
                return new SearchHeaderViewHolder(view);
            }
            case HEADER_TYPE_LETTER: {
                View view = mInflater.inflate(R.layout.av_item_header, parent, false);
                return new HeaderViewHolder(view);
            }
            default:
                throw new IllegalArgumentException("Unrecognized headerType: " + headerUserType);
        }
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        // The holder class made for each type number must match the cast in onBindItemViewHolder,
        // or binding throws ClassCastException; for example, 28 inflates the album layout but
        // wraps it in a SongViewHolder.
        switch (itemUserType) {
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 30:
            case 32: {
                View view = mInflater.inflate(R.layout.item_audio_simple_text, parent, false);
                return new ItemViewHolder(view);
            }
            case 24: {
                View view = mInflater.inflate(R.layout.item_audio_album, parent, false);
                return new AlbumViewHolder(view);
            }
            // These two types reuse AlbumViewHolder on the video layout and are bound by
            // bindVideoTitleHolder.
            case 27:
            case 31: {
                View view = mInflater.inflate(R.layout.item_video, parent, false);
                return new AlbumViewHolder(view);
            }
            case 28: {
                View view = mInflater.inflate(R.layout.item_audio_album, parent, false);
                return new SongViewHolder(view);
            }
            case 29: {
                View view = mInflater.inflate(R.layout.av_item_load_more, parent, false);
                return new LoadingViewHolder(view);
            }


            default:
                throw new IllegalArgumentException("Unrecognized itemType: " + itemUserType);
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        Section section = mSections.get(sectionIndex);

        switch (headerUserType) {
            case HEADER_TYPE_SEARCH: {
                SearchHeaderViewHolder searchHolder = (SearchHeaderViewHolder) viewHolder;
                // Both helpers run on every bind of the search header, not only the first.
                initCancelSearchButton(searchHolder);
                initSearchText(searchHolder);

                searchHolder.add_all.setVisibility(onAddMode ? View.VISIBLE : View.GONE);
                // Posts a condition covering all keys with -1 as the second argument; the
                // adapter's own sections are not changed.
                searchHolder.add_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AllKeysAVCondition condition = new AllKeysAVCondition();
                        EventBus.getDefault().post(new TrackAddedToPlaylistEvent(condition, -1));
                    }
                });
                break;
            }
            case HEADER_TYPE_LETTER: {
                HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
                headerHolder.headerTextView.setText(section.headerText);
                break;
            }
            default:
                throw new IllegalArgumentException("Unrecognized headerType: " + headerUserType);
        }

    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section section = mSections.get(sectionIndex);

        switch (itemType) {
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 30:
            case 32: {
                bindSimpleHolder((ItemViewHolder) viewHolder, itemIndex, section);
                break;
            }
            case 24:
                bindAlbumHolder((AlbumViewHolder) viewHolder, itemIndex, section);
                break;
            case 27:
            case 31:
                bindVideoTitleHolder((AlbumViewHolder) viewHolder, itemIndex, section);
                break;
            case 28:
                bindSongHolder((SongViewHolder) viewHolder, itemIndex, section);
                break;

            // The loading type has no data to bind and ends here, like any unknown type.
            default:
                break;
        }

        // The load-more check runs after binding and fires when the section index and the item
        // index both reach the marks set by setData. Example: with marks at section 2, item 4,
        // binding section 3 item 5 fires, but section 3 item 1 does not, because itemIndex is
        // compared on its own.
        if (sectionIndex >= mLastSection && itemIndex >= mLastIndex) {
            if (mOnLoadMoreListener != null)
                mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty full-width view whose height wraps its content.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    private void bindVideoTitleHolder(final AlbumViewHolder holder, int itemIndex, Section section) {

        // Movie and Show are bound the same way; each branch re-reads the same entry and casts it.
        final AVItem item = section.values.get(itemIndex).value;

        if (item instanceof Movie) {
            final Movie movie = (Movie) section.values.get(itemIndex).value;

            holder.title.setText(normalize(movie.getTitle()));
            Resources resources = holder.title.getResources();
            // The summary resource is filled with director, year and genre, each normalized so
            // that null values show as empty text.
            String description = resources.getString(R.string.multimedia_video_summary,
                    normalize(movie.getDirector()), normalize(movie.getYear()),
                    normalize(movie.getGenre()));

            holder.artist.setText(description);
            Uri coverUri = LinkUtil.parseLink(movie.getCoverUrl());

            holder.cover.setImageURI(coverUri);
            // Video rows never show the add button, whatever the add mode is.
            holder.song_add.setVisibility(View.GONE);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the movie id, not its key, together with mType.
                    EventBus.getDefault().post(new AVPanelItemClickEvent(movie.getId(), mType));
                }
            });

        } else if (item instanceof Show) {
            final Show show = (Show) section.values.get(itemIndex).value;

            holder.title.setText(normalize(show.getTitle()));
            Resources resources = holder.title.getResources();
            String description = resources.getString(R.string.multimedia_video_summary,
                    normalize(show.getDirector()), normalize(show.getYear()),
                    normalize(show.getGenre()));

            holder.artist.setText(description);
            Uri coverUri = LinkUtil.parseLink(show.getCoverUrl());

            holder.cover.setImageURI(coverUri);
            holder.song_add.setVisibility(View.GONE);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new AVPanelItemClickEvent(show.getId(), mType));
                }
            });
        } else {
            // Any other item type only gets its raw title set.
            holder.title.setText(item.getTitle());
        }

    }

    /**
     * The add button follows add mode and adds the album's tracks to the playlist. A click on the
     * row posts the album key, not an id, together with mType.
     */
    private void bindAlbumHolder(final AlbumViewHolder holder, int itemIndex, Section section) {

        final AVItem item = section.values.get(itemIndex).value;

        if (item instanceof AudioAlbum) {
            final AudioAlbum album = (AudioAlbum) section.values.get(itemIndex).value;

            holder.title.setText(normalize(album.getTitle()));
            holder.artist.setText(normalize(album.getArtist()));
            holder.cover.setVisibility(View.VISIBLE);
            holder.song_add.setVisibility(onAddMode ? View.VISIBLE : View.GONE);
            holder.song_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts a condition built from the album key, with -1 as the second argument.
                    EventBus.getDefault().post(new TrackAddedToPlaylistEvent(new AlbumAVCondition(album.getKey()), -1));
                }
            });
            Uri coverUri = LinkUtil.parseLink(album.getThumbnailUrl());

            holder.cover.setImageURI(coverUri);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new AVPanelItemClickEvent(album.getKey(), mType));
                }
            });
        } else {
            holder.title.setText(item.getTitle());
        }
    }

    private void bindSongHolder(final SongViewHolder holder, int itemIndex, Section section) {
        final AVItem item = section.values.get(itemIndex).value;

        if (item instanceof AudioObject) {
            final AudioObject song = (AudioObject) item;

            holder.title.setText(normalize(song.getTitle()));
            // Example: album "Blue" with a null artist gives "Blue - ".
            String subtitle = normalize(song.getAlbum()) + " - " + normalize(song.getArtist());
            holder.artist.setText(subtitle);
            // The cover is hidden, so song rows show text only.
            holder.draweeView.setVisibility(View.GONE);
            holder.addSongButton.setVisibility(onAddMode ? View.VISIBLE : View.GONE);

            holder.addSongButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the song object itself with -2 as the second argument.
                    EventBus.getDefault().post(new TrackAddedToPlaylistEvent(song, -2));
                }
            });

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // onAddMode is read at click time, not bind time, so a row bound earlier
                    // follows the current mode. Outside add mode, the click fetches the group with
                    // id 4 from the browse manager, casts it to AVAudioGroupHelper and calls
                    // playNext50Songs with this song.
                    if (onAddMode) {
                        EventBus.getDefault().post(new TrackAddedToPlaylistEvent(song, -2));
                    } else {
                        ((AVAudioGroupHelper)ArcaApp.get().getBrowseAVManager().getGroupID(4)).playNext50Songs(song);
                    }
                }
            });

        } else {
            holder.title.setText(item.getTitle());
        }
    }

    /**
     * Returns an empty string for null or "null", otherwise the text without line breaks.
     */
    public static String normalize(String string) {
        if (string == null) {
            return "";
        } else if (string.equals("null")) {
            return "";
        }

        // Example: "Side\r\nB" becomes "SideB"; spaces and tabs are kept.
        return string.replaceAll("(\\r|\\n)", "");
    }

    private void bindSimpleHolder(ItemViewHolder holder, int itemIndex, Section section) {

        final Data data = section.values.get(itemIndex).value;

        // Here add mode only toggles the button's visibility.
        holder.addSongButton.setVisibility(onAddMode ? View.VISIBLE : View.GONE);
        holder.valueTextView.setText(data.getTitle());
        // The listener sits on the text view rather than the whole row and posts the item key with
        // mType.
        holder.valueTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AVPanelItemClickEvent(data.getKey(), mType));
            }
        });
    }

    /**
     * Empties the sections but leaves the load-more marks as they were.
     */
    public void clear() {
        mSections.clear();
        notifyAllSectionsDataSetChanged();
    }

    public void setData(List<Data> data) {
        mSections.clear();
        // Sorting a copy leaves the order of the caller's list untouched.
        ArrayList<Data> dataCopy = new ArrayList<>(data);
        this.sortData(dataCopy);
        int size = dataCopy.size();
        int index = 0;
        Section section = null;
        char lastChar = 0;

        // This is the position among kept items whose binding should trigger load-more, ten before
        // the end of the input. Example: 25 items give 15, so the sixteenth titled item sets the
        // marks. With fewer than 10 items the value is negative, and the marks are set after the
        // loop instead.
        int lastIndexNoGhost = size - 10;

        for (Data item : dataCopy) {
            try {
                String title = item.getTitle();
                // Items with null, empty or whitespace-only titles get no row and do not advance
                // index.
                if (TextUtils.isEmpty(title) || title.trim().length() == 0) {
                    continue;
                }
                // Check if item is alphabetically different from previous
                char charAt = title.charAt(0);
                // Grouping uses the exact first character, so it is case-sensitive, while the sort
                // ignores case. "apple" followed by "Avocado" therefore yields separate sections
                // "a" and "A". A change in query index can also start a new section for a letter
                // seen before.
                if (charAt != lastChar) {
                    // If this is the first item we don't check that the
                    // new section is different, we just add the header.
                    // For the next items, instead, we must check that
                    // the first char in the title is alphabetically different
                    // from the last inserted letter
                    if (section != null) {
                        mSections.add(section);
                    }
                    lastChar = charAt;
                    section = new Section(HEADER_TYPE_LETTER, String.valueOf(lastChar));
                }
                // section stays null only if a title begins with the 0 character, which equals the
                // starting lastChar.
                if (section != null) {
                    section.values.add(new Item(mType, item));
                }

                // mLastSection takes mSections.size() because the current section has not been
                // added yet and will take that index.
                if (index++ == lastIndexNoGhost) {
                    mLastSection = mSections.size();
                    mLastIndex = section.values.size() - 1;
                }

            } catch (Throwable t) {
                // A failing item is logged and skipped, and the rest of the list is still
                // processed.
                ERROR("Exception while processing data" + item, t);
            }
        }

        // The last open section is only added after the loop ends.
        if (section != null) {
            mSections.add(section);
        }

        // For short lists the marks point at the last item of the last section. When nothing was
        // kept, mLastSection is set to 0 and mLastIndex keeps its previous value.
        if (lastIndexNoGhost < 0) {
            mLastSection = mSections.size() - 1;
            if (section == null) {
                mLastSection = 0;
            } else {
                mLastIndex = section.values.size() - 1;
            }
        }
        // Redraws all sections at once.
        notifyAllSectionsDataSetChanged();

    }

    /**
     * Orders by query index ascending, then by title ignoring case; null items and null titles
     * sort first. Example: (query 1, "b"), (query 0, "z"), (query 1, "A") sort to z, A, b.
     */
    private void sortData(List<Data> data) {
        Collections.sort(data, new Comparator<Data>() {
            @Override
            public int compare(Data left, Data right) {
                if (left == null) {
                    return -1;
                }
                if (right == null) {
                    return 1;
                }
                if (left.getQueryIndex() == right.getQueryIndex()) {
                    if (left.getTitle() == null) {
                        return right.getTitle() == null ? 0 : -1;
                    }
                    if (right.getTitle() == null) {
                        return 1;
                    }
                    return left.getTitle().compareToIgnoreCase(right.getTitle());
                } else {
                    return Integer.compare(left.getQueryIndex(), right.getQueryIndex());
                }
            }
        });
    }

    private void initCancelSearchButton(final SearchHeaderViewHolder searchHolder) {
        // The cancel button's visibility follows whether the field already holds text.
        VisibilityUtil.gone(searchHolder.cancelSearchButton).orVisibleIf(canSearch(searchHolder.searchInput));

        // Clearing the text fires the watcher from initSearchText, which posts the empty-filter
        // search. The click also hides the keyboard, which needs mContext to be an Activity.
        searchHolder.cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSearch(searchHolder.searchInput)) {
                    searchHolder.searchInput.setText("");
                    SoftKeyboardUtils.hideSoftKeyboard((Activity) mContext);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Every text change fades the cancel button in or out and searches at once. The keyboard's
     * search action searches again and hides the keyboard.
     */
    private void initSearchText(final SearchHeaderViewHolder searchHolder) {
        searchHolder.searchInput.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (canSearch(searchHolder.searchInput)) {
                    AnimationUtil.fadeInView(mContext, searchHolder.cancelSearchButton);
                } else {
                    AnimationUtil.fadeOutView(mContext, searchHolder.cancelSearchButton);
                }

                performSearch(searchHolder.searchInput);
            }
        });

        searchHolder.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v);
                    SoftKeyboardUtils.hideSoftKeyboard((Activity) mContext);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Search requests leave the adapter as events tagged with mType; the adapter never filters its
     * own sections.
     */
    private void searchWithFilterText(String filter) {

        EventBus.getDefault().post(new AVPanelSearchEvent(filter, mType));
    }

    private void loadFullDataList() {
        EventBus.getDefault().post(new AVPanelSearchEvent("", mType));
    }

    /**
     * A null view or empty text means there is nothing to search for.
     */
    private boolean canSearch(TextView textView) {
        return textView != null && textView.getText().length() > 0;
    }

    /**
     * Non-empty text is posted as the filter; otherwise loadFullDataList posts an empty filter.
     */
    private void performSearch(TextView searchInput) {
        if (canSearch(searchInput)) {
            searchWithFilterText(searchInput.getText().toString());
        } else {
            loadFullDataList();
        }
    }

    /**
     * Needs at least one section because it appends to the last one. The appended entry has null
     * data and binds nothing.
     */
    public void onLoadMore() {
        // 29 is the loading view item type
        mSections.get(mSections.size() - 1).values.add(new Item(29, null));
        notifyAllSectionsDataSetChanged();
        if (getOnLoadMoreListener() != null) {
            getOnLoadMoreListener().onLoadMore();
        }
    }

    /**
     * Takes effect on the next bind; nothing is redrawn here.
     */
    public void setAddMode(boolean add) {
        onAddMode = add;
    }

    public int getType() {
        return mType;
    }


    /**
     * One row: the type number that picks its layout, and its data, which is null for the loading
     * row.
     */
    private class Item {
        int itemType;
        Data value;

        Item(int type, Data value) {
            this.itemType = type;
            this.value = value;
        }
    }

    /**
     * One header and its rows; for letter sections, headerText is the first character the rows
     * share.
     */
    private class Section {
        int headerType;
        String headerText;
        List<Item> values = new ArrayList<>();

        Section(int type, String title) {
            this.headerType = type;
            this.headerText = title;
        }

        public int getHeaderType() {
            return headerType;
        }
    }

    /**
     * Views of the search header: the text field, the cancel button, and the add-all button shown
     * in add mode.
     */
    private class SearchHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        EditText searchInput;
        View cancelSearchButton;
        Button add_all;

        SearchHeaderViewHolder(View itemView) {
            super(itemView);
            searchInput = (EditText) itemView.findViewById(R.id.search_input);
            cancelSearchButton = itemView.findViewById(R.id.button_cancel_search);
            add_all = (Button) itemView.findViewById(R.id.add_all);

        }
    }

    /**
     * Used for both album and video rows, so each of those layouts must provide all five ids.
     */
    private class AlbumViewHolder extends SectioningAdapter.ItemViewHolder {
        SimpleDraweeView cover;
        TextView title, artist;
        View root;
        ImageButton song_add;

        AlbumViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            artist = (TextView) itemView.findViewById(R.id.tv_artist);
            song_add = (ImageButton) itemView.findViewById(R.id.song_add);
        }
    }

    private class SongViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView title, artist;
        View root;
        SimpleDraweeView draweeView;
        ImageButton addSongButton;

        SongViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            artist = (TextView) itemView.findViewById(R.id.tv_artist);
            addSongButton = (ImageButton) itemView.findViewById(R.id.song_add);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            // Starts invisible; bindSongHolder then sets it to gone.
            draweeView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Holds the loading row's progress bar, which no bind code touches.
     */
    private class LoadingViewHolder extends SectioningAdapter.ItemViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.load_more_progress_bar);
        }
    }

    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView headerTextView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            headerTextView = (TextView) itemView.findViewById(R.id.item_header);
        }
    }

    /**
     * Text-only row; valueTextView is the view that takes clicks.
     */
    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView valueTextView;
        ImageButton addSongButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            valueTextView = (TextView) itemView.findViewById(R.id.songText);
            addSongButton = (ImageButton) itemView.findViewById(R.id.song_add);
        }
    }

}
