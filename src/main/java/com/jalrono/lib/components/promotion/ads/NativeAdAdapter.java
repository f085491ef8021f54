/*
 * Wraps a content ArrayAdapter and presents a longer list with ad rows mixed in, handing content
 * rows back to the wrapped adapter. NativeAdInserter maps each list position either to an ad or to
 * a content index. This adapter's own items are placeholder zeros that exist only to give
 * ArrayAdapter the right count. When the wrapped adapter reports a change, the observer refreshes
 * the mapping and rebuilds the placeholders, so the count becomes content count plus ad count.
 */
package com.jalrono.lib.components.promotion.ads;

import android.database.DataSetObserver;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalrono.lib.components.promotion.ads.config.AdConfig;
import com.jalrono.lib.components.promotion.ads.entity.AdHolder;
import com.jalrono.lib.components.promotion.ads.entity.NativeAdAdapterRequest;

import java.util.ArrayList;
import java.util.Collections;

public class NativeAdAdapter<T> extends ArrayAdapter<Integer> {

    public static final String TAG = NativeAdAdapter.class.getSimpleName();
    private ArrayAdapter<T> contentAdapter;
    private FragmentActivity activity;
    private NativeAdRenderer adRenderer;
    private NativeAdInserter itemMapper;

    public enum ItemType {
        CONTENT,
        AD
    }

    public NativeAdAdapter(FragmentActivity activity, ArrayAdapter<T> contentAdapter, NativeAdAdapterRequest request, NativeAdRenderer adRenderer) {
        super(activity, 0, new ArrayList<Integer>());
        // Turned off so that clear and addAll in the observer do not each send a notification;
        // onChanged notifies once at the end.
        setNotifyOnChange(false);
        this.activity = activity;
        this.contentAdapter = contentAdapter;
        // The placeholder list starts empty, so this adapter shows zero rows until the content
        // adapter first notifies a change.
        this.contentAdapter.registerDataSetObserver(dataSetObserver);
        this.adRenderer = adRenderer;
        // Copies the request's Integer positions into the int array that AdConfig takes.
        int[] adPositions = new int[request.getAdPositions().size()];
        for (int i = 0; i < adPositions.length; i++) {
            adPositions[i] = request.getAdPositions().get(i);
        }
        itemMapper = new NativeAdInserter(this, new AdConfig(request.getAdUnitId(), adPositions, request.getRepeatEvery()));
    }

    /** The same adapter from an ad configuration, as the train search screens give it. */
    public NativeAdAdapter(FragmentActivity activity, ArrayAdapter<T> contentAdapter, AdConfig config, NativeAdRenderer adRenderer) {
        // Rebuilds a request from the config, with getInterval passed as the repeat interval.
        this(activity, contentAdapter, NativeAdAdapterRequest.create(config.getAdUnitId(), positions(config), config.getInterval()), adRenderer);
    }

    private static int[] positions(AdConfig config) {
        int[] positions = new int[config.getPositions().size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = config.getPositions().get(i);
        }
        return positions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (ItemType.AD == itemMapper.getItemType(position)) {
            // ListView passes only convertViews of the same view type, so an ad row is only ever
            // handed an earlier ad view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(adRenderer.getAdLayoutId(), null);
            }
            view = adRenderer.renderAd(getContext(), new AdHolder(itemMapper.getAdAt(position)), convertView);

        } else {
            view = contentAdapter.getView(itemMapper.getContentPosition(position), convertView, parent);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad type is one past the content types: a content adapter with types 0 and 1 gives
        // ads type 2, which fits within getViewTypeCount's 3.
        return ItemType.AD == itemMapper.getItemType(position) ? contentAdapter.getViewTypeCount() : contentAdapter.getItemViewType(itemMapper.getContentPosition(position));
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemMapper.refresh();
            clear();
            // Each placeholder is 0; only the total matters, because getView resolves rows through
            // the mapper.
            addAll(Collections.nCopies(contentAdapter.getCount() + itemMapper.getAdCount(), 0));
            notifyDataSetChanged();
        }
    };

    public ArrayAdapter<T> getContentAdapter() {
        return contentAdapter;
    }


    @Override
    public int getViewTypeCount() {
        // One extra type for ad rows, matching the index returned by getItemViewType.
        return contentAdapter.getViewTypeCount() + 1;
    }
}
