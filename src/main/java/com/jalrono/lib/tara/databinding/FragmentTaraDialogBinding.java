// The binding of layout/fragment_tara_dialog.xml (what the data binding build step would generate): its views.
package com.jalrono.lib.tara.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.lib.tara.R;

public class FragmentTaraDialogBinding extends ViewDataBinding {
    public final View contentView;
    public final View loadingView;
    public final View responseContainer;
    public final TextView queryText;
    public final View listeningIndicator;
    public final View micButton;
    public final View replayButton;
    public final CompoundButton soundSwitch;
    public final View suggestionsLayout;
    public final LinearLayout suggestionsList;

    public FragmentTaraDialogBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        contentView = root.findViewById(R.id.content_view);
        loadingView = root.findViewById(R.id.loading_view);
        responseContainer = root.findViewById(R.id.response_container);
        queryText = root.findViewById(R.id.query_text);
        listeningIndicator = root.findViewById(R.id.listening_indicator);
        micButton = root.findViewById(R.id.mic_button);
        replayButton = root.findViewById(R.id.replay_button);
        soundSwitch = root.findViewById(R.id.sound_switch);
        suggestionsLayout = root.findViewById(R.id.suggestions_layout);
        suggestionsList = root.findViewById(R.id.suggestions_list);
    }
}
