/*
 * Shows a booking's pick-up and drop addresses in two tappable rows and lets the user change
 * either one through a place-search fragment. The factories store the addresses and flags in the
 * arguments, onCreate copies them into fields, and onViewCreated binds the views and then renders
 * both rows. Places chosen in the search fragment are written into the shared bookingAddresses
 * object, checked against a 500 m to 60 km pick-up/drop distance window, shown again, and then
 * passed on to the PickDropListener. The view-updating methods use the bound view fields, so they
 * only work after onViewCreated has run.
 */
package com.jalrono.cabslib.search.fragments;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.cabslib.R;
import com.jalrono.cabslib.common.helpers.CabUtils;
import com.jalrono.cabslib.common.location.LatLngAddress;
import com.jalrono.cabslib.search.models.BookingAddresses;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;

public class PickDropFragment extends Fragment {

    public static final String TAG = PickDropFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = PickDropFragment.class.getCanonicalName();
    private static final String KEY_BOOKING_ADDRESSES = "KEY_BOOKING_ADDRESSES";
    private static final String KEY_PICKUP_EDITABLE = "KEY_PICKUP_EDITABLE";
    private static final String KEY_DESTINATION_EDITABLE = "KEY_DESTINATION_EDITABLE";
    private static final String KEY_DESTINATION_REMOVABLE = "KEY_DESTINATION_REMOVABLE";
    private static final String KEY_DROP_ADDRESS_HINT = "KEY_DROP_ADDRESS_HINT";
    private static final String KEY_VALID_DISTANCE_ERROR = "KEY_VALID_DISTANCE_ERROR";

    /**
     * The single model all rows render from. setPickUpAddress, resetDropAddress,
     * setBookingAddresses and the search callback change or replace it in place.
     */
    private BookingAddresses bookingAddresses;

    private TextView pickUpLine1;
    private TextView pickUpLine2;
    private TextView dropLine1;
    private TextView dropLine2;
    private ImageView removeDropIcon;
    private RelativeLayout pickUpContainer;
    private RelativeLayout dropContainer;
    private String dropAddressHint;
    private String validDistanceError;
    /**
     * The three flags default to true when their argument key is absent. If the fragment has no
     * arguments at all, they keep Java's default of false instead.
     */
    private boolean pickUpEditable;
    private boolean destinationEditable;
    private boolean destinationRemovable;
    private PickDropListener listener;

    /**
     * Builds the base fragment and adds two flags to the same argument bundle. The
     * destination-editable key is not written here, so onCreate reads it as true.
     */
    public static PickDropFragment newInstance(BookingAddresses bookingAddresses, boolean isPickUpEditable, boolean isDestinationRemovable) {
        PickDropFragment pickDropFragment = PickDropFragment.newInstance(bookingAddresses);

        Bundle arguments = pickDropFragment.getArguments();
        arguments.putBoolean(KEY_PICKUP_EDITABLE, isPickUpEditable);
        arguments.putBoolean(KEY_DESTINATION_REMOVABLE, isDestinationRemovable);
        pickDropFragment.setArguments(arguments);

        return pickDropFragment;
    }

    /**
     * Same as the three-argument factory, but it also sets whether the drop row can be tapped.
     * Re-setting the same bundle keeps the serialized addresses that the base factory stored.
     */
    public static PickDropFragment newInstance(BookingAddresses bookingAddresses, boolean isPickUpEditable, boolean isDestinationEditable, boolean isDestinationRemovable) {
        PickDropFragment pickDropFragment = PickDropFragment.newInstance(bookingAddresses);

        Bundle arguments = pickDropFragment.getArguments();
        arguments.putBoolean(KEY_PICKUP_EDITABLE, isPickUpEditable);
        arguments.putBoolean(KEY_DESTINATION_EDITABLE, isDestinationEditable);
        arguments.putBoolean(KEY_DESTINATION_REMOVABLE, isDestinationRemovable);
        pickDropFragment.setArguments(arguments);

        return pickDropFragment;
    }

    /**
     * Base factory that the other two delegate to. The addresses travel as a Serializable
     * argument, so the fragment can be rebuilt from its arguments alone.
     */
    public static PickDropFragment newInstance(BookingAddresses bookingAddresses) {
        PickDropFragment fragment = new PickDropFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOKING_ADDRESSES, bookingAddresses);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Callbacks to the host. onPlaceSelected receives the cabResult given to showPlacesSearch,
     * which is null when the search was opened from a row tap. onDropCleared fires only from the
     * remove icon, and onSearchDismissed fires only when the search reports current location.
     */
    public interface PickDropListener {
        void onPlaceSelected(PlacesEntity entity, PlacesAutoCompleterFragment.Mode mode, CabResult cabResult);

        void onDropCleared();

