/*
 * Holds bus search filter settings and applies them to a list of results. The criteria are four
 * departure-time band flags, four bus-type flags, and three selection sets for operators, boarding
 * points and drop points. The matching all* sets are created and returned here but are not read by
 * filterResults. Instances come only from createDefault, because the constructor is private. clone
 * copies every set, so editing a copy leaves the original unchanged. filterResults keeps each
 * result that passes every active criterion, and the time bands and point sets each pass on any
 * single match.
 */
package com.jalrono.lib.bus.common.entity;

import com.jalrono.lib.bus.common.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BusFilter implements Serializable, Cloneable{

    /**
     * Each time flag covers the hours from its first number up to, but not including, its second.
     * Setting any one of them turns time filtering on.
     */
    private boolean time00to06 = false;

    private boolean time06to12 = false;

    private boolean time12to18 = false;

    private boolean time18to24 = false;

    /**
     * filterResults checks ac/nonAc and sleeper/nonSleeper as pairs. Setting both flags of a pair
     * excludes every result.
     */
    private boolean ac;

    private boolean sleeper;

    private boolean nonAc;

    private boolean nonSleeper;

    /**
     * The boarding and drop point selections are checked against upper-cased localities, so their
     * entries have to be stored in upper case to match. Operators are compared exactly.
     */
    private Set<String> selectedOperators;

    private Set<String> allOperators;

    private Set<String> selectedBoardingPoints;

    private Set<String> allBoardingPoints;

    private Set<String> selectedDropPoints;

    private Set<String> allDropPoints;

    private static final long serialVersionUID = 3367006721565036298L;

    /**
     * The all* sets get a Serializable comparator because a TreeSet serializes its comparator
     * along with its elements.
     */
    private BusFilter() {
        allBoardingPoints = new TreeSet<>(new StringComparator());
        selectedBoardingPoints = new TreeSet<>();
        allDropPoints = new TreeSet<>(new StringComparator());
        selectedDropPoints = new TreeSet<>();
        allOperators = new TreeSet<>(new StringComparator());
        selectedOperators = new TreeSet<>();
    }

    public boolean isTime06to12() {
        return time06to12;
    }

    public void setTime06to12(boolean time06to12) {
        this.time06to12 = time06to12;
    }

    public boolean isTime12to18() {
        return time12to18;
    }

    public void setTime12to18(boolean time12to18) {
        this.time12to18 = time12to18;
    }

    public boolean isTime18to24() {
        return time18to24;
    }

    public void setTime18to24(boolean time18to24) {
        this.time18to24 = time18to24;
    }

    public boolean isTime00to06() {
        return time00to06;
    }

    public void setTime00to06(boolean time00to06) {
        this.time00to06 = time00to06;
    }

    public boolean isAc() {
        return ac;
    }

    public void setAc(boolean ac) {
        this.ac = ac;
    }

    public boolean isSleeper() {
        return sleeper;
    }

    public void setSleeper(boolean sleeper) {
        this.sleeper = sleeper;
    }

    /**
     * True when any selection set is non-empty or any time or bus-type flag is set.
     */
    public boolean hasAnyFilter() {
        boolean hasAnyFilter = hasBoardingPointFilter()
                        || hasDropPointFilter()
                        || hasOperatorFilter()
                        || hasTimeFilter()
                        || hasBusTypeFilter();
        return hasAnyFilter;
    }

    private boolean hasBoardingPointFilter() {
        return selectedBoardingPoints.size() > 0;
    }

    private boolean hasDropPointFilter() {
        return selectedDropPoints.size() > 0;
    }

    private boolean hasBusTypeFilter() {
        return (ac || sleeper || nonAc || nonSleeper);
    }
    private boolean hasOperatorFilter() {
        return selectedOperators.size() > 0;
    }

    private boolean hasTimeFilter() {
        return time00to06 || time06to12 || time12to18 || time18to24;
    }

    public ArrayList<BusResult> filterResults(List<BusResult> busResults) {
        ArrayList<BusResult> filteredResults = new ArrayList<>();

        for (BusResult busResult : busResults) {
            boolean include = true;

            // The bus-type checks run on every result. Because of the else-if, nonAc is tested
            // only when the ac check did not already exclude the result.
            if (isAc() && !busResult.isAc()) {
                include = false;
            }

            else if (isNonAc() && busResult.isAc()) {
                include = false;
            }

            if (isSleeper() && !busResult.isSleeper()) {
                include = false;
            }
            else if (isNonSleeper() && busResult.isSleeper()) {
                include = false;
            }

            // Time bands are tested only for results that are still included and have a departure
            // time. Results without a departure time skip this check.
            if (include && busResult.getDepartureTime() != null && hasTimeFilter()) {
                // toHour divides minutes by 60, so 825 minutes gives hour 13, which passes only if
                // time12to18 is set.
                int hour = toHour(TimeUtils.minutesOfDay(TimeUtils.toLocalTime(busResult.getDepartureTime())));

                // The first band sets include outright, and each later band can only turn it back
                // on. The result is therefore kept when its hour falls in any selected band.
                if (time00to06 && hour >= 0 && hour < 6) {
                    include = true;
                }
                else {
                    include = false;
                }

                if (!include && time06to12 && hour >=6 && hour < 12) {
                    include = true;
                }

                if (!include && time12to18 && hour >= 12 && hour < 18) {
                    include = true;
                }

                if (!include && time18to24 && hour >= 18 && hour < 24) {
                    include = true;
                }
            }

            // Runs only for results still included that have a pickup list. One pickup locality
            // found in the selection is enough to keep the result, and a null pickup list skips
            // the check.
            if (busResult.getPickupPoints() != null && !selectedBoardingPoints.isEmpty()) {
                if (include) {

                    include = false;
                    for (PickupDropPoint point : busResult.getPickupPoints()) {
                        if (!include && selectedBoardingPoints.contains(point.getLocality().toUpperCase())) {
                            include = true;
                        }
                    }
                }
            }

            if (busResult.getDropPoints() != null && !selectedDropPoints.isEmpty()) {
                if (include) {

                    include = false;
                    for (PickupDropPoint point : busResult.getDropPoints()) {
                        if (!include && selectedDropPoints.contains(point.getLocality().toUpperCase())) {
                            include = true;
                        }
                    }
                }
            }

            // This check can exclude a result whatever the earlier checks decided.
            if (!selectedOperators.isEmpty() && !selectedOperators.contains(busResult.getBusOperator())) {
                include = false;
            }

            if (include) {
                filteredResults.add(busResult);
            }
        }

        return filteredResults;
    }

    public Set<String> getAllBoardingPoints() {
        return allBoardingPoints;
    }

    public Set<String> getSelectedBoardingPoints() {
        return selectedBoardingPoints;
    }

    public Set<String> getAllDropPoints() {
        return allDropPoints;
    }

    public Set<String> getSelectedDropPoints() {
        return selectedDropPoints;
    }

    public Set<String> getAllOperators() {
        return allOperators;
    }

    public Set<String> getSelectedOperators() {
        return selectedOperators;
    }

    /**
     * Integer division drops the leftover minutes, so 359 gives 5.
     */
    private int toHour(int mins) {
        return mins / 60;
    }

    /**
     * Orders by plain String.compareTo. Elements that are not Strings throw ClassCastException.
     */
    static class StringComparator implements Serializable, Comparator {

        private static final long serialVersionUID = -3326836710680739658L;

        @Override
        public int compare(Object first, Object second) {

            return compareStrings((String) first, (String) second);
        }

        public int compareStrings(String string1, String string2) {
            return string1.compareTo(string2);
        }
    }

    /**
     * All flags already start as false, so these setters leave the defaults unchanged and the new
     * filter has nothing active.
     */
    public static BusFilter createDefault(){
        BusFilter filter = new BusFilter();
        filter.setSleeper(false);
        filter.setAc(false);
        filter.setNonAc(false);
        filter.setNonSleeper(false);

        return filter;
    }

    public void setNonAc(boolean nonAc) {
        this.nonAc = nonAc;
    }

    public boolean isNonAc() {
        return nonAc;
    }

    public void setNonSleeper(boolean nonSleeper) {
        this.nonSleeper = nonSleeper;
    }

    public boolean isNonSleeper() {
        return nonSleeper;
    }

    /**
     * super.clone copies the boolean flags, and each set is rebuilt as a new TreeSet so the copy's
     * sets change independently of this instance's. The class implements Cloneable, so super.clone
     * does not throw here. The catch would hand back this same instance.
     */
    @Override
    public Object clone(){
        BusFilter filterCopy;
        try{
            filterCopy = (BusFilter)super.clone();
            filterCopy.selectedOperators = new TreeSet<>(selectedOperators);
            filterCopy.selectedBoardingPoints = new TreeSet<>(selectedBoardingPoints);
            filterCopy.selectedDropPoints = new TreeSet<>(selectedDropPoints);
            filterCopy.allOperators = new TreeSet<>(allOperators);
            filterCopy.allBoardingPoints = new TreeSet<>(allBoardingPoints);
            filterCopy.allDropPoints = new TreeSet<>(allDropPoints);
        }
        catch(CloneNotSupportedException ex){
            filterCopy = this;
            ex.printStackTrace();
        }
        return filterCopy;
    }
}
