/*
 * Turns an inflated layout root into its binding object for seven layouts, and answers reverse
 * lookups from tag to layout id and from variable id to name. getDataBinder maps an Android layout
 * resource id to a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root
 * view's tag before constructing the binding. getLayoutId reads InnerLayoutIdLookup, which pairs
 * the same tags with their resource ids, and convertBrIdToString reads InnerBrLookup.
 * collectDependencies returns nine further mappers.
 */
package com.jalrono.jalrono_flights_payment_lib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import g9.FragmentFlightPaymentSummaryBinding;
import g9.FragmentFlightPaymentTripSegmentsBinding;
import g9.ItemFlightBookingTravellerBinding;
import g9.PaymentFlightSegmentBinding;
import g9.PaymentTripAmountSummaryBinding;
import g9.PaymentTripSegmentHeaderBinding;
import g9.FlightPaymentBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not a layout of this module". Adding a layout needs a new unused positive constant, an entry
   * in both layout lookups and a switch case.
   */
  private static final int LAYOUT_ACTIVITYFLIGHTPAYMENT = 1;

  private static final int LAYOUT_FRAGMENTFLIGHTPAYMENTSUMMARY = 2;

  private static final int LAYOUT_FRAGMENTFLIGHTPAYMENTTRIPSEGMENTS = 3;

  private static final int LAYOUT_ITEMFLIGHTBOOKINGTRAVELLER = 4;

  private static final int LAYOUT_PAYMENTFLIGHTSEGMENT = 5;

  private static final int LAYOUT_PAYMENTTRIPAMOUNTSUMMARY = 6;

  private static final int LAYOUT_PAYMENTTRIPSEGMENTHEADER = 7;

  /**
   * Keys are layout resource ids and values the local constants above. The table is filled once
   * when the class loads and is read by both getDataBinder overloads.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_flight_payment, LAYOUT_ACTIVITYFLIGHTPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_flight_payment_summary, LAYOUT_FRAGMENTFLIGHTPAYMENTSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_flight_payment_trip_segments, LAYOUT_FRAGMENTFLIGHTPAYMENTTRIPSEGMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_flight_booking_traveller, LAYOUT_ITEMFLIGHTBOOKINGTRAVELLER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_flight_segment, LAYOUT_PAYMENTFLIGHTSEGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_trip_amount_summary, LAYOUT_PAYMENTTRIPAMOUNTSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_trip_segment_header, LAYOUT_PAYMENTTRIPSEGMENTHEADER);
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown resource id yields 0, which skips the whole block and ends in the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Every layout here needs a tag on its root, so a view without one is rejected before any
      // layout-specific check.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag paired with that layout in InnerLayoutIdLookup. For
      // example, R.layout.payment_flight_segment maps to 5, and its root must carry
      // "layout/payment_flight_segment_0"; any other tag throws IllegalArgumentException naming
      // the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYFLIGHTPAYMENT: {
          if("layout/activity_flight_payment_0".equals(tag)) {
            return new FlightPaymentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_flight_payment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFLIGHTPAYMENTSUMMARY: {
          if("layout/fragment_flight_payment_summary_0".equals(tag)) {
            return new FragmentFlightPaymentSummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_flight_payment_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFLIGHTPAYMENTTRIPSEGMENTS: {
          if("layout/fragment_flight_payment_trip_segments_0".equals(tag)) {
            return new FragmentFlightPaymentTripSegmentsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_flight_payment_trip_segments is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFLIGHTBOOKINGTRAVELLER: {
          if("layout/item_flight_booking_traveller_0".equals(tag)) {
            return new ItemFlightBookingTravellerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_flight_booking_traveller is invalid. Received: " + tag);
        }
        case  LAYOUT_PAYMENTFLIGHTSEGMENT: {
          if("layout/payment_flight_segment_0".equals(tag)) {
            return new PaymentFlightSegmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for payment_flight_segment is invalid. Received: " + tag);
        }
        case  LAYOUT_PAYMENTTRIPAMOUNTSUMMARY: {
          if("layout/payment_trip_amount_summary_0".equals(tag)) {
            return new PaymentTripAmountSummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for payment_trip_amount_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_PAYMENTTRIPSEGMENTHEADER: {
          if("layout/payment_trip_segment_header_0".equals(tag)) {
            return new PaymentTripSegmentHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for payment_trip_segment_header is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for resource ids absent from the lookup, since every known case either returns
    // or throws.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked, and a missing tag throws. Every
    // path that does not throw returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    // A null tag and a tag absent from InnerLayoutIdLookup both give 0, the same "no layout" value
    // used by the sparse lookup above.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing so that an unknown tag gives 0 instead of a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 34, so unknown ids give null. For example,
    // 5 gives "clickHandler".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Capacity 9 matches the nine mappers added, and new instances are created on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(9);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.jalrono.analytics.DataBinderMapperImpl());
    result.add(new com.jalrono.jalrono_payment_lib.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.auth.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.common.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.components.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.flights.core.DataBinderMapperImpl());
    result.add(new com.jalrono.lib.utils.DataBinderMapperImpl());
    result.add(new com.jalrono.mypnrlib.DataBinderMapperImpl());
    return result;
  }

  public static final class InnerBrLookup {
    /**
     * Keys 0 to 34 are contiguous and inserted in ascending order, with 0 bound to "_all" and the
     * remaining names in alphabetical order. Capacity 35 equals the entry count.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(35);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "amount");
      sKeys.put(2, "bank");
      sKeys.put(3, "banner");
      sKeys.put(4, "benefit");
      sKeys.put(5, "clickHandler");
      sKeys.put(6, "config");
      sKeys.put(7, "credPayEligibility");
      sKeys.put(8, "disclaimer");
      sKeys.put(9, "emi");
      sKeys.put(10, "emiBank");
      sKeys.put(11, "emiTerms");
      sKeys.put(12, "firstSegment");
      sKeys.put(13, "flightBookingInfo");
      sKeys.put(14, "header");
      sKeys.put(15, "isOfferPresent");
      sKeys.put(16, "lastSegment");
      sKeys.put(17, "logo");
      sKeys.put(18, "name");
      sKeys.put(19, "nativePaymentApp");
      sKeys.put(20, "netBanking");
      sKeys.put(21, "noCostEmiAvailable");
      sKeys.put(22, "offer");
      sKeys.put(23, "offers");
      sKeys.put(24, "savedCard");
      sKeys.put(25, "sectionName");
      sKeys.put(26, "showLayout");
      sKeys.put(27, "tags");
      sKeys.put(28, "text");
      sKeys.put(29, "title");
      sKeys.put(30, "upiApp");
      sKeys.put(31, "upiAppsAndAmount");
      sKeys.put(32, "upiData");
      sKeys.put(33, "vpa");
      sKeys.put(34, "wallet");
    }
  }

  public static final class InnerLayoutIdLookup {
    /**
     * Each tag here is the string the matching getDataBinder case accepts, so changing a tag there
     * needs the same change here.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_flight_payment_0", R.layout.activity_flight_payment);
      sKeys.put("layout/fragment_flight_payment_summary_0", R.layout.fragment_flight_payment_summary);
      sKeys.put("layout/fragment_flight_payment_trip_segments_0", R.layout.fragment_flight_payment_trip_segments);
      sKeys.put("layout/item_flight_booking_traveller_0", R.layout.item_flight_booking_traveller);
      sKeys.put("layout/payment_flight_segment_0", R.layout.payment_flight_segment);
      sKeys.put("layout/payment_trip_amount_summary_0", R.layout.payment_trip_amount_summary);
      sKeys.put("layout/payment_trip_segment_header_0", R.layout.payment_trip_segment_header);
    }
  }
}