        void onSearchDismissed();
    }

    /**
     * The listener lives only in this field and not in the arguments, so a re-created fragment has
     * none until this is called again.
     */
    public void setListener(PickDropListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // KEY_DROP_ADDRESS_HINT and KEY_VALID_DISTANCE_ERROR are not put by any factory in this
        // class. Unless the arguments carry them some other way, both strings stay null and the
        // built-in resource messages are used.
        if (getArguments() != null) {
            bookingAddresses = (BookingAddresses) getArguments().getSerializable(KEY_BOOKING_ADDRESSES);
            dropAddressHint = getArguments().getString(KEY_DROP_ADDRESS_HINT);
            validDistanceError = getArguments().getString(KEY_VALID_DISTANCE_ERROR);

            pickUpEditable = getArguments().getBoolean(KEY_PICKUP_EDITABLE, true);
            destinationEditable = getArguments().getBoolean(KEY_DESTINATION_EDITABLE, true);
            destinationRemovable = getArguments().getBoolean(KEY_DESTINATION_REMOVABLE, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.cab_fragment_pick_drop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because updateAddressViews writes to the TextViews and
        // containers that bindViews assigns.
        bindViews(view);

        updateAddressViews();
    }

    private void updateAddressViews() {
        updatePickUpView();
        updateDropView();
    }

    /**
     * Before storing a new pick-up, checks it against any existing drop. If the two are under 500
     * m or over 60 km apart, the drop is cleared and a toast explains why, but the pick-up is
     * still accepted. A null place only refreshes the row, and a null bookingAddresses makes the
     * call do nothing.
     */
    public void setPickUpAddress(PlacesEntity pickUpAddress) {
        if (bookingAddresses != null) {
            if (pickUpAddress != null) {
                if (bookingAddresses.getDrop() != null && StringUtils.isNotEmpty(bookingAddresses.getDrop().getAddress())) {
                    if (!isDistanceValid(pickUpAddress.getLatitude(), pickUpAddress.getLongitude(), bookingAddresses.getDrop().getLatitude(), bookingAddresses.getDrop().getLongitude())) {
                        resetDropAddress();
                    }
                }

                bookingAddresses.setPickUp(LatLngAddress.fromPlacesEntity(pickUpAddress));
            }
            updatePickUpView();
        }
    }

    /**
     * Ignores null so the current addresses stay shown. It needs bound views, so it is only
     * meaningful after onViewCreated.
     */
    public void setBookingAddresses(BookingAddresses bookingAddresses) {
        if (bookingAddresses != null) {
            this.bookingAddresses = bookingAddresses;
            updateAddressViews();
        }
    }

    /**
     * Splits the pick-up address into two display lines with CabUtils.splitCoordinatePair. When
     * the split yields null, only the first line changes, to a placeholder. Showing a real pick-up
     * also reveals the drop_container layout.
     */
    private void updatePickUpView() {
        if (bookingAddresses != null && bookingAddresses.getPickUp() != null) {
            if (StringUtils.isNotEmpty(bookingAddresses.getPickUp().getAddress())) {
                String[] line1 = CabUtils.splitCoordinatePair(bookingAddresses.getPickUp().getAddress());
                if (line1 != null) {
                    pickUpLine1.setText(line1[0]);
                    pickUpLine2.setText(line1[1]);

                    LinearLayout destinationLayout = (LinearLayout) getView().findViewById(R.id.drop_container);
                    destinationLayout.setVisibility(View.VISIBLE);
                } else {
                    pickUpLine1.setText("Select location");
                }
            }
        }


        // These flags only ever disable the rows and never turn them back on. Because this runs
        // after bindViews has attached click listeners, which on Android make a view clickable,
        // setClickable(false) here is the step that sticks.
        if (!pickUpEditable) {
            pickUpContainer.setClickable(false);
            pickUpContainer.setEnabled(false);
        }

        if (!destinationEditable) {
            dropContainer.setClickable(false);
            dropContainer.setEnabled(false);
        }
    }

    /**
     * With a non-empty drop address, shows it in black and shows the remove icon only if
     * destinationRemovable. Otherwise resetDropAddress restores the gray placeholder, which also
     * sets the model's drop to null, so an empty-address drop is dropped from the model too.
     */
    private void updateDropView() {
        if (bookingAddresses.getDrop() != null && StringUtils.isNotEmpty(bookingAddresses.getDrop().getAddress())) {
            String formattedAddr = bookingAddresses.getDrop().getAddress();
            String address[] = CabUtils.splitCoordinatePair(formattedAddr);

            dropLine1.setText(address[0]);
            dropLine2.setText(address[1]);

            dropLine1.setTextColor(Color.BLACK);
            dropLine2.setTextColor(Color.BLACK);

            if (destinationRemovable) {
                removeDropIcon.setVisibility(View.VISIBLE);
            } else {
                removeDropIcon.setVisibility(View.GONE);
            }
        } else {
            resetDropAddress();
        }
    }

    /**
     * Runs only from the remove-icon tap. The model is cleared before the host is told, so the
     * host sees no drop when onDropCleared arrives.
     */
    private void onDropRemoved() {
        resetDropAddress();

        if (listener != null) {
            listener.onDropCleared();
        }
    }

    /**
     * Restores the empty drop look. The first line gets a fixed label, and the second gets the
     * drop hint if one was supplied or the fare-estimate text otherwise. Both lines turn gray, the
     * remove icon hides, and the drop is removed from bookingAddresses.
     */
    private void resetDropAddress() {
        dropLine1.setText(R.string.drop_location);

        if (StringUtils.isNotEmpty(dropAddressHint)) {
            dropLine2.setText(dropAddressHint);
        } else {
            dropLine2.setText(R.string.get_fare_estimate);
        }

        // Resources.getColor(int) without a theme still works but is deprecated on newer API
        // levels.
        dropLine1.setTextColor(getResources().getColor(R.color.gray_medium));
        dropLine2.setTextColor(getResources().getColor(R.color.gray_medium));

        removeDropIcon.setVisibility(View.GONE);

        bookingAddresses.setDrop(null);
    }

    /**
     * Finds the row views, gives every address line the default typeface, and wires the taps. The
     * remove icon clears the drop, the pick-up row opens search in pick-up mode, and the drop row
     * opens search in drop mode.
     */
    private void bindViews(View view) {
        pickUpLine1 = (TextView) view.findViewById(R.id.tv_pick_up_address_line_1);
        pickUpLine1.setTypeface(FontUtils.getDefaultTypeface());

        pickUpLine2 = (TextView) view.findViewById(R.id.tv_pick_up_address_line_2);
        pickUpLine2.setTypeface(FontUtils.getDefaultTypeface());

        dropLine1 = (TextView) view.findViewById(R.id.tv_drop_address_line_1);
        dropLine1.setTypeface(FontUtils.getDefaultTypeface());

        dropLine2 = (TextView) view.findViewById(R.id.tv_drop_address_line_2);
        dropLine2.setTypeface(FontUtils.getDefaultTypeface());

        removeDropIcon = (ImageView) view.findViewById(R.id.iv_remove_drop);

        pickUpContainer = (RelativeLayout) view.findViewById(R.id.rl_pick_up_address);
        dropContainer = (RelativeLayout) view.findViewById(R.id.rl_drop_address);

        removeDropIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDropRemoved();
            }
        });

