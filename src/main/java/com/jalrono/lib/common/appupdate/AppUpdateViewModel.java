/*
 * Connects an update manager to observable UI state. Construction registers the model as an
 * install-state listener, and onCleared removes it again. checkForUpdate asks the update service
 * about this app's package name and passes the reply to an UpdateInfoListener built around this
 * model. Each non-null install event is republished as an InstallStatusUpdate on installState. The
 * manager is cast to UpdateManagerImpl in every method, so it must be that class, or the cast
 * throws ClassCastException.
 */
package com.jalrono.lib.common.appupdate;

import support.arch.lifecycle.SettableLiveData;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import lib.reporting.crash.CrashReporter;
import lib.vendor.services.store.update.install.InstallStateEvent;
import lib.vendor.services.store.update.install.InstallStateListener;
import lib.vendor.services.store.update.manager.UpdateManager;
import lib.vendor.services.store.update.manager.UpdateManagerImpl;
import lib.app.common.core.update.UpdateInfo;
import lib.app.common.core.update.InstallStatusUpdate;
import lib.app.common.core.update.UpdateInfoListener;
import lib.tools.text.builder.StringBuilders;

public final class AppUpdateViewModel extends AndroidViewModel implements InstallStateListener {
    public UpdateManager appUpdateManager;
    public SettableLiveData<UpdateInfo> appUpdateInfo;
    public SettableLiveData<InstallStatusUpdate> installState;

    /**
     * Registering here is paired with unregistering in onCleared, so the manager drops its
     * reference to this model when the model is destroyed.
     */
    public AppUpdateViewModel(Application application, UpdateManager appUpdateManager) {
        super(application);
        this.appUpdateManager = appUpdateManager;
        this.appUpdateInfo = new SettableLiveData<>();
        this.installState = new SettableLiveData<>();
        ((UpdateManagerImpl) this.appUpdateManager).registerListener(this);
    }

    /**
     * The outcome does not come back from this method; it goes to the UpdateInfoListener, which
     * holds this model.
     */
    public final void checkForUpdate() {
        UpdateManagerImpl manager = (UpdateManagerImpl) this.appUpdateManager;
        String packageName = manager.context.getPackageName();
        manager.updateService.requestUpdateInfo(packageName).addListener(new UpdateInfoListener(this));
    }

    public final LiveData<UpdateInfo> getAppUpdateInfo() {
        return this.appUpdateInfo;
    }

    public final LiveData<InstallStatusUpdate> getInstallState() {
        return this.installState;
    }

    /**
     * If unregistering throws IllegalArgumentException, it is reported to the crash reporter
     * instead of crashing teardown.
     */
    @Override
    public void onCleared() {
        try {
            UpdateManagerImpl manager = (UpdateManagerImpl) this.appUpdateManager;
            manager.unregisterListener(this);
        } catch (IllegalArgumentException e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onInstallStateChanged(InstallStateEvent state) {
        // Null events are ignored, so installState keeps its last value.
        if (state != null) {
            // Log message is built but not used.
            StringBuilder builder = StringBuilders.create("App update install state ");
            builder.append(state.status);
            builder.toString();
            this.installState.setValue(new InstallStatusUpdate(state.status));
        }
    }
}
