/*
 * Shows a row of traveller personas with one marked as selected and lets the user pick another.
 * The adapter owns the list and the current selection. Each holder compares its persona with that
 * selection on bind. A tap calls reset(persona), which stores the new choice, rebinds every row so
 * the old highlight is cleared, and reports the choice to the listener.
 */
package com.jalrono.lib.hotels.searchform.ui;

import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Room;

import java.util.List;

public class PersonasAdapter extends RecyclerView.Adapter<PersonasAdapter.ParsonaViewHolder> {

    private List<Room.Persona> personaList;
    private OnPersonaChangeListener listener;
    /**
     * Compared by identity in bind; while it is null, getItemCount reports no rows.
     */
    private Room.Persona selectedPersona;


    public PersonasAdapter(List<Room.Persona> personaList, Room.Persona selectedPersona, OnPersonaChangeListener listener) {
        this.personaList = personaList;
        this.selectedPersona = selectedPersona;
        this.listener = listener;
    }

    /**
     * Both values must be non-null, otherwise the call is ignored and the previous list and
     * selection stay. The listener is not called here, unlike in reset(Room.Persona).
     */
    public void reset(List<Room.Persona> personaList, Room.Persona selectedPersona) {
        if(personaList != null && selectedPersona != null) {
            this.personaList = personaList;
            this.selectedPersona = selectedPersona;
            notifyDataSetChanged();
        }
    }

    /**
     * Called from a row tap. A null persona changes nothing. The listener is called without a null
     * check, so the one given to the constructor must be non-null before any row is tapped.
     */
    public void reset(Room.Persona persona) {
        if (persona != null) {
            selectedPersona = persona;
            notifyDataSetChanged();
            listener.onPersonaChangeListener(persona);
        }
    }

    @Override
    public ParsonaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParsonaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_row_personas_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ParsonaViewHolder holder, int position) {
        holder.bind(personaList.get(position));
    }

    @Override
    public int getItemCount() {
        return (personaList == null || selectedPersona == null) ? 0 : personaList.size();
    }

    public interface OnPersonaChangeListener {
        void onPersonaChangeListener(Room.Persona persona);
    }

    public class ParsonaViewHolder extends RecyclerView.ViewHolder {
        private ImageView personaImageView;
        private TextView personaTextView;

        public ParsonaViewHolder(View itemView) {
            super(itemView);
            personaImageView = (ImageView) itemView.findViewById(R.id.hot_iv_persona);
            personaTextView = (TextView) itemView.findViewById(R.id.hot_tv_persona);
        }

        protected void clear() {
            personaImageView.setImageDrawable(null);
            personaTextView.setText("");
        }

        /**
         * Applies either the selected look (orange text, bold type, active icon) or the unselected
         * look. Passing null as the typeface together with a style keeps the default font family.
         */
        private void toggleSelection(boolean isSelected, int activeDrawable, int inactiveDrawable, int titleStringId) {
            if (isSelected) {
                personaTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.orange));
                personaImageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), activeDrawable));
                personaTextView.setTypeface(null, Typeface.BOLD);
            } else {
                personaTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.app_text_light_black_color));
                personaImageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), inactiveDrawable));
                personaTextView.setTypeface(null, Typeface.NORMAL);
            }
            personaTextView.setText(itemView.getContext().getString(titleStringId));

        }

        public void bind(final Room.Persona persona) {
            // Clearing first means a recycled holder never keeps the previous persona's icon or
            // text when the switch below sets nothing.
            clear();
            // Identity comparison is enough because the personas are enum constants, as the switch
            // on them shows.
            boolean isSelected = persona == selectedPersona;
            switch (persona) {
                case FRIENDS:
                    toggleSelection(isSelected, R.drawable.hot_ic_persona_friends_active, R.drawable.hot_ic_persona_friends_inactive, R.string.hotel_travellers_persona_friends);
                    break;
                case FAMILY:
                    toggleSelection(isSelected, R.drawable.hot_ic_persona_family_active, R.drawable.hot_ic_persona_family_inactive, R.string.hotel_travellers_persona_family);
                    break;
                case COUPLE:
                    toggleSelection(isSelected, R.drawable.hot_ic_persona_couple_active, R.drawable.hot_ic_persona_couple_inactive, R.string.hotel_travellers_persona_couple);
                    break;
                case SOLO:
                    toggleSelection(isSelected, R.drawable.hot_ic_persona_solo_active, R.drawable.hot_ic_persona_solo_inactive, R.string.hotel_travellers_persona_solo);
                    break;
                case BUSINESS:
                    toggleSelection(isSelected, R.drawable.hot_ic_persona_business_active, R.drawable.hot_ic_persona_business_inactive, R.string.hotel_travellers_persona_business);
                    break;
                default:
                    clear();
            }
            // The listener is replaced on every bind, so a recycled view reports the persona it
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reset(persona);
                }
            });
        }
    }
}
