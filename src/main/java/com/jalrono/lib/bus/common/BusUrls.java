/*
 * Builds the endpoint URLs for bus city lookup, search, polling, seat maps, seat blocking,
 * bookings, cancellation, payment, coupons and images. It does this by appending fixed paths and
 * query strings to base URLs from NetworkUtils. API endpoints start from getBaseUrl, while
 * provider logos and bus images start from getImageBaseUrl. Every method is static and builds a
 * new string, so calls need no order. Only some values pass through Uri.encode or
 * UrlUtils.toQueryValue. The rest are appended exactly as given, so callers must supply them
 * already fit for a URL.
 */
package com.jalrono.lib.bus.common;

import android.net.Uri;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.payment.entity.CouponRequest;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.UrlUtils;

public final class BusUrls {

    /**
     * The search term is percent-encoded through Uri.encode. "version=1" and "searchFor=buscity"
     * are fixed query values.
     */
    public static String citySearchUrl(String term) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/action/content/city");
        url.append("?searchFor=buscity");
        url.append("&value=").append(Uri.encode(term, "UTF-8"));
        url.append("&version=1");
        return url.toString();
    }

    public static String searchUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/buses/search");
        return url.toString();
    }

    /**
     * Both searchToken and providers are appended raw, so any character with meaning in a query
     * string passes through unchanged.
     */
    public static String pollUrl(String searchToken, String providers) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/buses/poll");
        url.append("?searchToken=").append(searchToken);
        url.append("&providers=").append(providers);
        return url.toString();
    }

    /**
     * The concatenation inside append renders providerId in decimal. For example, token "abc",
     * provider 7 and route "r1" give base +
     * "/api/v2/buses/seatmap?searchToken=abc&providerId=7&providerRouteId=r1".
     */
    public static String seatMapUrl(String searchToken, int providerId, String providerRouteId) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/buses/seatmap");
        url.append("?").append("searchToken=" + searchToken);
        url.append("&providerId=" + providerId);
        url.append("&providerRouteId=" + providerRouteId);
        return url.toString();
    }

    public static String seatBlockUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/buses/seat/block");
        return url.toString();
    }

    /**
     * For example, providerId 12 gives imageBase + "/img/providers/provider_12.gif?v=4". The "v"
     * parameter is a fixed value.
     */
    public static String providerLogoUrl(int providerId) {
        StringBuilder url = new StringBuilder(NetworkUtils.getImageBaseUrl());
        url.append("/img/providers/provider_");
        url.append(providerId);
        url.append(".gif");
        url.append("?v=").append(4);
        return url.toString();
    }

    public static String thumbnailUrl(String busId) {
        StringBuilder url = new StringBuilder(NetworkUtils.getImageBaseUrl());
        url.append("/node_image/t_thumb/entityId/").append(busId).append(".jpg");
        return url.toString();
    }

    /**
     * Differs from thumbnailUrl only in the path segment, t_medium instead of t_thumb. Both take
     * the bus id unencoded.
     */
    public static String mediumImageUrl(String busId) {
        StringBuilder url = new StringBuilder(NetworkUtils.getImageBaseUrl());
        url.append("/node_image/t_medium/entityId/").append(busId).append(".jpg");
        return url.toString();
    }

    public static String cancellationDetailsUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/buses/seat/cancellation/details");
        return url.toString();
    }

    public static String cancelUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/buses/seat/cancel");
        return url.toString();
    }

    /**
     * productId is fixed at 2 in the path string; only providerId varies.
     */
    public static String paymentModesUrl(int providerId) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/payment/modes?productId=2");
        url.append("&providerId=").append(providerId);
        return url.toString();
    }

    public static String paymentUrl(String paymentRecordId) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/payment/").append(paymentRecordId);
        return url.toString();
    }

    /**
     * The itinerary id is passed as the "code" parameter, with a fixed type of 2.
     */
    public static String securePaymentUrl(String itineraryId) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/secure/payment?type=2&code=").append(itineraryId);
        return url.toString();
    }

    /**
     * Single-booking form: the itinerary id is appended as a path segment to the same path that
     * bookingsUrl returns bare.
     */
    public static String bookingUrl(String itineraryId) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/buses/bookings/").append(itineraryId);
        return url.toString();
    }

    public static String bookingsUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/buses/bookings");
        return url.toString();
    }

    /**
     * The leave date is formatted as ddMMyyyy, so the 5th of March is written "05032024"-style as
     * day, month, year with no separators. Destination, busId and busOperator are encoded, while
     * origin and ticket type go in raw. adults is fixed at 1. The attribution code comes from the
     * JalronoTracker singleton through UrlUtils.toQueryValue, so the tracker must be usable when
     * this is called.
     */
    public static String redirectUrl(BusFare busFare, BusResult busResult, BusSearchRequest searchRequest) {
        String date = DateUtils.formatDate(searchRequest.getLeaveDate(), "ddMMyyyy");
        StringBuilder redirectUrl = new StringBuilder(NetworkUtils.getBaseUrl());
        redirectUrl.append("/redirect.ixi?type=2");
        redirectUrl.append("&adults=1");
        redirectUrl.append("&origin=").append(searchRequest.getOrigin());
        redirectUrl.append("&destination=").append(Uri.encode(searchRequest.getDestination()));
        redirectUrl.append("&leave=").append(date);
        redirectUrl.append("&provider=").append(busFare.getProviderId());
        redirectUrl.append("&busId=").append(Uri.encode(busFare.getBusId()));
        redirectUrl.append("&departureTicketType=").append(busResult.getTicketType());
        redirectUrl.append("&busOperator=").append(Uri.encode(busResult.getBusOperator()));
        redirectUrl.append("&mobile=true");
        redirectUrl.append("&isca=false");
        redirectUrl.append("&ixi_src=").append(UrlUtils.toQueryValue(
                JalronoTracker.getInstance().getAttributionCode()));
        return redirectUrl.toString();
    }

    /**
     * Six coupon fields are joined with string concatenation and no encoding. Any getter returning
     * null therefore appears as the text "null" in the URL.
     */
    public static String couponsUrl(CouponRequest couponRequest) {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cashback/coupons?");
        url.append("providerId=" + couponRequest.getProviderId());
        url.append("&type=" + couponRequest.getType());
        url.append("&email=" + couponRequest.getUserEmail());
        url.append("&mobile=" + couponRequest.getMobile());
        url.append("&originalAmount=" + couponRequest.getOriginalAmount());
        url.append("&currency=" + couponRequest.getCurrency());
        return url.toString();
    }

    public static String applyCouponUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getBaseUrl());
        url.append("/api/v2/cashback/coupons/apply");
        return url.toString();
    }

}
