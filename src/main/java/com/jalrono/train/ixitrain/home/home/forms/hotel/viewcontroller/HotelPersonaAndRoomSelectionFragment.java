/*
 * Lets the user choose a travel persona and edit a list of hotel rooms, using a RoomChoiceHelper
 * built from the search request in the arguments as the shared model. The persona grid and the
 * room list adapters both work on that helper. Removing a room goes through the helper and then
 * refreshes the list, while the apply and back actions are handled by listener objects given this
 * fragment. The hosting activity sets listener, which receives the helper once a selection is
 * applied.
 */
package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest;
import com.jalrono.lib.hotels.core.search.data.RoomChoice;
import com.jalrono.lib.hotels.core.search.helper.RoomChoiceHelper;
import com.jalrono.mypnrlib.R;
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.PersonaAdapter;
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.RoomChoiceAdapter;

import java.util.Arrays;
import java.util.List;

public class HotelPersonaAndRoomSelectionFragment extends Fragment{

    public static final String TAG = HotelPersonaAndRoomSelectionFragment.class.getCanonicalName();

    /**
     * Set by the hosting activity after the fragment is created; it is not saved with the
     * fragment's state.
     */
    public SelectionListener listener;

    /**
     * Assigned only in onCreate, so onCreateView relies on onCreate having run first.
     */
    public boolean showPersonaSelector = false;

    public RecyclerView personaRecycler;

    public RecyclerView roomRecycler;

    public Button applyButton;

    public RoomChoiceHelper roomChoiceHelper;

    public HotelSearchRequest searchRequest;

    public RoomChoiceAdapter roomAdapter;

    public PersonaAdapter personaAdapter;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a non-null bundle; the hosting activity always sets one, which is empty when
        // there is no request.
        Bundle args = getArguments();
        if(args.containsKey("KEY_HOTEL_SEARCH_REQUEST")) {
            searchRequest = (HotelSearchRequest) args.getSerializable("KEY_HOTEL_SEARCH_REQUEST");
            showPersonaSelector = args.getBoolean("KEY_SHOW_PERSONA_SELECTOR", false);
            roomChoiceHelper = new RoomChoiceHelper(searchRequest.getRoomChoiceList());
        } else {
            roomChoiceHelper = new RoomChoiceHelper();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_hotel_persona_room_selection, parent, false);
        Bundle args = getArguments();

        // Rebuilds the helper from the arguments, so each newly created view starts from the
        // request's rooms rather than from a helper edited in an earlier view.
        if(args.containsKey("KEY_HOTEL_SEARCH_REQUEST")) {
            searchRequest = (HotelSearchRequest) args.getSerializable("KEY_HOTEL_SEARCH_REQUEST");
            roomChoiceHelper = new RoomChoiceHelper(searchRequest.getRoomChoiceList());
        } else {
            roomChoiceHelper = new RoomChoiceHelper();
        }

        Toolbar toolbar = rootView.findViewById(R.id.toolbar_top);
        personaRecycler = rootView.findViewById(R.id.rv_persona);
        roomRecycler = rootView.findViewById(R.id.rv_room_list);
        applyButton = rootView.findViewById(R.id.btn_apply);

        toolbar.setTitle(R.string.hotel_persona_and_guest_selection_title);
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        if(showPersonaSelector) {
            List<RoomChoice.Persona> personaList = Arrays.asList(RoomChoice.Persona.values());
            personaAdapter = new PersonaAdapter(Arrays.asList(RoomChoice.Persona.values()), roomChoiceHelper.getPersona(), new PersonaSelectionListener(this));
            // The span count equals the number of personas, which lays them all out in a single
            // row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), personaList.size());

            personaRecycler.setLayoutManager(gridLayoutManager);
            personaRecycler.setAdapter(personaAdapter);

            rootView.findViewById(R.id.textview_persona_travel_mode).setVisibility(View.VISIBLE);
        }

        setupRoomList();

        applyButton.setOnClickListener(new ApplyClickListener(this));

        return rootView;
    }

    public final void setupRoomList() {
        roomAdapter = new RoomChoiceAdapter(getActivity(), roomChoiceHelper, new RoomChoiceAdapter.RoomRemoveListener() {
            @Override
            public final void onRoomRemoved(int position) {

                // Ignores taps while a previous change is still animating, so a removal is not
                // applied to positions that are still shifting.
                if (roomRecycler.getItemAnimator().isRunning()) {
                    // an animation is still in progress
                    return;
                }

                // The helper decides whether a room may be removed; when it refuses, nothing
                // changes.
                if(roomChoiceHelper.isRoomDeletionAllowed()) {
                    roomChoiceHelper.removeRoom(position);
                    roomAdapter.notifyItemRemoved(position);
                    // Rebinds every remaining row, because removing one shifts the positions of
                    // those after it.
                    for(int i=0; i<roomChoiceHelper.getRoomChoiceList().size(); i++) {
                        roomAdapter.notifyItemChanged(i);
                    }
                }
            }
        });
        LinearLayoutManager hotelLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        roomRecycler.setLayoutManager(hotelLayoutManager);
        roomRecycler.setAdapter(roomAdapter);
    }

    /**
     * Receives the helper that holds the final persona and room choices.
     */
    public interface SelectionListener {
        void onSelectionApplied(RoomChoiceHelper roomChoiceHelper);
    }
}
