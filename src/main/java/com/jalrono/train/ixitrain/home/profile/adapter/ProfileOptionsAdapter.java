/*
 * Shows a list of profile options in a RecyclerView, one row per option with an icon, title and
 * subtitle. The adapter keeps the list it was given without copying it, so later changes to that
 * list appear only after the adapter is notified. Rows are created by createOptionViewHolder and
 * filled by bindOptionViewHolder, which looks up the option by position.
 */
package com.jalrono.train.ixitrain.home.profile.adapter;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;

import java.util.List;

public final class ProfileOptionsAdapter extends RecyclerView.Adapter {

    /**
     * Must not be null, since getItemCount reads its size on every layout pass.
     */
    private List<OptionDataModel> options;

    public ProfileOptionsAdapter(List<OptionDataModel> options) {
        this.options = options;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns an OptionViewHolder whatever the
        // viewType.
        bindOptionViewHolder((OptionViewHolder) holder, position);
    }

    public OptionViewHolder createOptionViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        return new OptionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_profile_section_options_list, parent, false));
    }

    public void bindOptionViewHolder(OptionViewHolder holder, int position) {
        holder.bind(options.get(position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public OptionDataModel getItem(int position) {
        return options.get(position);
    }

    public static final class OptionDataModel {

        /**
         * Lets callers tell options apart; the adapter itself never reads the type.
         */
        public enum Type {
            TRANSACTIONS,
            HELP_CENTER,
            ACCOUNTS,
            LANGUAGE,
            SHARE_APP,
            SETTINGS,
            REMOVE_ADS,
            MY_BOOKINGS,
            KNOWLEDGE_CENTER
        }

        private Type type;
        private int iconResId;
        private String title;
        private String subtitle;

        public OptionDataModel(Type type, int iconResId, String title, String subtitle) {
            this.type = type;
            this.iconResId = iconResId;
            this.title = title;
            this.subtitle = subtitle;
        }

        public Type getType() {
            return type;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

    }

    /**
     * An inner class rather than a static one, so each holder keeps a reference to its adapter.
     */
    public final class OptionViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView subtitle;

        public OptionViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
        }

        public void bind(OptionDataModel optionDataModel) {
            // iconResId must name a drawable resource; it is resolved with the row's own context.
            icon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), optionDataModel.getIconResId()));
            title.setText(optionDataModel.getTitle());
            subtitle.setText(optionDataModel.getSubtitle());
        }

    }

}
