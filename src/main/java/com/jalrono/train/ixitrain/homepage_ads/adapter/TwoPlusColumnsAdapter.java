/*
 * Supplies one card per HomepageAdUnit for a homepage section, filling the image, title, body text
 * and call-to-action label from the unit at the bound position. onCreateViewHolder inflates a
 * single layout and caches its views in TwoPlusColumnsViewHolder, and onBindViewHolder fills them.
 * A tap anywhere on the card hands the unit to HomepageAdLauncher.openAdUnit with this section's
 * name and the tracking source. The adapter keeps the caller's list reference rather than a copy,
 * so the caller must notify the adapter after changing that list.
 */
package com.jalrono.train.ixitrain.homepage_ads.adapter;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdLauncher;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdUnit;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for two plus columns section in homepage
 */
public class TwoPlusColumnsAdapter extends RecyclerView.Adapter {
    public static final String TAG = com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter.class.getSimpleName();
    public final static String CLASS_NAME = com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter.class.getCanonicalName();

    private Context context;
    private List<HomepageAdUnit> adUnits;
    /**
     * Fixed section label passed to HomepageAdLauncher on every card tap, alongside
     * trackingSource.
     */
    private String sectionName = "two_plus_columns";

    private String trackingSource;


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates TwoPlusColumnsViewHolder;
        // viewType is ignored throughout.
        com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter.TwoPlusColumnsViewHolder twoPlusColumnsViewHolder = (com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter.TwoPlusColumnsViewHolder) holder;
        bindAdUnit(twoPlusColumnsViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Constructor
     */
    public TwoPlusColumnsAdapter(Context context, List<HomepageAdUnit> adUnits, String trackingSource) {
        this.context = context;
        this.adUnits = adUnits;
        this.trackingSource = trackingSource;
    }

    /**
     * retrieves instance of the view holder
     */
    public com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter.TwoPlusColumnsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the root's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_home_page_two_plus_column_ad_unit_layout, parent, false);
        // The adapter's own context, not the parent's, is handed on and used for the typeface
        // lookups.
        com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter.TwoPlusColumnsViewHolder holder = new com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter.TwoPlusColumnsViewHolder(context, v);

        return holder;
    }

    /**
     * initializes each view holder with required data
     */
    public void bindAdUnit(com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter.TwoPlusColumnsViewHolder viewHolder, final int position) {
        // Picasso gets the application context so the request is not tied to an activity; loading
        // into a recycled ImageView replaces any request still pending for that view.
        Picasso.with(context.getApplicationContext()).load(adUnits.get(position).getImageUrl()).into(viewHolder.imageView);
        // Every field is set on each bind because holders are reused for other positions and would
        // otherwise keep the previous unit's text.
        viewHolder.titleView.setText(adUnits.get(position).getTitle());
        viewHolder.textView.setText(adUnits.get(position).getText());
        viewHolder.ctaButton.setText(adUnits.get(position).getTextCTA());
        // A new listener replaces the old one on each bind; it captures this position and reads
        // the unit from the list only when tapped.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomepageAdLauncher.openAdUnit(adUnits.get(position), sectionName, context, trackingSource);
            }
        });
    }

    /**
     * returns item count
     *
     * @return count
     */
    @Override
    public int getItemCount() {
        // Read from the live list, so the count follows whatever the caller has put in it.
        return adUnits.size();
    }

    /**
     * view holder
     */
    public static final class TwoPlusColumnsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder so binding does not search the hierarchy again.
         */
        CardView cardView;
        ImageView imageView;
        TextView titleView;
        TextView textView;
        Button ctaButton;

        /**
         * set viewholder field
         */
        public TwoPlusColumnsViewHolder(Context context, View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            imageView = itemView.findViewById(R.id.iv_ad_unit_image);
            titleView = itemView.findViewById(R.id.tv_ad_unit_title);
            // Typefaces are applied once at creation rather than per bind, since they do not
            // depend on the unit.
            titleView.setTypeface(AppUtils.getBoldTypeface(context));
            textView = itemView.findViewById(R.id.tv_ad_unit_text);
            textView.setTypeface(AppUtils.getRegularTypeface(context));
            ctaButton = itemView.findViewById(R.id.btn_ad_unit_CTA);
            ctaButton.setTypeface(AppUtils.getLightTypeface(context));
        }
    }

}
