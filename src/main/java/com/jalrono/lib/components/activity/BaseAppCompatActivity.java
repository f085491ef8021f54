package com.jalrono.lib.components.activity;

import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: the Up button goes back.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
