package com.jalrono.train.ixitrain.home;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/** Hosts one of the home's search forms, as the home screen would (nothing in the program holds that screen). */
public class HomeFormHostActivity extends AppCompatActivity {

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }
}
