/*
 * Picks cab filters out of a filter tree: a recursive case-insensitive search by type, a default
 * choice built on that search, and a fixed sedan filter.
 */
package com.jalrono.cabslib.search.filter;

import com.jalrono.cabslib.search.models.CabFilter;
import com.jalrono.lib.utils.StringUtils;

import java.util.List;

public final class CabFilterHelper {

	public static CabFilter findFilter(String type,
			List<CabFilter> cabFilters) {
		// A null list or an empty type gives null. The search is depth-first, so a filter's
		// sub-filters are searched before its later siblings, and the first match wins.
		if (cabFilters != null && StringUtils.isNotEmpty(type)) {
			for (int i = 0; i < cabFilters.size(); i++) {
				CabFilter filter = cabFilters.get(i);
				if (type.equalsIgnoreCase(filter.getType())) {
					return filter;
				} else if (filter.getSubFilterList() != null) {
					filter = findFilter(type, filter.getSubFilterList());
					if (filter != null)
						return filter;
				}
			}
		}
		return null;
	}

	public static CabFilter defaultFilter(List<CabFilter> filters) {
		CabFilter defaultFilter = null;
		if (filters != null && filters.size() > 0) {
			defaultFilter = findFilter("share", filters);
			if (defaultFilter == null) {
				defaultFilter = findFilter("sedan", filters);
			}

			if (defaultFilter == null) {
				defaultFilter = filters.get(0);
			}

			// Descends one level only: if share has sub-filters [pool, solo], the result is pool,
			// even when pool has sub-filters of its own.
			if (defaultFilter.getSubFilterList() != null
					&& defaultFilter.getSubFilterList().size() > 0) {
				defaultFilter = defaultFilter.getSubFilterList().get(0);
			}
		}
		return defaultFilter;
	}
	
	public static CabFilter createSedanFilter(){
		CabFilter filter = new CabFilter();
		filter.setType("SEDAN");
		filter.setIcon("/img/touch/vehicle-types/sedan.png");
		filter.setUnselectedIcon("/img/touch/vehicle-types/sedan_unselected.png");
		filter.setDisplayName("Sedan");
		filter.setMapIcon("/img/touch/vehicle-types/sedan_map.png");
		
		return filter;
	}
}
