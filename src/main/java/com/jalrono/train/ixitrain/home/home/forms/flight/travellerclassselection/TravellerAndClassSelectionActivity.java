/*
 * Shows a screen where the user picks adult, child and infant counts and a cabin class, then hands
 * the choice back to the calling activity. A caller starts it through startForResult with an
 * Arguments object. onCreate unpacks that object into the fragment's argument bundle, and the
 * fragment keeps the live counts and class in public fields. The done menu item copies those
 * fields into a new Arguments, which goes back as the result.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight.travellerclassselection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.flights.entity.common.TravelClass;
import com.jalrono.mypnrlib.R;

import java.io.Serializable;

public class TravellerAndClassSelectionActivity extends BaseAppCompatActivity {

    /**
     * Set in onCreate, either to the restored instance or to a new one, and read by
     * onOptionsItemSelected when done is pressed.
     */
    public TravellerAndClassSelectionFragment fragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_activity_generic);
        getSupportActionBar().setTitle(R.string.traveller_and_class);

        // Must be present whenever no fragment was restored, because the block below reads the
        // counts from it directly.
        Arguments arguments = (Arguments) getIntent().getSerializableExtra("KEY_ARGUMENTS");

        // After a configuration change the FragmentManager restores the fragment under this tag.
        // So a new one is created and added only on first launch, and a restored one is reused
        // with the arguments it was first given.
        fragment = (TravellerAndClassSelectionFragment) getSupportFragmentManager().findFragmentByTag(
                "TravellerAndClassSelectionFragment");
        if (fragment == null) {
            int adultCount = arguments.getAdultTraveller();
            int childrenCount = arguments.getChildrenTraveller();
            int infantCount = arguments.getInfantTraveller();
            TravelClass travelClass = arguments.getTravelClass();
            // These bundle keys must match the ones the fragment reads in onViewCreated.
            fragment = new TravellerAndClassSelectionFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_SELECTED_ADULTS", adultCount);
            bundle.putInt("KEY_SELECTED_CHILDREN", childrenCount);
            bundle.putInt("KEY_SELECTED_INFANTS", infantCount);
            bundle.putSerializable("KEY_SELECTED_CLASS", travelClass);
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even if the activity's state has
            // already been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(
                            R.id.fl_content,
                            fragment,
                            "TravellerAndClassSelectionFragment"
                    )
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Opens the picker on the given choice; the caller's onActivityResult gets the new one under
     * "KEY_ARGUMENTS".
     */
    public static void startForResult(Activity activity, Arguments arguments, int requestCode) {
        Intent intent = new Intent(activity, TravellerAndClassSelectionActivity.class);
        intent.putExtra("KEY_ARGUMENTS", arguments);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.flights_menu_traveller_and_class_fragment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Builds a fresh Arguments from the fragment's current fields rather than editing the one
        // received, and returns it under the same extra key the caller used. Any other item goes
        // to the superclass and leaves the result unset.
        if (item.getItemId() == R.id.done) {
            Arguments arguments = new Arguments();
            arguments.setTravelClass(fragment.travelClass);
            arguments.setAdultTraveller(fragment.adultCount);
            arguments.setChildrenTraveller(fragment.childCount);
            arguments.setInfantTraveller(fragment.infantCount);

            Intent data = new Intent().putExtra("KEY_ARGUMENTS", arguments);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serializable so it can travel as an intent extra in both directions; TravelClass must also
     * be serializable, since the bundle stores it with putSerializable. The no-argument
     * constructor leaves all counts at zero and the class null.
     */
    public static class Arguments implements Serializable {

        private int adultTraveller;

        private int childrenTraveller;

        private int infantTraveller;

        private TravelClass travelClass;

        public Arguments() {
        }

        public Arguments(TravelClass travelClass, int adultTraveller, int childrenTraveller, int infantTraveller) {
            this.travelClass = travelClass;
            this.adultTraveller = adultTraveller;
            this.childrenTraveller = childrenTraveller;
            this.infantTraveller = infantTraveller;
        }

        public final int getAdultTraveller() {
            return adultTraveller;
        }

        public final int getChildrenTraveller() {
            return childrenTraveller;
        }

        public final int getInfantTraveller() {
            return infantTraveller;
        }

        public final TravelClass getTravelClass() {
            return travelClass;
        }

        public final void setAdultTraveller(int adultTraveller) {
            this.adultTraveller = adultTraveller;
        }

        public final void setChildrenTraveller(int childrenTraveller) {
            this.childrenTraveller = childrenTraveller;
        }

        public final void setInfantTraveller(int infantTraveller) {
            this.infantTraveller = infantTraveller;
        }

        public final void setTravelClass(TravelClass travelClass) {
            this.travelClass = travelClass;
        }
    }
}
