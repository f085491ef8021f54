/*
 * Lets the user edit the rooms and guest counts for a hotel search, with an optional persona
 * selector above the room list. The starting room list comes from a serialized HotelSearchRequest
 * in the arguments, or defaults to an empty RoomListHelper. The persona adapter, the rooms adapter
 * and the Done button all act on one shared roomListHelper field, and picking a persona replaces
 * that helper and rebuilds the rooms adapter around it. Done hands the current helper to the
 * callback and pops the back stack.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.RoomListHelper;
import com.jalrono.lib.hotels.common.RoomUtil;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.hotels.searchform.ui.PersonasAdapter;
import com.jalrono.lib.hotels.searchform.ui.RoomsAdapter;
import com.jalrono.lib.utils.FeedbackUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Works on the live roomListHelper rather than a copy, so edits made here are what the callback
 * receives.
 */
public class HotelPersonaAndRoomSelectionFragment extends Fragment {
    public static final String TAG = HotelPersonaAndRoomSelectionFragment.class.getSimpleName();

    public static final String TAG2 = HotelPersonaAndRoomSelectionFragment.class.getCanonicalName();

    private static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";

    private static final String KEY_SHOW_PERSONA_SELECTOR = "KEY_SHOW_PERSONA_SELECTOR";

    /**
     * Filled only when a request was passed in; otherwise it stays null and roomListHelper starts
     * from its no-argument constructor.
     */
    private HotelSearchRequest hotelSearchRequest;

    /**
     * Shared mutable state read and changed by both adapters and handed out by Done;
     * setupPersonasAdapter may replace it with a new instance.
     */
    private RoomListHelper roomListHelper;

    private Callback callback;

    private RecyclerView personasRecyclerView;

    private RecyclerView roomsRecyclerView;

    private PersonasAdapter personasAdapter;

    private RoomsAdapter roomsAdapter;

    private Button done;

    private boolean showPersonaSelector;

    public HotelPersonaAndRoomSelectionFragment() {
    }

    /**
     * The persona flag is stored only together with a non-null request, so passing null leaves the
     * persona selector hidden whatever showPersonaSelector says.
     */
    public static HotelPersonaAndRoomSelectionFragment newInstance(HotelSearchRequest hotelSearchRequest, boolean showPersonaSelector) {
        Bundle bundle = new Bundle();
        if (hotelSearchRequest != null) {
            bundle.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
            bundle.putBoolean(KEY_SHOW_PERSONA_SELECTOR, showPersonaSelector);
        }
        HotelPersonaAndRoomSelectionFragment fragment = new HotelPersonaAndRoomSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Uses the same key text as KEY_HOTEL_SEARCH_REQUEST, so this branch runs exactly when
        // newInstance received a non-null request.
        if (args.containsKey("KEY_HOTEL_SEARCH_REQUEST")) {
            hotelSearchRequest = (HotelSearchRequest) args.getSerializable(KEY_HOTEL_SEARCH_REQUEST);
            showPersonaSelector = args.getBoolean(KEY_SHOW_PERSONA_SELECTOR, false);
            roomListHelper = new RoomListHelper(hotelSearchRequest.getRoomList());
        } else {
            roomListHelper = new RoomListHelper();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_persona_and_room_selection, container, false);
        Bundle args = getArguments();
        // Builds a helper from the arguments only if none exists yet, so a helper set in onCreate
        // or by a persona change is kept when the view is recreated.
        if (roomListHelper == null && args.containsKey(KEY_HOTEL_SEARCH_REQUEST)) {
            hotelSearchRequest = (HotelSearchRequest) args.getSerializable(KEY_HOTEL_SEARCH_REQUEST);
            roomListHelper = new RoomListHelper(hotelSearchRequest.getRoomList());
        } else if (roomListHelper == null) {
            roomListHelper = new RoomListHelper();
        }
        initViews(view);
        return view;
    }

    private void removeSelf() {
        FeedbackUtils.hideKeyboard(getActivity());
        // Guards against the fragment no longer being attached to a manager when the back arrow is
        // tapped.
        if(getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }

    private void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.hot_travellers_toolbar);
        personasRecyclerView = (RecyclerView) view.findViewById(R.id.hot_rv_personas);
        roomsRecyclerView = (RecyclerView) view.findViewById(R.id.hot_rv_rooms);
        done = (Button) view.findViewById(R.id.hot_persona_done);

