/*
 * Shows a horizontally swiped strip of days around today and keeps a centered selection box in
 * sync with the chosen page. Each pager page maps to a date by its offset from today. The adapter
 * builds one tappable day cell per page, and the page-change listener either fills the day,
 * weekday and month-year labels or snaps back into the allowed window. Taps go through
 * AdapterInterface to the same pager, and selectedCalendar, shared by the listener and
 * getSelectedDate, holds the last picked day.
 */
package com.jalrono.mypnrlib.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HorizontalCalendarFragment extends Fragment {

    public static final String TAG = HorizontalCalendarFragment.class.getSimpleName();
    public static final String TAG2 = HorizontalCalendarFragment.class.getCanonicalName();

    private Calendar selectedCalendar;
    /**
     * Count of selectable days starting at today; pages EXTRA_DAYS through DAYS_RANGE + EXTRA_DAYS
     * - 1, that is 4 to 13, are the ones a tap may select.
     */
    private final int DAYS_RANGE = 10;
    /**
     * Padding pages on each side of the selectable run, so page p stands for today plus (p - 4)
     * days, and page 0 is four days ago.
     */
    private final int EXTRA_DAYS = 4;

    public HorizontalCalendarFragment() {
        // Empty constructor required for fragment
    }

    public static HorizontalCalendarFragment newInstance() {
        HorizontalCalendarFragment fragment = new HorizontalCalendarFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pnr_fragment_horizontal_calendar, null);

        final ViewPager vpDatePicker = (ViewPager) view.findViewById(R.id.vp_weekly_calendar);
        final TextView tvCurrentDate = (TextView) view.findViewById(R.id.tv_current_date);
        final TextView tvSelectedMonthYear = (TextView) view.findViewById(R.id.tv_selected_month_year);
        final TextView tvSelectedDay = (TextView) view.findViewById(R.id.tv_selected_day);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        LinearLayout llSelectionContainer = (LinearLayout) view.findViewById(R.id.ll_selection_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llSelectionContainer.getLayoutParams();
        // The selection box margin here and the pager's left padding below use the same offset,
        // half the screen width minus 35 dp, so the selected page lines up under the box; on a
        // 1080-px-wide screen where 35 dp is 105 px, the offset is 435 px.
        params.setMargins(width / 2 - AppUtils.dpToPx(getActivity(), 35), 0, 0, 0);
        llSelectionContainer.setLayoutParams(params);

        vpDatePicker.setPadding(width / 2 - AppUtils.dpToPx(getActivity(), 35), 0, 0, 0);
        vpDatePicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Rebuilt from the current time on each selection, so position 6 gives today plus
                // two days.
                selectedCalendar = Calendar.getInstance();
                selectedCalendar.add(Calendar.DAY_OF_MONTH, position - EXTRA_DAYS);

                if (!isDateOutOfRange(selectedCalendar.getTime())) {

                    tvCurrentDate.setText("" + selectedCalendar.get(Calendar.DAY_OF_MONTH));
                    tvSelectedDay.setText(selectedCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH));
                    String monthyear = selectedCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH) + " " + selectedCalendar.get(Calendar.YEAR);
                    tvSelectedMonthYear.setText(monthyear);
                } else {

                    // Out-of-range pages snap back: past ones to page 4 (today) and later ones to
                    // page 13, the last selectable page; selecting that page runs this listener
                    // again, which fills the labels.
                    if (DateUtils.isBeforeToday(selectedCalendar.getTime())) {

                        vpDatePicker.setCurrentItem(EXTRA_DAYS, true);
                    } else {

                        vpDatePicker.setCurrentItem(DAYS_RANGE + EXTRA_DAYS - 1, true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        vpDatePicker.setAdapter(new ViewPagerAdapter(getActivity(), new AdapterInterface() {

            @Override
            public void onDateClick(int position) {

                // Taps on the padding pages 0 to 3 and 14 to 17 get a two-second toast instead of
                // a scroll.
                if (position >= EXTRA_DAYS && position < DAYS_RANGE + EXTRA_DAYS) {

                    vpDatePicker.setCurrentItem(position, true);
                } else {

                    SuperToast.create(getActivity(), "Please select a valid date", 2000, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                }
            }
        }));

        // Opens on page 4, today, without animation.
        vpDatePicker.setCurrentItem(EXTRA_DAYS, false);

        return view;
    }

    /**
     * Returns the day from the latest onPageSelected, the only place selectedCalendar is assigned.
     */
    public Date getSelectedDate() {

        return selectedCalendar.getTime();
    }

    private boolean isDateOutOfRange(Date date) {

        // A date is out of range when it is before today or when DateUtils.isFutureBy accepts it
        // with 9 * 86400, nine days' worth of seconds.
        return DateUtils.isBeforeToday(date) || DateUtils.isFutureBy(date, 9 * 86400L);
    }

    private interface AdapterInterface {

        void onDateClick(int position);
    }

    private class ViewPagerAdapter extends PagerAdapter {

        private Context context;
        private AdapterInterface adapterInterface;

        public ViewPagerAdapter(Context context, AdapterInterface adapterInterface) {

            this.context = context;
            this.adapterInterface = adapterInterface;
        }

        @Override
        public int getCount() {

            // 18 pages: 10 selectable days plus 4 padding days on each side.
            return DAYS_RANGE + 2 * EXTRA_DAYS;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_horizontal_calendar, null);
            TextView tvDate = (TextView) itemLayout.findViewById(R.id.tv_date);
            TextView tvDay = (TextView) itemLayout.findViewById(R.id.tv_day);

            Calendar calendar = Calendar.getInstance();
            // Uses the same position-to-date rule as onPageSelected, so a cell shows the date that
            // selecting it would produce.
            calendar.add(Calendar.DAY_OF_MONTH, position - EXTRA_DAYS);

            tvDate.setText("" + calendar.get(Calendar.DAY_OF_MONTH));

            // Only today's cell shows its tvDay label.
            if (DateUtils.isToday(calendar.getTime())) {

                tvDay.setVisibility(View.VISIBLE);
            }

            if (HorizontalCalendarFragment.this.isDateOutOfRange(calendar.getTime())) {

                // Grays the dates that isDateOutOfRange rejects when they are selected.
                tvDate.setTextColor(getResources().getColor(R.color.gray_medium));
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each listener keeps its own final position, so a tap reports the page of the
                    // cell tapped.
                    adapterInterface.onDateClick(position);
                }
            });

            container.addView(itemLayout);
            return itemLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Each page object is the inflated layout itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {

            // Each page takes 35% of the pager width, so roughly three day cells show at once.
            return 0.35f;
        }
    }
}
