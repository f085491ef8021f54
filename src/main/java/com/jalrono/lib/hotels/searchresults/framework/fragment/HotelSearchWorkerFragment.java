/*
 * Headless fragment that runs one paged hotel search over a server-sent events stream. On creation
 * it reads the request and optional filters from its arguments and opens the stream for page 1.
 * Each "event" message is parsed into a page, whose hotels are merged into one cumulative list at
 * the page's offset. Progress, results, completion and errors are reported through PageCallbacks,
 * and empty outcomes through Callbacks. The stream is closed when a page reports COMPLETED or when
 * the fragment is destroyed, and loadMoreData asks for the page after the last one received.
 */
package com.jalrono.lib.hotels.searchresults.framework.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelResultPage;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelSearchResponse;
import com.jalrono.lib.hotels.common.entity.MetaData;
import com.jalrono.lib.hotels.common.sse.Event;
import com.jalrono.lib.hotels.common.sse.IEventCallback;
import com.jalrono.lib.hotels.common.sse.SseEventSource;
import com.jalrono.lib.hotels.searchresults.HotelFilters;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelDataParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HotelSearchWorkerFragment extends Fragment {

   public static final  String TAG      = HotelSearchWorkerFragment.class.getSimpleName();
   /**
    * SingleHotelSearchWorkerFragment uses this canonical-name tag to add and look up this
    * fragment.
    */
   public static final  String TAG2     = HotelSearchWorkerFragment.class.getCanonicalName();
   private static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";
   private static final String KEY_HOTEL_FILTER         = "KEY_HOTEL_FILTER";
   /**
    * The page size sent in the URL; list offsets use the page size that the server returns in the
    * metadata.
    */
   private static final int DEFAULT_PAGE_SIZE   = 25;
   private static final int DEFAULT_PAGE_NUMBER = 1;

   public static HotelSearchWorkerFragment newInstance(HotelSearchRequest hotelSearchRequest) {
      return newInstance(hotelSearchRequest, null);
   }

   public static HotelSearchWorkerFragment newInstance(HotelSearchRequest hotelSearchRequest,
                                                       HotelFilters filters) {
      HotelSearchWorkerFragment hotelSearchWorkerFragment = new HotelSearchWorkerFragment();
      Bundle arguments = new Bundle();
      arguments.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
      // When no filters are given the key is left out, so init reads null and the URL is built
      // without filters.
      if (filters != null) {
         arguments.putSerializable(KEY_HOTEL_FILTER, filters);
      }
      hotelSearchWorkerFragment.setArguments(arguments);
      return hotelSearchWorkerFragment;
   }

   private PageCallbacks          pageCallbacks;
   private Callbacks              callbacks;
   /**
    * Set by the first event in a load that extends the list, and cleared on COMPLETED; it decides
    * whether later events replace the list's tail.
    */
   private boolean                searchStartedCallbackFired;
   private HotelSearchRequest     hotelSearchRequest;
   private HotelFilters           hotelFilters;
   private List<Hotel>            hotelList;
   private MetaData               metaData;
   private SseEventSource mSseEventSource;


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      init();
      loadData(DEFAULT_PAGE_NUMBER);
   }

   @SuppressWarnings("ContstantConditions")
   public void init() {
      // init must run before loadData, because the URL and the merge step depend on these fields.
      hotelList = new ArrayList<>();
      hotelSearchRequest =
            (HotelSearchRequest) getArguments().getSerializable(KEY_HOTEL_SEARCH_REQUEST);

      hotelFilters = (HotelFilters) getArguments().getSerializable(KEY_HOTEL_FILTER);
   }

   public void loadMoreData() {
      // Needs metaData from at least one received event, or it throws a NullPointerException.
      loadData(metaData.getPageNumber() + 1);
   }

   private void loadData(int pageNumber) {
      // A new stream is opened only when there is none or the previous one is neither open nor
      // connecting, so calls made during an active stream are ignored.
      if (mSseEventSource == null || (!mSseEventSource.isOpen() && !mSseEventSource.isConnecting())) {
         try {
            String urlString = UrlBuilder.getHotelSearchUrl(hotelSearchRequest, hotelFilters, pageNumber,
                  DEFAULT_PAGE_SIZE);
            mSseEventSource = new SseEventSource(new URL(urlString));
            mSseEventSource.addEventListener("event", new IEventCallback() {
               @Override
               public void onEvent(Event event) {
                  String data = event.getData();
                  HotelResultPage hotelResultPage;
                  try {
                     hotelResultPage = HotelDataParser.parseData(data);
                  } catch (HotelDataParser.HotelParsingException e) {
                     e.printStackTrace();
                     if (pageCallbacks != null) {
                        pageCallbacks.onError();
                     }
                     return;
                  }
                  String.valueOf(hotelResultPage.getMetaData().getState());
                  metaData = hotelResultPage.getMetaData();
                  int pageSize = metaData.getPageSize();
                  // For example, page 3 with page size 25 starts at 50. With 50 hotels held, 50 >
                  // 49, so the page is appended; with 60 held, the entries from 50 on are cleared
                  // and the new page is inserted in their place.
                  int startPosition = (metaData.getPageNumber() - 1) * pageSize;
                  boolean addToBottom = startPosition > (hotelList.size() - 1);

                  // Signal search started if only fired once per data load request
                  if (!searchStartedCallbackFired && addToBottom) {
                     if (pageCallbacks != null) {
                        pageCallbacks.onSearchStarted();
                     }
                     searchStartedCallbackFired = true;
                  } else {
                     // Remove any previous data greater than start position
                     hotelList.subList(startPosition, hotelList.size()).clear();
                  }

                  hotelList.addAll(startPosition, hotelResultPage.getHotels());

                  // Signal results received only if we add data
                  if (addToBottom || searchStartedCallbackFired) {
                     HotelSearchResponse hotelSearchResponse =
                           new HotelSearchResponse(metaData, hotelList);
                     if (pageCallbacks != null) {
                        pageCallbacks.onResultsReceived(hotelSearchResponse);
                     }
                  }

                  // Only COMPLETED is handled. It resets the flag so the next load fires
                  // onSearchStarted again, reports an empty result with a reason that depends on
                  // whether filters are active, then signals completion and closes the stream.
                  switch (metaData.getState()) {

                     case COMPLETED:
                        searchStartedCallbackFired = false;
                        if (hotelList.size() == 0) {
                           if (hotelFilters != null && hotelFilters.isAnyFilterApplied()) {
                              if (callbacks != null) {
                                 callbacks.onNoResultsReceived(
                                       ErrorReason.NO_HOTELS_FOUND_ON_FILTER_APPLY);
                              }
                           } else {
                              if (callbacks != null) {
                                 callbacks.onNoResultsReceived(ErrorReason.NO_HOTELS_FOUND);
                              }
                           }
                        }
                        if (pageCallbacks != null) {
                           pageCallbacks.onSearchComplete();
                        }
                        mSseEventSource.onDestroy();
                  }
               }

               @Override
               public void onError() {
                  if (pageCallbacks != null) {
                     pageCallbacks.onError();
                  }
               }

               @Override
               public void onOpenConnection() {
               }

               @Override
               public void onCloseConnection() {
               }

            });
            mSseEventSource.start();
         } catch (MalformedURLException e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onDestroy() {
      // Only the no-results listener is cleared here; pageCallbacks stays set.
      callbacks = null;
      if (mSseEventSource != null) {
         mSseEventSource.onDestroy();
      }
      super.onDestroy();
   }


   public void setPageCallbacks(PageCallbacks pageCallbacks) {
      this.pageCallbacks = pageCallbacks;
   }

   public void setCallbacks(Callbacks callbacks) {
      this.callbacks = callbacks;
   }

   /**
    * Reasons passed to Callbacks.onNoResultsReceived.
    */
   public enum ErrorReason {
      NO_HOTELS_FOUND,
      NO_HOTELS_FOUND_ON_FILTER_APPLY,
      UNKNOWN_ERROR
   }

   public interface Callbacks {
      void onNoResultsReceived(ErrorReason errorReason);
   }

   /**
    * onSearchStarted fires once per load, before that load's first onResultsReceived.
    * onResultsReceived carries the whole list so far, onSearchComplete follows the COMPLETED
    * state, and onError follows a parse or stream error.
    */
   public interface PageCallbacks {
      void onSearchStarted();
      void onResultsReceived(HotelSearchResponse hotelSearchResponse);
      void onSearchComplete();
      void onError();
   }
}
