/*
 * Mixes native ads into an adapter's content list and maps each list position to either an ad or a
 * content index. isAdPosition picks positions from the repeating AdConfig pattern. rebuildItems
 * hands loaded ads, in order, to the earliest ad positions, numbers the remaining positions as
 * content, and refills the wrapping adapter so its count is content plus placed ads. refresh
 * rebuilds and then requests one ad for each newly needed slot. Every arriving ad triggers another
 * rebuild, so ads appear one at a time.
 */
package com.jalrono.lib.components.promotion.ads;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.gms.ads.formats.NativeAd;
import com.jalrono.lib.components.promotion.ads.config.AdConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAdInserter implements NativeAdLoader.NativeAdListener {

    public final static String LOG_TAG = NativeAdInserter.class.getSimpleName();

    private NativeAdAdapter adapter;

    /**
     * Maps a list position to the ad shown there. Only positions that actually received a loaded
     * ad are present.
     */
    private SparseArray<NativeAd> adsByPosition;

    /**
     * Maps a list position to the index of the content item shown there.
     */
    private SparseIntArray contentPositions;

    private AdConfig config;
    /**
     * Total ads requested so far. It only grows, so shrinking content never lowers it.
     */
    private int adCount;

    /**
     * Ads in arrival order. The nth ad slot placed takes loadedAds.get(n).
     */
    private List<NativeAd> loadedAds;

    private NativeAdLoader loader;

    public NativeAdInserter(NativeAdAdapter adapter, AdConfig config) {
        this.adapter = adapter;
        this.config = config;
        adsByPosition = new SparseArray<>();
        contentPositions = new SparseIntArray();
        loadedAds = new ArrayList<>();
        loader = new NativeAdLoader();
        loader.setListener(this);
        initialize();
    }

    private void initialize() {
        // Before the first rebuild every position maps to itself, so content lookups work when no
        // ads exist.
        for (int i = 0; i < contentCount(); i++) {
            contentPositions.put(i, i);
        }
        // With no content yet, nothing is rebuilt or requested until refresh is called.
        if (adapter.getContentAdapter().getCount() > 0) {
            refresh();
        }
    }

    private int countAdSlots() {
        int adSlots = 0;
        // The bound grows with each slot found, because every ad pushes content one position
        // later. Example: positions {1}, interval 2 and 3 content items give a cycle of 4.
        // Position 1 is a slot, so the bound becomes 4, positions 0 to 3 are checked, and 1 slot
        // is counted.
        for (int i = 0; i < adSlots + contentCount(); i++) {
            if (isAdPosition(i)) {
                adSlots++;
            }
        }
        return adSlots;
    }

    /**
     * Synchronized so that rebuilds never interleave their clearing and refilling of the two maps.
     */
    private synchronized void rebuildItems() {
        adsByPosition.clear();
        contentPositions.clear();
        // A position becomes an ad only while unplaced loaded ads remain. Example: positions {0},
        // interval 1, 3 content items and 1 loaded ad give a cycle of 2. Position 0 is the ad and
        // positions 1 to 3 map to content 0 to 2. Position 2 is a slot but stays content 1,
        // because no second ad has loaded.
        for (int position = 0; position < adsByPosition.size() + contentCount(); position++) {
            if (loadedAds.size() > adsByPosition.size() && isAdPosition(position)) {
                adsByPosition.put(position, loadedAds.get(adsByPosition.size()));
            } else {
                contentPositions.put(position, position - adsByPosition.size());
            }
        }

        adapter.clear();
        // The rows carry only placeholder zeros. Their count is the content count plus the ads
        // placed above.
        adapter.addAll(Collections.nCopies(adapter.getContentAdapter().getCount() + adsByPosition.size(), 0));
        adapter.notifyDataSetChanged();
    }

    public NativeAdAdapter.ItemType getItemType(int position) {
        return adsByPosition.indexOfKey(position) >= 0 ? NativeAdAdapter.ItemType.AD : NativeAdAdapter.ItemType.CONTENT;
    }

    public NativeAd getAdAt(int index) {
        return adsByPosition.get(index);
    }

    private boolean isAdPosition(int position) {
        // With no positions configured, as in AdConfig.empty(), no position is ever an ad and no
        // ads are requested.
        if (config.getPositions().isEmpty()) {
            return false;
        } else {
            // The pattern repeats every (largest position + 1 + interval) rows. Example: positions
            // {2, 5} and interval 3 give a cycle of 9, so 2, 5, 11, 14 and 20 are ad positions.
            int pos = position % (Collections.max(config.getPositions()) + 1 + config.getInterval());
            return config.getPositions().contains(pos);
        }
    }

    public int getAdCount() {
        return adsByPosition.size();
    }

    public int getContentPosition(int position) {
        // Throws for any position missing from the content map, and ad positions are among these.
        if (contentPositions.indexOfKey(position) < 0) {
            throw new IllegalArgumentException();
        }
        return contentPositions.get(position);
    }

    private int contentCount() {
        return adapter.getContentAdapter().getCount();
    }

    private void ensureAdSlots() {
        int newSlotsRequired = countAdSlots();
        // Requests only the difference between the slots needed and the ads already requested.
        if (adCount < newSlotsRequired) {
            loadAds(newSlotsRequired - adCount);
            adCount = newSlotsRequired;
        }
    }

    private void loadAds(int newSlotsRequired) {
        for (int i = 0; i < newSlotsRequired; i++) {
            loader.loadAd(adapter.getContext(), config.getAdUnitId());
        }
    }

    public void refresh() {
        rebuildItems();
        ensureAdSlots();
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        loadedAds.add(ad);
        // Rebuilds at once, so the new ad takes the next free slot.
        rebuildItems();
    }
}
