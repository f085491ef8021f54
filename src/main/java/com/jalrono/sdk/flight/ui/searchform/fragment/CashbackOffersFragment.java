/*
 * Shows a horizontal strip of offer images that a loader fetches, and opens an offer's link when
 * it is tapped. onViewCreated sets up the RecyclerView and the click handler, then restarts the
 * loader. When the loader returns a non-empty list, the callbacks store it in the offers field and
 * attach a new adapter. The click handler reads that same field and uses each block's line4 as the
 * link. The adapter uses line2 as the image URL.
 */
package com.jalrono.sdk.flight.ui.searchform.fragment;

import com.jalrono.sdk.flight.ui.FlightResources;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrono.sdk.flight.base.common.AddressBlock;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.loader.OffersLoader;
import com.jalrono.sdk.flight.ui.FlightResources.Id;
import com.jalrono.sdk.flight.ui.FlightResources.Layout;
import com.jalrono.sdk.flight.ui.common.ItemClickSupport;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CashbackOffersFragment extends Fragment {
  public static final String TAG = CashbackOffersFragment.class.getSimpleName();
  public static final String CANONICAL_NAME = CashbackOffersFragment.class.getCanonicalName();

  private RecyclerView recyclerView;
  /**
   * Assigned only when a non-empty load result arrives, at the same moment the adapter is
   * attached, so a row can only be tapped after this list is set.
   */
  private List<AddressBlock> offers;

  public static CashbackOffersFragment newInstance() {
    return new CashbackOffersFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(Layout.ifl_fragment_flights_deal, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = (RecyclerView) view.findViewById(Id.recycler_view);
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    // Horizontal and not reversed, so offers scroll sideways in list order. Nested scrolling is
    // off above so the strip does not take part in an enclosing scroll container's nested
    // scrolling.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

    recyclerView.setLayoutManager(layoutManager);
    ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
      @Override
      public void onItemClick(RecyclerView recyclerView, int position, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Position indexes the same list the adapter was built from, so the tapped row and the
        // opened link always match.
        intent.setData(Uri.parse(offers.get(position).getLine4()));
        startActivity(intent);
      }
    });

    // Restarting rather than initialising discards any earlier loader with id 1, so every newly
    // created view triggers a fresh fetch.
    startOffersLoader();
  }

  private LoaderManager.LoaderCallbacks<List<AddressBlock>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<AddressBlock>>() {
    @Override
    public Loader<List<AddressBlock>> onCreateLoader(int id, Bundle args) {
      return new OffersLoader(getActivity());
    }

    public void onOffersLoaded(Loader<List<AddressBlock>> loader, List<AddressBlock> offers) {
      // An empty result leaves the strip without an adapter and keeps any previously stored
      // offers.
      if (!offers.isEmpty()) {
        CashbackOffersFragment.this.offers = offers;
        recyclerView.setAdapter(new OffersAdapter(getActivity(), offers));
      }
    }

    @Override
    public void onLoadFinished(Loader<List<AddressBlock>> loader, List<AddressBlock> data) {
      onOffersLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<AddressBlock>> loader) {
    }
  };

  private void startOffersLoader() {
    // forceLoad starts an immediate load and ignores any result the loader already holds.
    getLoaderManager().restartLoader(1, null /* args */, loaderCallbacks).forceLoad();
  }

  /**
   * Declared as a raw adapter, so onBindViewHolder receives the base ViewHolder type and must cast
   * it.
   */
  private static final class OffersAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AddressBlock> offers;

    public OffersAdapter(Context context, List<AddressBlock> offers) {
      this.context = context;
      this.offers = offers;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(Layout.ifl_item_cashback_and_offers, parent, false);

      // The cast holds because inflating against the RecyclerView parent gives the view the
      // RecyclerView's own layout params.
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

      // Several offers peek into view; a single offer spans the screen minus a margin
      if (offers.size() > 1) {
        // For example, a screen 1080 px wide gives (int)(1080 × 0.87) = 939 px per card, which
        // leaves the next card partly visible.
        params.width = (int) (CommonUtils.getScreenSize(parent.getContext())[0] * 0.87F);
      } else {
        // For example, a single offer on a 1080 px screen, at a density where 16 dp is 48 px, gets
        // 1032 px.
        params.width = (CommonUtils.getScreenSize(parent.getContext())[0] - CommonUtils.dpToPx(parent.getContext(), 16));
      }

      view.setLayoutParams(params);
      return new OfferViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      OfferViewHolder viewHolderImpl = (OfferViewHolder) holder;
      AddressBlock offer = offers.get(position);
      // A null entry binds nothing, so a recycled holder keeps whatever image it showed before.
      if (offer != null) {
        // A non-empty line2 is loaded as a URL, with the placeholder shown until it arrives;
        // otherwise the placeholder drawable itself is loaded.
        if (StringUtils.isNotNullOrEmpty(offer.getLine2()))
          Picasso.with(context).load(offer.getLine2()).placeholder(FlightResources.Drawable.ifl_placeholder_cashback_offers).into(viewHolderImpl.image);
        else
          Picasso.with(context).load(FlightResources.Drawable.ifl_placeholder_cashback_offers).into(viewHolderImpl.image);
      }

    }

    @Override
    public int getItemCount() {
      return offers == null ? 0 : offers.size();
    }

    static final class OfferViewHolder extends RecyclerView.ViewHolder {

      ImageView image;

      public OfferViewHolder(Context context, View v) {
        super(v);
        image = (ImageView) v.findViewById(Id.iv_img);
      }
    }
  }
}
