package com.jalrono.train.ixitrain.home.home.forms.hotel.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.hotels.core.search.data.RoomChoice;
import com.jalrono.train.ixitrain.R;

import java.util.List;

/**
 * Shows the travel personas in a row with one selected. Tapping a persona selects it and tells the
 * listener.
 */
public class PersonaAdapter extends RecyclerView.Adapter<PersonaAdapter.PersonaViewHolder> {

    private final List<RoomChoice.Persona> personaList;

    private final OnPersonaSelectedListener listener;

    private RoomChoice.Persona selectedPersona;

    public PersonaAdapter(List<RoomChoice.Persona> personaList, RoomChoice.Persona selectedPersona, OnPersonaSelectedListener listener) {
        this.personaList = personaList;
        this.selectedPersona = selectedPersona;
        this.listener = listener;
    }

    @Override
    public PersonaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_row_personas_list, parent, false));
    }

    @Override
    public void onBindViewHolder(PersonaViewHolder holder, int position) {
        final RoomChoice.Persona persona = personaList.get(position);
        holder.personaTextView.setText(persona.getPersonaName());
        holder.personaTextView.setTypeface(null, persona == selectedPersona ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setSelected(persona == selectedPersona);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPersona = persona;
                notifyDataSetChanged();
                listener.onPersonaSelected(persona);
            }
        });
    }

    @Override
    public int getItemCount() {
        return personaList.size();
    }

    public interface OnPersonaSelectedListener {
        void onPersonaSelected(RoomChoice.Persona persona);
    }

    static class PersonaViewHolder extends RecyclerView.ViewHolder {

        final TextView personaTextView;

        PersonaViewHolder(View itemView) {
            super(itemView);
            personaTextView = itemView.findViewById(R.id.hot_tv_persona);
        }
    }
}
