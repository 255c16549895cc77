/*
 * Shows every deck that has at least one area, sorted by its order value, and lets the user open
 * one. The list is built only once in onCreate from ObjectStore, so later changes to the store
 * appear only after the panel is recreated. Tapping a row posts a ChooseAreaEvent that carries
 * that deck. The back arrow or back label posts a DeckChoosingEvent to close the chooser, and both
 * events carry the inherited isPopup flag. Row labels come from the i18n manager, and the adapter
 * unregisters from it when the panel is destroyed.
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
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.ChooseAreaEvent;
import it.obderix.sealux.events.DeckChoosingEvent;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Deck;
import it.obderix.sealux.panels.BasePanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeckChoosingPanel extends BasePanel {

    private static Logger Log = LoggerFactory.getLogger(DeckChoosingPanel.class.getSimpleName());
    /**
     * A filtered and sorted copy of the store's decks; the adapter reads it by position.
     */
    List<Deck> mDecks;
    RecyclerView mRecyclerView;
    DeckListAdapter mAdapter;

    private static void DEBUG(String msg) {
        Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable ex) {
        Log.error(msg, ex);
    }


    public DeckChoosingPanel() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Deck> allDecks = ObjectStore.get().getDecks();
        mDecks = new ArrayList<>();

        // Decks with an empty area list are skipped, so every row opens an area chooser with at
        // least one entry.
        for (Deck d : allDecks) {
            if (d.getAreas().size() != 0) {
                mDecks.add(d);
            }
        }

        // Ascending order, and Collections.sort is stable, so decks with equal order keep their
        // store order. Example: orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(mDecks, (deck0, deck1) -> Integer.compare(deck0.getOrder(), deck1.getOrder()));
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.deinit();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Any failure while wiring the view is logged rather than thrown, and the list may then
        // stay without an adapter.
        try {
            mRecyclerView = (RecyclerView) v.findViewById(R.id.omolist_recycler_view);
            v.findViewById(R.id.choose_deck_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGoBack();
                }
            });
            v.findViewById(R.id.choose_deck_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGoBack();
                }
            });
            mAdapter = new DeckListAdapter();
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } catch (Throwable t) {
            ERROR("Exception while creating panel", t);
        }
    }

    private void onGoBack() {
        // A false flag asks to close the deck chooser.
        EventBus.getDefault().post(new DeckChoosingEvent(false, isPopup));
    }

    /**
     * @return A new instance of fragment DeckChoosingPanel.
     */
    public static DeckChoosingPanel newInstance() {
        DeckChoosingPanel fragment = new DeckChoosingPanel();
        Bundle args = new Bundle(1);
        // The panel's own layout id is the only argument.
        args.putInt("item_layout_id_arg", fragment.getLayoutId());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void update() {

    }

    @Override
    public void invalidate() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_deck_area_choosing;
    }


    private class DeckListAdapter extends RecyclerView.Adapter<DeckItemViewHolder> {

        public DeckListAdapter() {
            super();
        }

        @Override
        public DeckItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_choose_area, parent, false);
            return new DeckItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DeckItemViewHolder holder, final int position) {
            final Deck mDeck = mDecks.get(position);

            // The row text is filled in only when the translated deck name arrives.
            ArcaApp.get().getI18NManager().getDeckString(mDeck, new OnTranslate(this) {
                @Override
                public void translated(String text) {
                    holder.areaText.setText(text);
                }
            });


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true flag with the tapped deck asks to open the area chooser for that
                    // deck.
                    EventBus.getDefault().post(new ChooseAreaEvent(true, mDeck, isPopup));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDecks.size();
        }

        /**
         * Releases the translation callbacks that were registered with this adapter.
         */
        public void deinit() {
            ArcaApp.get().getI18NManager().unregister(this);
        }
    }

    /**
     * Reuses the area row layout but binds only its text view.
     */
    private class DeckItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView areaText;

        DeckItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            areaText = (TextView) itemView.findViewById(R.id.item_area_text);
        }

    }
}
