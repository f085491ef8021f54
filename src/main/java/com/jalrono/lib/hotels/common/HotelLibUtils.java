/*
 * Static helpers for the hotel screens: rounding and distance formatting, filtering providers by
 * redirection type, choosing a contact number, mapping amenity and persona enums to drawables,
 * turning image ids into URLs, and changing a ViewPager's scroll duration. Sharing runs in two
 * steps: shareHotel asks Branch for a short link, and only when the callback succeeds does it
 * prepend the text from getShareViaBranchLinkText and hand the result to ShareHelper. The class
 * holds no mutable state, so the methods can be called in any order.
 */
package com.jalrono.lib.hotels.common;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.widget.Scroller;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelAmenity;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.LineSeparator;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class HotelLibUtils {

    public static final String TAG = HotelLibUtils.class.getSimpleName();

    /**
     * Scales by 10^numOfDecimals, rounds to the nearest whole number, then scales back; for
     * example, round(3.14159, 2) gives 314.159, then 314, then 3.14. A negative count throws, and
     * zero decimals rounds to a whole number.
     */
    public static double round(double value, int numOfDecimals) {

        if (numOfDecimals < 0) {
            throw new IllegalArgumentException();
        }

        long scale = (long) Math.pow(10, numOfDecimals);
        return (double) Math.round(value * scale) / scale;
    }

    /**
     * Keeps the input order and returns a new list. If no types are passed, nothing matches and
     * the list is empty.
     */
    public static List<Provider> filterProviders(Collection<Provider> providers, Provider.RedirectionType... types) {
        List<Provider> result = new ArrayList<>();
        for (Provider provider : providers) {
            // Matching uses equals on the redirection type, so a provider with a null type is kept
            // only if null is among the types passed.
            if (Arrays.asList(types).contains(provider.getRedirectionType())) {
                result.add(provider);
            }
        }

        return result;
    }

    /**
     * Builds the share message that shareHotel puts in front of the link: a line with the name if
     * there is one, then the checkout text, then the star rating only if it is 3 or more (a rating
     * of 4 adds "4" plus the star string), then the property text and a line break.
     */
    private static String getShareViaBranchLinkText(final Context context, final Hotel hotel) {
        StringBuilder stringBuilder = new StringBuilder();

        if (hotel.getName() != null && !hotel.getName().isEmpty()) {
            stringBuilder.append(String.format(context.getString(R.string.share_hotels_message_initials), hotel.getName())).append(LineSeparator.SEPARATOR);
        }

        stringBuilder.append(context.getString(R.string.share_hotels_checkout_message));

        if (hotel.getStarRating() >= 3) {
            stringBuilder.append(hotel.getStarRating()).append(context.getString(R.string.share_hotels_message_star));
        }

        stringBuilder.append(context.getString(R.string.share_hotels_message_property)).append(LineSeparator.SEPARATOR);

        return stringBuilder.toString();
    }

    /**
     * The link opens base URL plus the hotel's relative URL, both as the deep link and on desktop.
     * The card image is the hotel thumbnail, and the title and description are the name and
     * address.
     */
    public static void shareHotel(final Context context, final Hotel hotel) {
        String urlPath = NetworkUtils.getBaseUrl() + hotel.getUrl();

        BranchUniversalObject buo = new BranchUniversalObject()
                .setContentImageUrl(ImageUtils.getImageUrl(hotel.getId(), ImageUtils.Transform.THUMB))
                .setTitle(hotel.getName())
                .setContentDescription(hotel.getAddress());
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("sharing")
                .addControlParameter("$deeplink_path", urlPath)
                .addControlParameter("$deeplink_title", hotel.getName())
                .addControlParameter("$desktop_url", urlPath);
        // Link creation reports back through this callback, so the share sheet appears only after
        // Branch returns.
        buo.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {

                // If Branch returns an error, nothing is shared and no message is shown.
                if (error == null) {
                    StringBuilder builder = new StringBuilder(getShareViaBranchLinkText(context, hotel)).append(url);
                    com.jalrono.lib.components.helper.ShareHelper shareUtils =
                            new com.jalrono.lib.components.helper.ShareHelper(context.getResources(), context.getPackageManager(),
                                    context);
                    // The second argument puts the name and address on separate lines, alongside
                    // the message text and link.
                    shareUtils.shareText(builder.toString(),
                            hotel.getName() + LineSeparator.SEPARATOR + hotel.getAddress());
                }
            }
        });

    }

    /**
     * Prefers the Knowlarity number, then the first listed contact number, and returns null when
     * neither exists. The contact list must not be null, because isEmpty is called on it.
     */
    public static String getHotelContactNumber(Hotel hotel) {
        String hotelContactNumber = null;
        if (hotel.getKnowlarityNumber() != null) {
            hotelContactNumber = hotel.getKnowlarityNumber();
        } else if (!hotel.getContactNumbers().isEmpty()) {
            hotelContactNumber = hotel.getContactNumbers().get(0);
        }
        return hotelContactNumber;
    }

    /**
     * Always one decimal place and at least one integer digit, with the default locale's
     * separators; 12.34 becomes "12.3", or "12,3" in a locale that uses a decimal comma.
     */
    public static String getFormattedDistance(double distance) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
        df.applyPattern("###0.0");
        return df.format(distance);
    }

    /**
     * Checks if the app is jalrono Trains, which uses biased search
     */
    public static boolean useBiasedSearch(Context context) {
        // True only when the running package name is exactly this string.
        return "com.jalrono.train.ixitrain".equals(context.getPackageName());
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller with a Scroller that has a fixed
     * duration. If the field cannot be found or set, the stack trace is printed and the pager
     * keeps its default scrolling.
     */
    public static void setViewPagerScrollSpeed(ViewPager viewPager, final Context context, final int scrollSpeedInMillis) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new Scroller(context) {

                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Ignores the duration the pager asks for and always uses scrollSpeedInMillis,
                    // so every page change, swipes included, takes the same time.
                    super.startScroll(startX, startY, dx, dy, scrollSpeedInMillis);
                }

            });
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any amenity not listed gets the cross drawable, whereas getAmenityDisabledIcon throws for
     * the same input. A null amenity throws, because a switch on a null enum throws.
     */
    public static int getAmenityIcon(HotelAmenity hotelAmenity) {
        switch (hotelAmenity) {
            case HIGH_SPEED_INTERNET:
                return R.drawable.hot_ic_internet;
            case PARKING:
                return R.drawable.hot_ic_parking;
            case SWIMMING_POOL:
                return R.drawable.hot_ic_pool;
            case BAR_LOUNGE:
                return R.drawable.hot_ic_bar;
            case SPA_BATH_JACUZZI:
                return R.drawable.hot_ic_spa;
            case GYMNASIUM:
                return R.drawable.hot_ic_gym;
            case AIR_CONDITIONED:
                return R.drawable.hot_ic_airconditiong;
            case CONFERENCE_ROOMS:
                return R.drawable.hot_ic_conference;
            case RESTAURANT:
                return R.drawable.hot_ic_free_breakfast;
            case CABLE_SATELLITE_TV:
                return R.drawable.hot_ic_satellite_tv;
            case RECEPTION_24_HOUR:
                return R.drawable.hot_ic_reception_enabled;
            case SAFE_DEPOSIT_BOX:
                return R.drawable.hot_ic_safe_deposit_enabled;
            case SECURITY_GUARD:
                return R.drawable.hot_ic_security_guard_enabled;
            default:
                return R.drawable.ic_cross;
        }
    }

    /**
     * Maps the same 13 amenities as getAmenityIcon to their disabled drawables.
     */
    public static int getAmenityDisabledIcon(HotelAmenity amenity) {
        switch (amenity) {
            case HIGH_SPEED_INTERNET:
                return R.drawable.hot_ic_internet_disabled;
            case PARKING:
                return R.drawable.hot_ic_parking_disabled;
            case SWIMMING_POOL:
                return R.drawable.hot_ic_pool_disabled;
            case BAR_LOUNGE:
                return R.drawable.hot_ic_bar_disabled;
            case SPA_BATH_JACUZZI:
                return R.drawable.hot_ic_spa_disabled;
            case GYMNASIUM:
                return R.drawable.hot_ic_gym_disabled;
            case AIR_CONDITIONED:
                return R.drawable.hot_ic_airconditiong_disabled;
            case CONFERENCE_ROOMS:
                return R.drawable.hot_ic_conference_hall_disabled;
            case RESTAURANT:
                return R.drawable.hot_ic_free_breakfast_disabled;
            case CABLE_SATELLITE_TV:
                return R.drawable.hot_ic_satellite_tv_disabled;
            case RECEPTION_24_HOUR:
                return R.drawable.hot_ic_reception_24_disabled;
            case SAFE_DEPOSIT_BOX:
                return R.drawable.hot_ic_safe_deposit_disabled;
            case SECURITY_GUARD:
                return R.drawable.hot_ic_security_guard_disabled;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Only the five listed personas have active icons; any other value throws.
     */
    public static int getPersonaIcon(Room.Persona persona) {
        switch (persona) {
            case COUPLE:
                return R.drawable.hot_ic_persona_couple_active;
            case SOLO:
                return R.drawable.hot_ic_persona_solo_active;
            case BUSINESS:
                return R.drawable.hot_ic_persona_business_active;
            case FAMILY:
                return R.drawable.hot_ic_persona_family_active;
            case FRIENDS:
                return R.drawable.hot_ic_persona_friends_active;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Returns one MEDIUM-size URL for each id, in the same order.
     */
    public static List<String> generateImageUrlsFromImageIds(List<String> imageIds) {
        List<String> imageList = new ArrayList<>();
        for (String imageId : imageIds) {
            String imageUrl = ImageUtils.getImageUrlForImageId(imageId, ImageUtils.Transform.MEDIUM);
            imageList.add(imageUrl);
        }
        return imageList;
    }
}
