/*
 * Combines a package list with optional filters and a sort order, and returns either the whole
 * list sorted or a filtered copy sorted.
 */
package com.jalrono.lib.packages.searchresult;

import com.jalrono.lib.packages.common.entity.HolidayPackage;

import java.util.List;

public final class PackageResults {

    private PackageFilters filters;
    private PackageSorting sorting;
    private List<HolidayPackage> packages;

    public PackageResults(List<HolidayPackage> packages, PackageFilters filters, PackageSorting.Criteria criteria) {
        this.filters = filters;
        sorting = new PackageSorting();
        sorting.setCriteria(criteria);
        this.packages = packages;
    }

    public PackageFilters getFilters() {
        return filters;
    }

    public void setFilters(PackageFilters filters) {
        this.filters = filters;
    }

    public PackageSorting getSorting() {
        return sorting;
    }

    /**
     * Sorts the stored list in place, so its new order is what every later caller sees.
     */
    public List<HolidayPackage> getSortedPackages() {
        sortPackages(packages);
        return packages;
    }

    /**
     * When filters are set, sorting touches only the new filtered list. Without filters, the
     * stored list itself is returned and sorted in place.
     */
    public List<HolidayPackage> getFilteredSortedPackages() {
        List<HolidayPackage> filteredPackages = filterPackages(packages);
        sortPackages(filteredPackages);
        return filteredPackages;
    }

    public List<HolidayPackage> filterPackages(List<HolidayPackage> packages) {
        // A null list is returned unchanged.
        return filters != null && packages != null ? filters.filterPackages(packages) : packages;
    }

    public void sortPackages(List<HolidayPackage> packages) {
        if (sorting != null && packages != null) sorting.sort(packages);
    }

}
