/*
 * Renders a list of trains. Each row shows the number, the name, an optional rating badge, and
 * seven day markers coloured by whether the train runs that day. It also shows departure and
 * arrival times with station codes and a delete button. getView binds a train through a view
 * holder cached in the row's tag, and a delete tap is reported to the FavoriteListener set through
 * setListener. Running days come from a seven-character bit string when one is present, shifted by
 * the train's day offset, and otherwise from a text list of day abbreviations.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrono.lib.rating.RatingMapper;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;

public final class FavoriteTrainAdapter extends ArrayAdapter<Train> {

    private FavoriteListener listener;

    private Activity activity;

    /**
     * The same list object is handed to the base adapter, so positions here match getItem, and
     * removals made through the adapter show up here.
     */
    private ArrayList<Train> trains;

    public FavoriteTrainAdapter(Activity activity,
            int resource,
            ArrayList<Train> trains) {
        super(activity, resource, trains);
        this.activity = activity;
        this.trains = trains;
    }

    /**
     * Must be set before any delete button is tapped, since the click handler calls the listener
     * without a null check.
     */
    public void setListener(FavoriteListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FavoriteViewHolder viewHolder;
        final Train train;

        train = trains.get(position);

        // Only a freshly inflated row needs its holder built; recycled rows reuse the one stored
        // in their default tag.
        if (convertView == null)

        {
            LayoutInflater li =
                    (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.favorite_list_row, null);
            viewHolder = createViewHolder(convertView);
            // The holder occupies the default tag and the train number goes under the R.id.res_id
            // key. The keyed tag is rewritten on every bind, so a recycled row always carries its
            // current train's number.
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.res_id, train.getTrainNumber());
        } else

        {

            viewHolder = (FavoriteViewHolder) convertView.getTag();
            convertView.setTag(R.id.res_id, train.getTrainNumber());
        }

        viewHolder.number.setText(train.getTrainNumber());
        viewHolder.name.setText(train.getTrainName());
        // A rating of zero or less hides the badge. Otherwise the badge level is the rating
        // rounded up, e.g. 3.2 selects level 4 and shows the text 3.2; the badge background must
        // be a LevelListDrawable or the cast fails.
        if (train.getAverageRating() > 0.0) {
            viewHolder.rating.setVisibility(View.VISIBLE);
            // RatingMapper.toRatingLabel yields a colour resource id for the rating, which
            // getColor then resolves.
            viewHolder.rating.setTextColor(activity.getResources().getColor(
                    RatingMapper.toRatingLabel(train.getAverageRating())));
            ((LevelListDrawable) viewHolder.rating.getBackground())
                    .setLevel((int) Math.ceil(train.getAverageRating()));
            viewHolder.rating.setText(String.valueOf(train.getAverageRating()));
        } else {
            viewHolder.rating.setVisibility(View.GONE);
        }
        // bind the days

        String mTrainBitString = train.getBinDays();

        // Rotation by getDay() - 1 is skipped in three cases: when there is no bit string, when
        // every bit is set (rotating 1111111 changes nothing), and when the day is 1 (the shift
        // would be zero). Day 3, for example, shifts by two.
        if (StringUtils.isNotEmpty(train.getBinDays()) &&
                !mTrainBitString
                        .equalsIgnoreCase("1111111")
                        &&
                        train.getDay() != 1) {

            mTrainBitString =
                    AppUtils.rotateChars(mTrainBitString.toCharArray(),
                            train.getDay() - 1);
        }

        // The string needs at least seven characters. day0..day6 are Sunday..Saturday, so day0
        // takes the last character and dayN takes character N-1. For example, 1010100 marks day1,
        // day3 and day5 as running and the rest, day0 included, as not running.
        if (StringUtils.isNotEmpty(mTrainBitString)) {

            // the bit string starts on Monday, Sunday is the last bit
            viewHolder.day0.setTextColor(activity
                    .getResources()
                    .getColor(
                            getDayColor(mTrainBitString
                                    .charAt(6))));
            viewHolder.day1.setTextColor(activity
                    .getResources()
                    .getColor(
                            getDayColor(mTrainBitString
                                    .charAt(0))));
            viewHolder.day2.setTextColor(activity
                    .getResources()
                    .getColor(
                            getDayColor(mTrainBitString
                                    .charAt(1))));
            viewHolder.day3.setTextColor(activity
                    .getResources()
                    .getColor(
                            getDayColor(mTrainBitString
                                    .charAt(2))));
            viewHolder.day4.setTextColor(activity
                    .getResources()
                    .getColor(
                            getDayColor(mTrainBitString
                                    .charAt(3))));
            viewHolder.day5.setTextColor(activity
                    .getResources()
                    .getColor(
                            getDayColor(mTrainBitString
                                    .charAt(4))));
            viewHolder.day6.setTextColor(activity
                    .getResources()
                    .getColor(
                            getDayColor(mTrainBitString
                                    .charAt(5))));

        }

        else if (train.getDays() != null) {
            // Fallback when there is no bit string: a day counts as running if the days text
            // contains its three-letter abbreviation. If neither source exists, all seven day
            // markers keep the colours the recycled row last had.
            if (train.getDays().contains("Sun")) {
                viewHolder.day0
                        .setTextColor(activity.getResources().getColor(R.color.train_day_avl));
            } else {
                viewHolder.day0
                        .setTextColor(activity.getResources().getColor(R.color.train_day_not_avl));
            }
            if (train.getDays().contains("Mon")) {
                viewHolder.day1
                        .setTextColor(activity.getResources().getColor(R.color.train_day_avl));

            } else {
                viewHolder.day1
                        .setTextColor(activity.getResources().getColor(
                                R.color.train_day_not_avl));
            }
            if (train.getDays().contains("Tue")) {
                viewHolder.day2
                        .setTextColor(activity.getResources().getColor(R.color.train_day_avl));
            } else {
                viewHolder.day2
                        .setTextColor(activity.getResources().getColor(
                                R.color.train_day_not_avl));
            }
            if (train.getDays().contains("Wed")) {
                viewHolder.day3
                        .setTextColor(activity.getResources().getColor(R.color.train_day_avl));
            } else {
                viewHolder.day3
                        .setTextColor(activity.getResources().getColor(
                                R.color.train_day_not_avl));

            }
            if (train.getDays().contains("Thu")) {
                viewHolder.day4
                        .setTextColor(activity.getResources().getColor(R.color.train_day_avl));
            } else {
                viewHolder.day4
                        .setTextColor(activity.getResources().getColor(
                                R.color.train_day_not_avl));
            }
            if (train.getDays().contains("Fri")) {
                viewHolder.day5
                        .setTextColor(activity.getResources().getColor(R.color.train_day_avl));
            } else {
                viewHolder.day5
                        .setTextColor(activity.getResources().getColor(
                                R.color.train_day_not_avl));
            }
            if (train.getDays().contains("Sat")) {
                viewHolder.day6
                        .setTextColor(activity.getResources().getColor(R.color.train_day_avl));
            } else {
                viewHolder.day6
                        .setTextColor(activity.getResources().getColor(
                                R.color.train_day_not_avl));
            }

        }

        // A null time hides its view; otherwise the time is shown with a trailing space appended,
        // e.g. "10:30 ".
        if (train.getDeparture() != null) {
            viewHolder.departTime.setVisibility(View.VISIBLE);
            viewHolder.departTime.setText(train.getDeparture() + " ");
        } else {
            viewHolder.departTime.setVisibility(View.GONE);
        }

        viewHolder.originCode.setText(train.getBoard());

        if (train.getArrival() != null) {
            viewHolder.arriveTime.setVisibility(View.VISIBLE);
            viewHolder.arriveTime.setText(train.getArrival() + " ");
        } else {
            viewHolder.arriveTime.setVisibility(View.GONE);
        }

        viewHolder.destinationCode.setText(train.getDeBoard());

        // A fresh click handler is attached on every bind and captures this call's train, so a
        // recycled row never deletes the train it showed earlier.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDelete(train);
            }
        });

        return convertView;
    }

    /**
     * Looks up each row view once at inflate time so later binds skip findViewById.
     */
    private FavoriteViewHolder createViewHolder(View convertView) {
        FavoriteViewHolder viewHolder = new FavoriteViewHolder();
        viewHolder.rating = (TextView) convertView
                .findViewById(R.id.tv_fav_train_rating);
        viewHolder.number = (TextView) convertView
                .findViewById(R.id.tv_fav_train_number);
        viewHolder.name = (TextView) convertView
                .findViewById(R.id.tv_fav_train_name);
        viewHolder.deleteButton = (ImageButton) convertView
                .findViewById(R.id.ib_fav_delete);
        viewHolder.day0 = (TextView) convertView
                .findViewById(R.id.tv_fav_day_0);
        viewHolder.day1 = (TextView) convertView
                .findViewById(R.id.tv_fav_day_1);
        viewHolder.day2 = (TextView) convertView
                .findViewById(R.id.tv_fav_day_2);
        viewHolder.day3 = (TextView) convertView
                .findViewById(R.id.tv_fav_day_3);
        viewHolder.day4 = (TextView) convertView
                .findViewById(R.id.tv_fav_day_4);
        viewHolder.day5 = (TextView) convertView
                .findViewById(R.id.tv_fav_day_5);
        viewHolder.day6 = (TextView) convertView
                .findViewById(R.id.tv_fav_day_6);
        viewHolder.departTime = (TextView) convertView
                .findViewById(R.id.tv_fav_depart_time);
        viewHolder.originCode = (TextView) convertView
                .findViewById(R.id.tv_fav_origin_code);
        viewHolder.arriveTime = (TextView) convertView
                .findViewById(R.id.tv_fav_arrive_time);
        viewHolder.destinationCode = (TextView) convertView
                .findViewById(R.id.tv_fav_destination_code);
        return viewHolder;
    }

    /**
     * Callback through which the delete buttons hand back the tapped train; the adapter itself
     * does not remove it.
     */
    public interface FavoriteListener {

        public void onDelete(Train train);
    }

    private final static class FavoriteViewHolder {
        TextView rating;
        TextView number;
        TextView name;
        ImageButton deleteButton;
        /**
         * day0 to day6 hold Sunday through Saturday, matching both the bit-string mapping and the
         * abbreviation fallback.
         */
        TextView day0;
        TextView day1;
        TextView day2;
        TextView day3;
        TextView day4;
        TextView day5;
        TextView day6;
        TextView departTime;
        TextView originCode;
        TextView arriveTime;
        TextView destinationCode;
    }

    /**
     * Only the character '0' means not running; '1' or any other character selects the running
     * colour. The result is a colour resource id meant for getColor.
     */
    private int getDayColor(char day) {
        if (day == '0') {
            return R.color.train_day_not_avl;
        } else {
            return R.color.train_day_avl;
        }
    }

}
