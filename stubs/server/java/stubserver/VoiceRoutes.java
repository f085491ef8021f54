package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The voice assistant's paths: a session started on a screen answers a greeting and what can be
 * asked there (`data/tara/suggestions.csv`: the screen, or * for any screen without its own, the
 * suggestion's words and the app link it opens); a query (what the user said) opens the link of the
 * first of the screen's suggestions that shares a word with it, else says it was not understood and
 * lists them again. Speech (`/tara/v1/tts`) is not synthesised.
 */
final class VoiceRoutes {

    private final List<String[]> suggestions = new ArrayList<>();

    private VoiceRoutes() {
    }

    static void register(StubServer s) {
        VoiceRoutes voice = new VoiceRoutes();
        for (String line : StubServer.data("tara/suggestions.csv").split("\n")) {
            if (!line.isEmpty()) {
                voice.suggestions.add(line.split(","));
            }
        }
        s.route(null, "/tara/v1/start", r -> voice.answer(new JSONObject(r.body).optString("screen"), null));
        s.route(null, "/tara/v1/query", r -> {
            JSONObject request = new JSONObject(r.body);
            return voice.answer(request.getJSONObject("meta").optString("screen_id"),
                    request.getJSONObject("user_req").optString("user_query"));
        });
    }

    /** The suggestions of a screen, or those for any screen when it has none of its own. */
    private List<String[]> of(String screen) {
        List<String[]> found = new ArrayList<>();
        for (String[] s : suggestions) {
            if (s[0].equals(screen)) {
                found.add(s);
            }
        }
        if (found.isEmpty()) {
            for (String[] s : suggestions) {
                if (s[0].equals("*")) {
                    found.add(s);
                }
            }
        }
        return found;
    }

    private StubServer.Response answer(String screen, String query) throws JSONException {
        List<String[]> offered = of(screen);
        JSONObject action = new JSONObject().put("auto_dismiss", false).put("auto_launch", false).put("auto_speak", true)
                .put("screen_mode", "HALF").put("user_input_allowed", true);
        if (query != null) {
            List<String> words = List.of(query.toLowerCase(Locale.ENGLISH).split("\\W+"));
            for (String[] s : offered) {
                for (String keyword : s[5].split(" ")) {
                    if (words.contains(keyword)) {
                        return StubServer.Response.json(new JSONObject().put("action_config", action.put("deeplink_url", s[4]))
                                .put("suggestions", new JSONArray()));
                    }
                }
            }
        }
        JSONArray list = new JSONArray();
        for (String[] s : offered) {
            list.put(new JSONObject().put("id", s[1]).put("suggestion_deeplink", s[4])
                    .put("suggestion_text", text(s[2])).put("action_name", text(s[3])));
        }
        String statement = query == null ? "Hi! What would you like to do?"
                : "Sorry, I could not get that. You can ask me one of these.";
        return StubServer.Response.json(new JSONObject().put("action_config", action).put("suggestions", list)
                .put("text_response", text(statement)));
    }

    private static JSONObject text(String statement) throws JSONException {
        return new JSONObject().put("ssml", "<speak>" + statement + "</speak>").put("ssml_id", "").put("statement", statement);
    }
}
