/*
 * Lists the areas of one deck, passed in the arguments as a Serializable, and lets the user choose
 * one. onCreate registers on the default EventBus, asks ClientFsm to load all areas of the deck
 * and takes the deck's current area list. A ProgressStatus READY event, delivered on the main
 * thread, rereads that list and refreshes the adapter. Tapping an area that is not selected stores
 * it in preferences as the selected area, marks the area as switched and asks the hosting
 * BaseActivity to reload its panels. The back arrow and the back label post a closing
 * ChooseAreaEvent. The inner adapter gets its row labels from the i18n manager and unregisters
 * from it when the panel is destroyed.
 */
package it.obderix.sealux.panels.area;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.activities.BaseActivity;
import it.obderix.sealux.events.ChooseAreaEvent;
import it.obderix.sealux.events.ProgressStatus;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Area;
import it.obderix.sealux.objects.Deck;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AreaChoosingPanel extends BasePanel {

    private static Logger Log = LoggerFactory.getLogger(AreaChoosingPanel.class.getSimpleName());
    public static final String ARG_DECK_NAME = "deck_name";
    private Deck mDeck;
    /**
     * The adapter reads this field directly, so reassigning it and notifying the adapter is enough
     * to show a new list.
     */
    private List<Area> mAreas;

    private RecyclerView mRecyclerView;
    private AreaListAdapter mAdapter;
    private TextView mHeader;
    /**
     * Registered in onCreate and unregistered in onDestroy, so events reach this panel only
     * between those two calls.
     */
    private EventBus bus = EventBus.getDefault();

    private static void DEBUG(String msg) {
        Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable ex) {
        Log.error(msg, ex);
    }


    public AreaChoosingPanel() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering before the area request means any status event posted after the request
        // reaches onEventMainThread.
        bus.register(this);
        mDeck = (Deck) getArguments().getSerializable(ARG_DECK_NAME);

        ClientFsm.get().getAllAreas(mDeck.getDeckId());

        if (mDeck != null) {
            mAreas = mDeck.getAreas();
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Any failure while wiring the view is logged rather than thrown, which can leave the
        // panel partly set up.
        try {
            mRecyclerView = (RecyclerView) v.findViewById(R.id.omolist_recycler_view);
            mHeader = v.findViewById(R.id.setting_choose_area_header_text);
            // The header text is filled in only when the i18n manager delivers the deck's
            // translated name.
            ArcaApp.get().getI18NManager().getDeckString(mDeck, new OnTranslate(this) {
                @Override
                public void translated(String text) {
                    mHeader.setText(text);
                }
            });

            v.findViewById(R.id.choose_area_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGoBack();
                }
            });
            v.findViewById(R.id.choose_area_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGoBack();
                }
            });

            // The adapter constructor reads mAreas to find the stored selection, so it is created
            // after onCreate has loaded the list.
            mAdapter = new AreaListAdapter();
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } catch (Throwable t) {
            ERROR("Exception while creating panel", t);
        }
    }

    @Override
    public void onDestroy() {
        // mAdapter stays null if the view was never created or failed before this point.
        if (mAdapter != null) {
            mAdapter.deinit();
        }

        bus.unregister(this);

        super.onDestroy();
    }

    private void onGoBack() {
        // A false flag with a null area asks to close the chooser; the inherited isPopup flag is
        // passed along.
        EventBus.getDefault().post(new ChooseAreaEvent(false, null, isPopup));
    }

    /**
     * @return A new instance of fragment AreaChoosingPanel.
     */
    public static AreaChoosingPanel newInstance(Deck deck) {
        AreaChoosingPanel fragment = new AreaChoosingPanel();
        Bundle args = new Bundle(1);
        // The panel's own layout id goes into the arguments next to the deck.
        args.putInt("item_layout_id_arg", fragment.getLayoutId());
        args.putSerializable(ARG_DECK_NAME, deck);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * EventBus delivers methods with this name on the main thread; only READY is handled, and
     * every other state is ignored.
     */
    public void onEventMainThread(ProgressStatus progressStatus) {
        switch (progressStatus.state) {
            case READY:
                if (mDeck != null) {
                    mAreas = mDeck.getAreas();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void update() {

    }

    @Override
    public void invalidate() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_area_choosing;
    }


    private class AreaListAdapter extends RecyclerView.Adapter<AreaItemViewHolder> {

        /**
         * Index in mAreas of the area whose id matches the stored selection, found once in the
         * constructor; it stays NO_POSITION if no id matches. Example: a stored id of 7 with area
         * ids [3, 7, 9] gives 1.
         */
        private int selectedItemPosition = RecyclerView.NO_POSITION;

        public AreaListAdapter() {
            super();
            int selectedAreaId = PreferenceUtil.getSelectedAreaId();
            for (int i = 0; i < mAreas.size(); i++) {
                if (mAreas.get(i).getAreaId() == selectedAreaId) {
                    selectedItemPosition = i;
                    break;
                }
            }

        }

        @Override
        public AreaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_choose_area, parent, false);
            return new AreaItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AreaItemViewHolder holder, final int position) {
            final Area area = mAreas.get(position);
            holder.areaID.setText(Integer.toString(area.getAreaId()));

            // The label is set only when the translation arrives; until then the holder shows its
            // previous text.
            ArcaApp.get().getI18NManager().getAreaString(area, new OnTranslate(this) {
                @Override
                public void translated(String text) {
                    holder.areaText.setText(text);
                }
            });

            // The listener removes itself before asking for a reload, so a second tap on the same
            // row does nothing while the panels reload.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtil.setSelectedArea(area.getAreaId());
                    PreferenceUtil.setAreaSwitchedState(true);
                    holder.itemView.setOnClickListener(null);
                    reConnect();
                }
            });

            boolean isSelected = (selectedItemPosition == position);
            // A recycled row drops the mark of the row it showed before.
            holder.itemView.setSelected(isSelected);
            // The selected row gets the selector background and loses its click listener, so
            // choosing the current area again does nothing.
            if (isSelected) {
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.selector_choose_area));
                holder.itemView.setOnClickListener(null);
            }
        }

        private void selectItemAtPosition(int position) {
            notifyItemChanged(selectedItemPosition);
            selectedItemPosition = position;
            notifyItemChanged(selectedItemPosition);
        }

        @Override
        public int getItemCount() {
            // mAreas is null when the deck was null in onCreate.
            if (mAreas == null) return 0;
            return mAreas.size();
        }

        private void reConnect() {
            ((BaseActivity) getActivity()).reloadPanels();
        }

        /**
         * Releases the translation callbacks that were registered with this adapter.
         */
        public void deinit() {
            ArcaApp.get().getI18NManager().unregister(this);
        }

    }

    private class AreaItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView areaText;
        TextView areaID;

        AreaItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            areaText = (TextView) itemView.findViewById(R.id.item_area_text);
            areaID = (TextView) itemView.findViewById(R.id.item_area_id);
        }

    }
}