        toolbar.setTitle(R.string.hotel_travellers_title);
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelf();
            }
        });
        // The personas card is shown only on request, and its adapter must exist before the rooms
        // adapter reads the helper.
        if (showPersonaSelector) {
            setupPersonasAdapter();
            view.findViewById(R.id.hot_cv_personas).setVisibility(View.VISIBLE);
        }
        setupRoomsAdapter();
        setupDoneButton();

    }

    private void setupDoneButton() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, Done does nothing and the screen stays open.
                if (callback != null) {
                    callback.onTravellersProvided(roomListHelper);
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    private void setupPersonasAdapter() {
        List<Room.Persona> personas = Arrays.asList(Room.Persona.values());
        personasAdapter = new PersonasAdapter(Arrays.asList(Room.Persona.values())
                , roomListHelper.getPersona(), new PersonasAdapter.OnPersonaChangeListener() {
            @Override
            public void onPersonaChangeListener(Room.Persona persona) {
                // Changing persona replaces the helper with a new one built from that persona,
                // which drops earlier room edits. The rooms adapter is then rebuilt so it binds
                // the new instance.
                roomListHelper = new RoomListHelper(persona);
                setupRoomsAdapter();
            }
        });

        // Uses one grid column per persona value, so all personas sit in a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), personas.size());
        personasRecyclerView.setLayoutManager(layoutManager);
        personasRecyclerView.setAdapter(personasAdapter);
    }

    private void setupRoomsAdapter() {
        roomsAdapter = new RoomsAdapter(getActivity(), roomListHelper, new RoomsAdapter.OnItemClickListener() {
            @Override
            public void onAddButtonClicked() {
                // After adding, the insertion is reported at the new room count (for example,
                // position 3 when two rooms become three). Every room row is then rebound so each
                // one reflects the new list.
                if (roomListHelper.isRoomAdditionAllowed()) {
                    roomListHelper.addRoom(roomListHelper.getPersona());
                    roomsAdapter.notifyItemInserted(roomListHelper.getRoomList().size());
                    for (int i = 0; i < roomListHelper.getRoomList().size(); i++)
                        roomsAdapter.notifyItemChanged(i);
                }
                // Compares the room count with the first room's persona maximum. At the maximum it
                // scrolls to the last room, index size - 1; otherwise it scrolls to index size,
                // one past the last room.
                if(roomListHelper.getRoomList().size() == roomListHelper.getRoomList().get(0).getPersona().getMaxRoomCount())
                    roomsRecyclerView.scrollToPosition(roomListHelper.getRoomList().size() - 1);
                else
                    roomsRecyclerView.scrollToPosition(roomListHelper.getRoomList().size());
            }

            @Override
            public void onRemoveButtonClicked(int position) {
                // While the item animator runs, remove clicks are ignored.
                if (roomsRecyclerView.getItemAnimator().isRunning()) {
                    return;
                } else if (roomListHelper.isRoomDeletionAllowed()){
                    // Later rooms shift down after removal, so every remaining row is rebound to
                    // refresh its position-dependent content.
                    roomListHelper.removeRoom(position);
                    roomsAdapter.notifyItemRemoved(position);
                    for (int i = 0; i < roomListHelper.getRoomList().size(); i++)
                        roomsAdapter.notifyItemChanged(i);
                }
            }

            @Override
            public void onAdultCountChanged(Room room, int position, int adultCount) {
                // Updates the room in place through RoomUtil and rebinds only that row.
                RoomUtil.setAdultCount(room, adultCount);
                roomsAdapter.notifyItemChanged(position);
            }

            @Override
            public void onChildCountChanged(Room room, int position, int childCount) {
                RoomUtil.setChildCount(room, childCount);
                roomsAdapter.notifyItemChanged(position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        roomsRecyclerView.setLayoutManager(layoutManager);
        roomsRecyclerView.setAdapter(roomsAdapter);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onTravellersProvided(RoomListHelper roomListHelper);
    }
}
