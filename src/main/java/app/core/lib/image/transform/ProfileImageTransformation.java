package app.core.lib.image.transform;

import com.jalrono.lib.utils.ImageTransformation;

/**
 * Crops a profile picture to a circle (the core circle transformation under the name the profile screen imports).
 */
public class ProfileImageTransformation extends ImageTransformation {

    @Override
    public String key() {
        return "profile-circle";
    }
}
