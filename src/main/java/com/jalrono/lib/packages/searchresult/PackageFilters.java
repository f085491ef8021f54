/*
 * Holds optional search-result criteria for price, duration, transport and hotel star rating, and
 * applies them to a list of holiday packages. Each criterion stays inactive while its fields are
 * null, and the setters turn it on. filterPackages checks every active criterion for each package
 * and keeps only the packages that pass all of them.
 */
package com.jalrono.lib.packages.searchresult;

import com.jalrono.lib.packages.common.entity.HolidayPackage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageFilters implements Serializable {

    private static final long serialVersionUID = 557569599426319366L;
    private Integer mindurationFilter;
    private Integer maxdurationFilter;
    private Integer minimumPrice;
    private Integer maximumPrice;
    private Integer minStarRating;
    private String transportFilter;

    /**
     * A range counts as set when either end is non-null.
     */
    private boolean hasDurationFilter() {
        return mindurationFilter != null || maxdurationFilter != null;
    }

    private boolean hasPriceFilter() {
        return minimumPrice != null || maximumPrice != null;
    }

    private boolean hasTransportFilter() {
        return transportFilter != null;
    }

    private boolean hasStarRatingFilter() {
        return minStarRating != null;
    }

    public void setTransportFilter(String transportFilter) {
        this.transportFilter = transportFilter;
    }

    public void setMaxdurationFilter(Integer maxdurationFilter) {
        this.maxdurationFilter = maxdurationFilter;
    }

    public void setMindurationFilter(Integer mindurationFilter) {
        this.mindurationFilter = mindurationFilter;
    }

    public void setMinimumPrice(Integer minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public void setMaximumPrice(Integer maximumPrice) {
        this.maximumPrice = maximumPrice;
    }

    public void setMinStarRating(Integer minStarRating) {
        this.minStarRating = minStarRating;
    }

    /**
     * Returns a new list in the input order and leaves the input list unchanged. An empty input
     * yields an empty result.
     */
    public List<HolidayPackage> filterPackages(List<HolidayPackage> packages) {
        List<HolidayPackage> filtered = new ArrayList<>();
        for (int index = 0; index < packages.size(); index++) {
            HolidayPackage currentPackage = packages.get(index);

            boolean include = true;

            // The price range includes the minimum and excludes the maximum: with 1000 and 5000, a
            // rate of 1000 stays and a rate of 5000 is dropped.
            if (hasPriceFilter()) {
                if (currentPackage.getDisplayRates() >= maximumPrice ||
                        currentPackage.getDisplayRates() < minimumPrice) {
                    include = false;
                }
            }
            // Duration uses the day count only, with both ends included: with 3 and 5, packages of
            // 3 to 5 days stay.
            if (hasDurationFilter()) {
                if (currentPackage.getPackageDuration().getNumDays() < mindurationFilter
                        || currentPackage.getPackageDuration().getNumDays() > maxdurationFilter) {
                    include = false;
                }
            }
            // A package with no transport data is kept; otherwise its transport value must contain
            // the filter text.
            if (hasTransportFilter() && currentPackage.getPackageTransport() != null
                    && !currentPackage.getPackageTransport().contains(transportFilter)) {
                include = false;
            }
            // A package is kept when its highest-rated hotel reaches the minimum star rating.
            if (hasStarRatingFilter() && currentPackage.getMaxRatedHotel() < minStarRating) {
                include = false;
            }
            if (include) {
                filtered.add(currentPackage);
            }
        }
        return filtered;
    }

}
