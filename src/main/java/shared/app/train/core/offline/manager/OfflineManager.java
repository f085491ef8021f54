package shared.app.train.core.offline.manager;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainApplication;

/**
 * The train app's offline settings: the key its in-app video player is initialized with, read from the
 * app's resources.
 */
public final class OfflineManager {

    public static final OfflineManager instance = new OfflineManager();

    private OfflineManager() {
    }

    public String getDeveloperKey() {
        return TrainApplication.getAppContext().getString(R.string.video_player_developer_key);
    }
}
