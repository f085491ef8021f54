package com.jalrono.lib.tara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.tara.fragment.TaraDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The voice assistant sheet on a screen: what can be asked there, a suggestion tapped, a spoken query. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantSheetTest {

    /**
     * A screen that opens the sheet as the app's chat head would (that controller is kept out, see
     * the README), with the assistant's settings for the home screen and a router that notes the
     * links the sheet opens.
     */
    public static class SheetHost extends AppCompatActivity {
        final List<String> opened = new ArrayList<>();
        TaraDialogFragment sheet;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            TaraConfig.Companion.setConfig(new TaraConfig("HOME_SCREEN", false, new TaraConfig.Navigator(
                    new TaraConfig.Router(new TaraConfig.Handler() {
                        @Override
                        public void openDeeplink(String deeplink) {
                            opened.add(deeplink);
                        }

                        @Override
                        public void openAction(String actionId) {
                            opened.add(actionId);
                        }
                    }))));
            sheet = new TaraDialogFragment();
            sheet.setArguments(new Bundle());
            sheet.show(getSupportFragmentManager(), TaraDialogFragment.Companion.getTAG());
        }
    }

    private StubServer server;
    private SheetHost host;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        host = Robolectric.buildActivity(SheetHost.class).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private View sheetView(int id) {
        return host.sheet.getDialog().findViewById(id);
    }

    private List<String> suggestions() {
        LinearLayout list = (LinearLayout) sheetView(R.id.suggestions_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_action_name)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theSheetListsWhatCanBeAskedAndATappedSuggestionOpensItsLink() {
        AuthTestSupport.waitFor(() -> !suggestions().isEmpty());
        assertEquals("Hi! What would you like to do?", ((TextView) sheetView(R.id.query_text)).getText().toString());
        assertEquals(List.of("PNR status", "Hotels", "Buses", "Flights"), suggestions());

        ((LinearLayout) sheetView(R.id.suggestions_list)).getChildAt(2).performClick();
        AuthTestSupport.waitFor(() -> !host.opened.isEmpty());
        assertEquals(List.of("https://www.trainapp.example/buses"), host.opened);
        assertTrue(host.sheet.getDialog() == null || !host.sheet.getDialog().isShowing());
    }

    @Test
    public void theSoundTurnedOffAndOnWhileTheSheetLoadsLeavesItOpen() {
        assertEquals(View.VISIBLE, sheetView(R.id.loading_view).getVisibility());
        CompoundButton sound = (CompoundButton) sheetView(R.id.sound_switch);
        sound.setChecked(false);
        sound.setChecked(true);

        AuthTestSupport.waitFor(() -> !suggestions().isEmpty());
        assertEquals("Hi! What would you like to do?", ((TextView) sheetView(R.id.query_text)).getText().toString());
    }

    @Test
    public void aSpokenQueryOpensTheLinkItAsksForOrSaysItWasNotUnderstood() {
        AuthTestSupport.waitFor(() -> !suggestions().isEmpty());
        sheetView(R.id.mic_button).performClick();
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        recognizer.triggerOnResults(said("what is the weather"));
        AuthTestSupport.waitFor(() -> ((TextView) sheetView(R.id.query_text)).getText().toString().startsWith("Sorry"));
        assertTrue(host.opened.isEmpty());

        recognizer.triggerOnResults(said("show me hotels in goa"));
        AuthTestSupport.waitFor(() -> !host.opened.isEmpty());
        assertEquals(List.of("https://www.trainapp.example/hotels"), host.opened);
    }

    private static Bundle said(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return results;
    }
}
