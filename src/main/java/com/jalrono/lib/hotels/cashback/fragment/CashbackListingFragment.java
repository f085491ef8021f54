/*
 * Shows a list of cashback claims and lets the user expand one row at a time. When the view is
 * created, it restarts a loader that fetches the claims JSON through the cache manager on a
 * background thread and parses each entry of its "data" array into a Cashback. When loading
 * finishes, each Cashback is wrapped in a CashbackItem and shown through an ArrayAdapter. A null
 * or empty result hides the list and shows a placeholder. Any registered Callbacks listener is
 * told whenever a load finishes, whether it succeeded or not.
 */
package com.jalrono.lib.hotels.cashback.fragment;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.cashback.entity.Cashback;
import com.jalrono.lib.hotels.cashback.entity.CashbackItem;
import com.jalrono.lib.hotels.cashback.helper.CashbackParser;
import com.jalrono.lib.hotels.cashback.helper.CashbackUiHelper;
import com.jalrono.lib.hotels.cashback.helper.CashbackViewHolder;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashbackListingFragment extends Fragment {

	public static final String TAG2 = CashbackListingFragment.class.getCanonicalName();
	
	/**
	 * Identifies this loader in the activity's LoaderManager, so restartLoader with the same id
	 * replaces any earlier instance instead of adding a second one.
	 */
	private static final int ID_LOADER_CASHBACK = 1;

	private ListView lvCashback;
	private LinearLayout llProgress;
	
	/**
	 * Optional listener, possibly null; it is set through setCallbacks and null-checked before
	 * use.
	 */
	private Callbacks callbacks;
	
	public static interface Callbacks {
		public void onLoadComplete();
	}
	
	public static CashbackListingFragment newInstance(String uname, String passwd) {
		return new CashbackListingFragment();
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.fragment_cashback_listing, container, false);

		setupViews(view);

		return view;
    }
    
    private void setupViews(View view) {
    	llProgress = (LinearLayout) view.findViewById(R.id.ll_progress);
		lvCashback = (ListView) view.findViewById(R.id.lv_cashback);
		lvCashback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CashbackAdapter adapter = (CashbackAdapter) parent.getAdapter();
				CashbackItem item = adapter.getItem(position);
				// Accordion rule: expanding a row collapses every other row, so at most one row is
				// open. For example, with row 1 open, tapping row 2 leaves only row 2 expanded;
				// tapping row 2 again leaves none open.
				if (!item.isExpanded()) {
					item.setExpanded(true);
					for (int i=0; i<adapter.getCount(); i++) {
						if (i != position) {
							adapter.getItem(i).setExpanded(false);
						}
					}
				} else {
					item.setExpanded(false);
				}
				
				// The tag is the holder attached in getView. The fade-in transition must begin
				// before notifyDataSetChanged so that the coming layout change inside the card is
				// animated.
				Object object = view.getTag();
				if (object instanceof CashbackViewHolder) {
					CashbackViewHolder holder = (CashbackViewHolder) object;
					TransitionManager.beginDelayedTransition(holder.cvCashbackItem, new Fade(1));
				}
				
				adapter.notifyDataSetChanged();
			}
		});
		
		// Every view creation discards the previous load and fetches again. forceLoad is needed
		// because this AsyncTaskLoader does not start on its own when it is started.
		getActivity().getLoaderManager().restartLoader(ID_LOADER_CASHBACK, null, loaderCallbacks).forceLoad();
    }
    
    public static class CashbackLoader extends AsyncTaskLoader<List<Cashback>> {
		
		public CashbackLoader(Context context) {
			super(context);
		}
	
		/**
		 * Returns null when the response lacks "data" or on an IO or JSON error, and returns an
		 * empty list when the array is empty. The listener treats both cases the same way.
		 */
		@Override
		public List<Cashback> loadInBackground() {
			List<Cashback> cashbacks = new ArrayList<Cashback>();
	
			try {
				JSONObject response = CacheManager.getInstance().get(JSONObject.class, UrlBuilder.getClaimsUrl());
				if (!JsonUtils.hasKey(response, "data")) {
					return null;
				}
				
				JSONArray jsonCashbacks = JsonUtils.getJSONArray(response, "data");
				for (int i=0; i<jsonCashbacks.length(); i++) {
					cashbacks.add(CashbackParser.parse(jsonCashbacks.getJSONObject(i)));
				}
				return cashbacks;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			return null;
		}
    }
    
    private LoaderManager.LoaderCallbacks<List<Cashback>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Cashback>>() {

		@Override
		public Loader<List<Cashback>> onCreateLoader(int id, Bundle args) {
			return new CashbackLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<Cashback>> loader, List<Cashback> cashbacks) {
			
			// The result can arrive after the activity is gone; nothing is touched in that case.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			
			// The listener is notified before the view check, so it hears about every finished
			// load, even a failed one or one whose view is already destroyed.
			if (callbacks != null) {
				callbacks.onLoadComplete();
			}
			
			if (getView() == null) {
				return;
			}
			
			llProgress.setVisibility(View.GONE);
			// Both failure and an empty result end with the placeholder shown and the list hidden.
			if (cashbacks == null || cashbacks.isEmpty()) {
				lvCashback.setVisibility(View.GONE);
				LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ll_placeholder);
				ll.setVisibility(View.VISIBLE);
				return;
			}

			// Each item carries its own expanded state for the click listener to toggle; the
			// adapter is rebuilt on each load.
			List<CashbackItem> cashbackItems = new ArrayList<CashbackItem>();
			for(Cashback cashback : cashbacks) {
				CashbackItem item = new CashbackItem();
				item.setCashback(cashback);
				cashbackItems.add(item);
			}

			CashbackAdapter cashbackAdapter = new CashbackAdapter(getActivity(), cashbackItems);
			lvCashback.setAdapter(cashbackAdapter);
		}

		@Override
		public void onLoaderReset(Loader<List<Cashback>> loader) {
			
		}
	};
	
	private class CashbackAdapter extends ArrayAdapter<CashbackItem> {
		
		public CashbackAdapter(Context context, List<CashbackItem> cashbacks) {
			super(context, 0, cashbacks);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows reuse the holder stored in their tag, so views are looked up only when
			// a row is first inflated.
			CashbackViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_cashback_list_item, null);
				viewHolder = CashbackViewHolder.newViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CashbackViewHolder) convertView.getTag();
			}
			
			CashbackUiHelper.renderCashback(getContext(), getItem(position), viewHolder);
			
			return convertView;
		}
		
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}
}
