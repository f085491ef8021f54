package com.jalrono.sdk.flight.base.util;

import com.jalrono.sdk.flight.base.entity.IFlightFare;

import java.util.Comparator;

public class FareComparator {

  public static final String tag = FareComparator.class.getSimpleName();

  // Comparator for sorting flight fares
  // Sort order: refund days ascending, then provider preference descending, then provider id ascending
  public static Comparator<IFlightFare> fareComparator = new Comparator<IFlightFare>() {
    @Override
    public int compare(IFlightFare lhs, IFlightFare rhs) {
      int diff;

      diff = lhs.getRefundDays() - rhs.getRefundDays();

      if (diff == 0) {
        // Operands reversed so a higher preference sorts first.
        diff = rhs.getProvider().getPreference() - lhs.getProvider().getPreference();
      }

      if (diff == 0) {
        // Final tie-break on provider id keeps the order deterministic among otherwise equal
        // fares.
        diff = lhs.getProvider().getId() - rhs.getProvider().getId();
      }

      return diff;
    }
  };
}
