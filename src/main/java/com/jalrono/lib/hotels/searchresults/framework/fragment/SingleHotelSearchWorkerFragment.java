/*
 * Runs a search expected to return one hotel by hosting a HotelSearchWorkerFragment as a child and
 * acting as its page listener. The first results report the hotel through onSearchStarted. Later
 * results report only that hotel's providers that have room prices. On completion the listener is
 * told and the child is removed. Errors are passed straight through.
 */
package com.jalrono.lib.hotels.searchresults.framework.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelSearchResponse;
import com.jalrono.lib.hotels.common.entity.Provider;

import java.util.LinkedList;
import java.util.List;

public class SingleHotelSearchWorkerFragment extends Fragment implements
        HotelSearchWorkerFragment.PageCallbacks {

   public static final String TAG                          = SingleHotelSearchWorkerFragment.class
           .getSimpleName();
   public static final String TAG2                         = SingleHotelSearchWorkerFragment.class
           .getCanonicalName();
   private static final  String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";

   public static SingleHotelSearchWorkerFragment newInstance(
            HotelSearchRequest hotelSearchRequest) {
      SingleHotelSearchWorkerFragment fragment = new SingleHotelSearchWorkerFragment();
      Bundle arguments = new Bundle();
      arguments.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
      fragment.setArguments(arguments);
      return fragment;
   }

   private HotelSearchWorkerFragment hotelSearchWorkerFragment;
   private boolean                     searchStarted;
   private Callbacks                   callbacks;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FragmentManager childFragmentManager = getChildFragmentManager();
      // A child already added under TAG2 is reused rather than a second search being started. The
      // page listener is set again on every onCreate because it is a plain field on the child.
      hotelSearchWorkerFragment = (HotelSearchWorkerFragment) childFragmentManager
               .findFragmentByTag(HotelSearchWorkerFragment.TAG2);
      if (hotelSearchWorkerFragment == null) {
         hotelSearchWorkerFragment = HotelSearchWorkerFragment
                  .newInstance((HotelSearchRequest) getArguments().getSerializable(
                           KEY_HOTEL_SEARCH_REQUEST));
         childFragmentManager.beginTransaction()
               .add(hotelSearchWorkerFragment, HotelSearchWorkerFragment.TAG2)
               .commit();
      }
      hotelSearchWorkerFragment.setPageCallbacks(this);
   }

   @Override
   public void onSearchStarted() {

   }

   @Override
   public void onResultsReceived(HotelSearchResponse hotelSearchResponse) {
      if (callbacks != null) {
         // When callbacks is null nothing is relayed and searchStarted stays false. The response
         // must hold at least one hotel, because its first hotel is read.
         if (!searchStarted) {
            callbacks.onSearchStarted(hotelSearchResponse.getHotels().get(0));
            searchStarted = true;
         } else {
            List<Provider> providers = getValidProvider(hotelSearchResponse.getHotels()
                  .get(0)
                  .getProviders());
            if (!providers.isEmpty()) {
               callbacks.onProvidersReceived(providers);
            }
         }
      }
   }

   @Override
   public void onSearchComplete() {
      if (callbacks != null) {
         callbacks.onSearchComplete();
      }
      if (hotelSearchWorkerFragment != null) {
         // Removing the child destroys it, and the child's onDestroy closes its event stream.
         getChildFragmentManager().beginTransaction().remove(hotelSearchWorkerFragment).commit();
      }
   }

   @Override
   public void onError() {
      if (callbacks != null) {
         callbacks.onError();
      }
   }

   /**
    * Keeps, in order, the providers with at least one room price; each provider's room price list
    * must be non-null.
    */
   private List<Provider> getValidProvider(List<Provider> providerList) {
      List<Provider> validProviders = new LinkedList<>();
      for (Provider provider : providerList) {
         if (!provider.getRoomPrices().isEmpty()) {
            validProviders.add(provider);
         }
      }
      return validProviders;
   }

   public void setCallbacks(Callbacks callbacks) {
      this.callbacks = callbacks;
   }

   /**
    * onSearchStarted brings the hotel from the first results, and onProvidersReceived brings
    * non-empty provider lists from later results.
    */
   public interface Callbacks {
      void onSearchStarted(Hotel hotel);

      void onProvidersReceived(List<Provider> providers);

      void onSearchComplete();

      void onError();
   }
}
