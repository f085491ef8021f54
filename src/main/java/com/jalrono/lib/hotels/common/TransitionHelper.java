/*
 * Builds the view and transition-name pairs for an activity's shared-element transition. The
 * window's status-bar background, only when requested, and its navigation-bar background are added
 * before the caller's own pairs, and a bar the decor view does not contain is skipped.
 */
package com.jalrono.lib.hotels.common;

import android.app.Activity;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionHelper {

    /**
     * Create pairs of participants to make the transition 'safe'.
     */
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity,
                                                                     boolean includeStatusBar, Pair... otherParticipants) {
        // Both bar backgrounds are looked up on the decor view by their platform ids, and either
        // lookup can return null.
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Create pair of transition participants.
        List<Pair> participants = new ArrayList<>(3);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);
        // only add transition participants if there's at least one none-null element
        if (otherParticipants != null && !(otherParticipants.length == 1
                && otherParticipants[0] == null)) {
            participants.addAll(Arrays.asList(otherParticipants));
        }
        return participants.toArray(new Pair[participants.size()]);
    }

    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        if (view == null) {
            return;
        }
        // Each bar view is paired with its own transition name as reported by ViewCompat.
        participants.add(new Pair<>(view, ViewCompat.getTransitionName(view)));
    }
}