        // The pick-up row only gets a tap handler when the model allows changing the origin.
        // Otherwise tapping it does nothing, even if pickUpEditable is true.
        if (bookingAddresses.isOriginEnabled()) {
            pickUpContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlacesSearch(PlacesAutoCompleterFragment.Mode.PICK_UP_LOCATION, null);
                }
            });
        }

        dropContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlacesSearch(PlacesAutoCompleterFragment.Mode.DROP_LOCATION, null);
            }
        });
    }

    /**
     * Opens the place search over the whole activity content. If a fragment tagged STATE_KEY_ONE
     * already exists, nothing happens, so repeated taps cannot stack several searches. With a
     * known pick-up, the search is created with its coordinates. Without one, only the mode is
     * passed.
     */
    public void showPlacesSearch(PlacesAutoCompleterFragment.Mode mode, final CabResult cabResult) {
        if (getActivity() != null) {

            FragmentManager fm = getActivity().getSupportFragmentManager();
            PlacesAutoCompleterFragment placesAutoCompleterFragment = (PlacesAutoCompleterFragment) fm.findFragmentByTag(PlacesAutoCompleterFragment.STATE_KEY_ONE);
            if (placesAutoCompleterFragment == null) {
                if (bookingAddresses == null || bookingAddresses.getPickUp() == null) {
                    placesAutoCompleterFragment = PlacesAutoCompleterFragment.newInstance(mode);
                } else {
                    placesAutoCompleterFragment = PlacesAutoCompleterFragment.newInstance(Double.valueOf(bookingAddresses.getPickUp().getLatitude()),
                            Double.valueOf(bookingAddresses.getPickUp().getLongitude()), mode, false);
                }
                placesAutoCompleterFragment.setListener(new PlacesAutoCompleterFragment.PlaceSelectionListener() {
                                                            @Override
                                                            public void onPlaceSelected(PlacesEntity placesEntity, PlacesAutoCompleterFragment.Mode mode) {

                                                                // A pick-up choice goes through the same distance
                                                                // check against the drop as an external
                                                                // setPickUpAddress call.
                                                                if(mode.equals(PlacesAutoCompleterFragment.Mode.PICK_UP_LOCATION)) {
                                                                    setPickUpAddress(placesEntity);
                                                                }

                                                                if (mode.equals(PlacesAutoCompleterFragment.Mode.DROP_LOCATION)) {

                                                                    // Skip the drop address when there is no pick-up or the distance is out of range.
                                                                    if (bookingAddresses.getPickUp() == null ||
                                                                            !isDistanceValid(bookingAddresses.getPickUp().getLatitude(), bookingAddresses.getPickUp().getLongitude(),
                                                                                    placesEntity.getLatitude(), placesEntity.getLongitude())) {
                                                                        return;
                                                                    }

                                                                    // The old drop is reset first, then the new one is
                                                                    // stored and updateDropView repaints it in black
                                                                    // with the remove icon, so no gray or old text is
                                                                    // left over.
                                                                    resetDropAddress();

                                                                    bookingAddresses.setDrop(LatLngAddress.fromPlacesEntity(placesEntity));

                                                                    updateDropView();
                                                                }

                                                                // The host is told about every accepted choice. A
                                                                // drop that fails the distance check returned above
                                                                // and is never reported, while a pick-up is reported
                                                                // even if it caused the drop to be cleared.
                                                                if (listener != null) {
                                                                    listener.onPlaceSelected(placesEntity, mode, cabResult);
                                                                }
                                                            }

                                                            @Override
                                                            public void onRequestSetHomeOrWork(Double lat, Double lng, PlacesAutoCompleterFragment.Mode mode) {
                                                                if (getActivity() != null) {
                                                                    PlacesAutoCompleterFragment chooseLocationWithMapFragment = PlacesAutoCompleterFragment.newInstance(
                                                                            lat, lng, mode, false);
                                                                    chooseLocationWithMapFragment.setListener(this);
                                                                    getActivity().getSupportFragmentManager().beginTransaction().add(
                                                                            android.R.id.content, chooseLocationWithMapFragment,
                                                                            PlacesAutoCompleterFragment.STATE_KEY_TWO).addToBackStack(
                                                                            PlacesAutoCompleterFragment.STATE_KEY_TWO).commit();
                                                                }

                                                                if (listener != null) {
                                                                }
                                                            }

                                                            @Override
                                                            public void onHomeOrWorkRemoved() {
                                                                if (getActivity() != null) {
                                                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                                                    PlacesAutoCompleterFragment placesAutoCompleterFragment = (PlacesAutoCompleterFragment) fm.findFragmentByTag(PlacesAutoCompleterFragment.STATE_KEY_ONE);
                                                                    if (placesAutoCompleterFragment != null) {
                                                                        placesAutoCompleterFragment.updateHomeAndWorkCards();
                                                                    }
                                                                }

                                                                if (listener != null) {
                                                                }
                                                            }

                                                            @Override
                                                            public void onCurrentLocationSelected() {
                                                                if (listener != null) {
                                                                    listener.onSearchDismissed();
                                                                }
                                                            }
                                                        }

                );

                // The enter animation slides in from the bottom, and the pop-exit animation slides
                // out the same way when Back is pressed. Exit and pop-enter are 0, meaning no
                // animation. Adding under android.R.id.content lays the search over the whole
                // screen, and the back-stack entry lets Back remove it.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)
                        .add(android.R.id.content, placesAutoCompleterFragment, PlacesAutoCompleterFragment.STATE_KEY_ONE)
                        .addToBackStack(PlacesAutoCompleterFragment.STATE_KEY_ONE)
                        .commit();
            }
        }
    }

    /**
     * Returns true only when the straight-line distance from CabUtils.distanceMeters is between
     * 500 and 60000 meters inclusive, and shows a long toast whenever it returns false. For
     * example, 499.9 m fails with the same-place message, exactly 60000 m passes, and 60000.5 m
     * fails. The custom validDistanceError text replaces only the too-far message, never the
     * too-close one.
     */
    private boolean isDistanceValid(double pickUpLatitude, double pickUpLongitude, double dropLatitude, double dropLongitude) {
        boolean flag = true;

        float distance = CabUtils.distanceMeters(pickUpLatitude, pickUpLongitude, dropLatitude, dropLongitude);
        if (distance < 500) {
            //Less than 500 meters
            flag = false;
            Toast.makeText(getActivity(), getResources().getString(R.string.same_pick_up_drop_for_fare_estimate), Toast.LENGTH_LONG).show();
        } else if (distance > 60000) {
            //More than 60Km
            flag = false;
            if (StringUtils.isNotEmpty(validDistanceError)) {
            Toast.makeText(getActivity(), validDistanceError, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.large_travel_distance_fare_estimate), Toast.LENGTH_LONG).show();
            }
        }

        return flag;
    }
}
