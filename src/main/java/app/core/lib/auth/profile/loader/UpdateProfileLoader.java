package app.core.lib.auth.profile.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.Response;
import com.jalrono.lib.auth.verify.model.UpdateProfileRequest;

/**
 * The profile update in the newer API's terms: the auth library's update, answered as an
 * AuthResponse or a GenericErrorResponse (null when the server can't be reached).
 */
public class UpdateProfileLoader extends AsyncTaskLoader<Response> {

    private final UpdateProfileRequest request;

    public UpdateProfileLoader(Context context, UpdateProfileRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public Response loadInBackground() {
        AuthResult result = new com.jalrono.lib.auth.verify.loader.UpdateProfileLoader(getContext(), request).fetch();
        if (result instanceof LoginResult) {
            return new AuthResponse((LoginResult) result);
        } else if (result instanceof AuthError) {
            return new GenericErrorResponse(((AuthError) result).getCode(), ((AuthError) result).getMessage());
        }
        return null;
    }
}
