/*
 * Base activity for the SDK's screens. It applies the SDK theme, makes a layout's "toolbar" view
 * the action bar with an up arrow, and handles the up arrow by popping the fragment back stack or
 * closing the screen. It also keeps the current action mode in a field, set when a mode starts and
 * cleared when it finishes.
 */
package com.jalrono.sdk.flight.ui.base;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrono.sdk.flight.ui.R;

public class BaseAppCompatActivity extends AppCompatActivity {

    private static final String TAG = BaseAppCompatActivity.class.getSimpleName();
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, so that the window and views created
        // afterwards pick it up.
        setTheme(R.style.JalronoFlightTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The id is looked up by name at run time, so any layout with a view whose id is "toolbar"
        // gets one. If there is no such id, getIdentifier returns 0, findViewById returns null,
        // and no action bar is installed.
        Toolbar toolbar = (Toolbar) findViewById(getResources().getIdentifier("toolbar", "id", getPackageName()));
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
            {
                // Up pops one fragment back-stack entry if there is one. Otherwise it finishes the
                // activity, running any shared-element exit transition.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    supportFinishAfterTransition();
                }
                break;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        this.actionMode = mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Clearing the field keeps it from holding a mode that has already finished.
        setActionMode(null);
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
