/*
 * Footer for a hotel booking's details screen, offering two actions driven by the serialized
 * booking argument: calling the hotel and opening directions. onCreateView stores the booking as
 * the tag of both views, so each click listener reads it back from the clicked view. The call goes
 * through placeCall, which asks for the CALL_PHONE permission with Dexter before dialing.
 * Directions need a network connection and hand a geo URI to whatever app handles ACTION_VIEW.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.booking.entity.HotelBooking;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class HotelBookingDetailsFooterFragment extends BaseFragment{

	public static final String TAG2 = HotelBookingDetailsFooterFragment.class.getCanonicalName();
	private static final String TAG = HotelBookingDetailsFooterFragment.class.getSimpleName();
	public static final String KEY_BOOKING = "KEY_BOOKING";

	private ImageView ivCallHotel;
	private TextView tvGetDirection;

	public static HotelBookingDetailsFooterFragment newInstance(
			HotelBooking hotelBooking) {
		HotelBookingDetailsFooterFragment frag = new HotelBookingDetailsFooterFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_BOOKING, hotelBooking);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hot_fragment_footer_booking_detail,
				container, false);
		HotelBooking booking = (HotelBooking) getArguments().getSerializable(
				KEY_BOOKING);
		tvGetDirection = (TextView) v.findViewById(R.id.tv_get_direction);
		ivCallHotel = (ImageView) v.findViewById(R.id.iv_call_hotel);
		// The tags carry the booking into the listeners, which take it from the clicked view
		// rather than from a field.
		tvGetDirection.setTag(booking);
		ivCallHotel.setTag(booking);

		ivCallHotel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final HotelBooking booking = (HotelBooking) view.getTag();
				placeCall(booking);
			}
		});
		tvGetDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HotelBooking booking = (HotelBooking) view.getTag();
				// Without a connection the toast is shown and no map intent is fired.
				if (!NetworkUtils.isConnected(getActivity())) {
					AppUtils.showNoInternetToast(getActivity());
					return;
				}
				try {
					JalronoTracker.getInstance().trackEvent(getActivity(),
							getActivity().getClass().getSimpleName(),
							"get_directions", "location", booking.getLatitude()+","+ booking.getLongitude());
					// A geo:0,0?q= URI asks the map app to search for the query, here the
					// booking's coordinates; for example 12.97 and 77.59 give
					// geo:0,0?q=12.97,77.59.
					String uri = "geo:0,0?q="+ booking.getLatitude()+","+ booking.getLongitude();
					Uri geoLoc = Uri.parse(uri);
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW, geoLoc);
					// If no app handles the geo URI, the exception is caught and the click has no
					// visible effect.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		return v;
	}

	private void placeCall(final HotelBooking booking) {
		// Dexter reports the outcome asynchronously, so each callback first checks that the
		// fragment is still added and its activity is not finishing before touching getActivity or
		// resources.
		Dexter.checkPermission(new PermissionListener() {
			@Override public void onPermissionGranted(PermissionGrantedResponse response) {
				if (isAdded()&&getActivity()!=null && !getActivity().isFinishing()) {
					String number = booking.getNumber();
					// A null number skips the call. A comma-separated list is cut to its first
					// entry, so "111,222" dials "111".
					if (number != null) {
						if (number.contains(",")) {
							String[] splitNumbers = number.split(",");
							number = splitNumbers[0];
						}
						try {
							JalronoTracker.getInstance().trackEvent(getActivity(),
									getActivity().getClass().getSimpleName(), "call",
									"phone", number);
							// ACTION_CALL dials immediately and relies on the CALL_PHONE grant
							// just received; devices with no app to handle it land in the catch
							// and get a toast.
							startActivity(new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + number)));
						} catch (ActivityNotFoundException anfe) {
							SuperToast.create(getActivity(),
									getResources().getString(R.string.device_not_suppor_call),
									2750).show();
						}
					}
				}
			}

			@Override public void onPermissionDenied(PermissionDeniedResponse response) {
				if (isAdded()&&getActivity()!=null && !getActivity().isFinishing()) {

					// On denial a Snackbar offers a settings action that opens this app's details
					// screen, where the permission can be granted by hand; FLAG_ACTIVITY_NEW_TASK
					// starts that screen in its own task.
					Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.call_permission_text, Snackbar.LENGTH_LONG).setAction(R.string.settings,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", getActivity().getPackageName(), null));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					}).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
				}
			}

			@Override public void onPermissionRationaleShouldBeShown(PermissionRequest rationalePermissionRequest, PermissionToken listener) {
				if (isAdded()&&getActivity()!=null && !getActivity().isFinishing()) {
					// No rationale is shown; the request simply continues, so the system prompt
					// appears.
					listener.continuePermissionRequest();
				}
			}
		}, Manifest.permission.CALL_PHONE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
