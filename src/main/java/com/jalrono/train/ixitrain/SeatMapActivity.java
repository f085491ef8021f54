/*
 * Shows a vertical list of seat classes parsed from a bundled raw JSON resource, with section
 * headers mixed in, and opens a seat layout screen for the class that is tapped. onCreate parses
 * the resource into a SeatMap before it builds the RecyclerView, because the adapter is given the
 * parsed seat type list when it is constructed. The adapter treats entries whose type is "Header"
 * (in any case) as view type 1 and all others as type 2, and inflates a header or row layout to
 * match. Each bound row stores its SeatType as the row view's tag, and the row's click listener
 * reads it back to log an event and pass it to SeatLayOutActivity.
 */
package com.jalrono.train.ixitrain;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.train.ixitrain.model.BerthType;
import com.jalrono.train.ixitrain.model.SeatMap;
import com.jalrono.train.ixitrain.model.SeatType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatMapActivity extends BaseAppCompatActivity {

    private RecyclerView seatTypeRecyclerView;

    private LinearLayoutManager layoutManager;

    private SeatTypeAdapter adapter;

    private SeatMap seatMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupRecyclerView calls findViewById, and loadSeatMap must
        // run before setupRecyclerView because the adapter is built from seatMap.getSeatType().
        setContentView(R.layout.seat_map);

        loadSeatMap();
        setupRecyclerView();

        // Puts a banner-sized ad fragment into the fl_ad_container view of the seat_map layout.
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    private void setupRecyclerView() {
        seatTypeRecyclerView = (RecyclerView) findViewById(R.id.rv_seat_type);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        seatTypeRecyclerView.setLayoutManager(layoutManager);

        // The adapter holds this list as is, so header entries and class rows appear in the same
        // order as in the JSON file.
        adapter = new SeatTypeAdapter(seatMap.getSeatType());
        seatTypeRecyclerView.setAdapter(adapter);
    }

    /**
     * Reads the whole raw resource into memory one byte at a time, then parses it. The expected
     * shape is a top-level object with "title", "version" and a "seatType" array. Each element has
     * "type" and "name", and non-header elements also have "id" and a "berthTypes" array whose
     * items hold "berthType" and an "images" array of strings. A missing key throws JSONException,
     * which is caught and printed, so parsing stops at that element.
     */
    private void loadSeatMap() {
        InputStream inputStream = getResources().openRawResource(R.raw.seatmap);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                outputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String jsonString = outputStream.toString();

        try {
            // JSONObject parses the text that ByteArrayOutputStream.toString() decodes with the
            // platform default charset.
            JSONObject jsonObject = new JSONObject(outputStream.toString());
            JSONArray seatTypeArray = jsonObject.getJSONArray("seatType");
            JSONObject seatTypeObject;
            JSONObject berthTypeObject;
            JSONArray berthTypeArray;
            JSONArray imagesArray;
            seatMap = new SeatMap();
            seatMap.setTitle(jsonObject.getString("title"));
            seatMap.setVersion(jsonObject.getString("version"));
            List<SeatType> seatTypeList = new ArrayList<>();
            SeatType seatType;
            for (int k = 0; k < seatTypeArray.length(); k++) {
                seatTypeObject = seatTypeArray.getJSONObject(k);
                seatType = new SeatType();
                seatType.setType(seatTypeObject.getString("type"));
                seatType.setName(seatTypeObject.getString("name"));
                // Header entries carry only a type and a name, so the loop skips the id and
                // berthTypes lookups for them; otherwise a header without those keys would throw.
                if (seatType.getType().equalsIgnoreCase("Header")) {
                    seatTypeList.add(seatType);
                    continue;
                }
                seatType.setId(seatTypeObject.getString("id"));
                berthTypeArray = seatTypeObject.getJSONArray("berthTypes");
                // The array length is only a capacity hint; the list starts empty and is filled by
                // the loop below.
                List<BerthType> berthTypeList = new ArrayList<>(berthTypeArray.length());
                BerthType berthType;
                for (int j = 0; j < berthTypeArray.length(); j++) {
                    berthTypeObject = berthTypeArray.getJSONObject(j);
                    berthType = new BerthType();
                    berthType.setBerthType(berthTypeObject.getString("berthType"));
                    imagesArray = berthTypeObject.getJSONArray("images");
                    List<String> imageList = new ArrayList<>(imagesArray.length());
                    for (i = 0; i < imagesArray.length(); i++) {
                        imageList.add(imagesArray.getString(i));
                    }
                    berthType.setImages(imageList);
                    berthTypeList.add(berthType);
                }
                seatType.setBerthTypes(berthTypeList);
                seatTypeList.add(seatType);
            }
            seatMap.setSeatType(seatTypeList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the mixed list of headers and seat classes; each position's view type comes from
     * that entry's type string.
     */
    private final class SeatTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SeatType> seatTypes;

        public SeatTypeAdapter(List<SeatType> seatTypes) {
            this.seatTypes = seatTypes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            View view = null;

            // viewType is always 1 or 2 here because getItemViewType returns only those two
            // values.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_seat_map_header, parent, false);
                holder = new HeaderViewHolder(view);
            } else if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_seat_map_row, parent, false);
                holder = new RowViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // For example, types "Header", "HEADER" and "header" all become headers (1), while
            // "SL" or an empty string becomes a row (2).
            if (seatTypes.get(position).getType().equalsIgnoreCase("Header")) {
                return 1;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof RowViewHolder) {
                RowViewHolder rowViewHolder = (RowViewHolder) holder;

                // The tag is set again on every bind, so a recycled row view always carries the
                // SeatType of the entry it currently shows.
                rowViewHolder.rootView.setTag(seatTypes.get(position));
                rowViewHolder.typeIdTextView.setText(seatTypes.get(position).getId());
                rowViewHolder.classNameTextView.setText(seatTypes.get(position).getName());

            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.headerTextView.setText(seatTypes.get(position).getName());
            }
        }

        @Override
        public int getItemCount() {
            // The count includes header entries, because they share the list with the class rows.
            return seatTypes.size();
        }
    }

    /**
     * The click listener is set once, when the holder is created, and reads the view's tag at
     * click time, so a reused holder opens whichever SeatType was bound to it most recently.
     */
    public final class RowViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public AppCompatTextView classNameTextView;

        public AppCompatTextView typeIdTextView;

        public RowViewHolder(View view) {
            super(view);
            rootView = view;
            classNameTextView = (AppCompatTextView) view.findViewById(R.id.tv_class_name);
            typeIdTextView = (AppCompatTextView) rootView.findViewById(R.id.type_id);

            this.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SeatType seatType = (SeatType) v.getTag();
                    // The tag is null only if the row is clicked before it is first bound, and
                    // then the click does nothing.
                    if (seatType != null) {
                        // Logs the click with this screen's simple class name as the category and
                        // the seat type id as the value before it starts the layout screen.
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(), SeatMapActivity.this.getClass().getSimpleName(), "click_seat_clicked", "class_type", seatType.getId());
                        Intent intent = new Intent(SeatMapActivity.this, SeatLayOutActivity.class);
                        intent.putExtra("KEY_SEAT_TYPE", seatType);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Header rows only show the entry's name and have no click listener, so tapping a header does
     * nothing.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView headerTextView;

        public HeaderViewHolder(View view) {
            super(view);

            rootView = view;
            headerTextView = (AppCompatTextView) view.findViewById(R.id.tv_header);
        }
    }
}
