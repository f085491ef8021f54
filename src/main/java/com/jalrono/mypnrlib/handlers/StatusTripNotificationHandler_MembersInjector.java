/*
 * Fills the manager field of a StatusTripNotificationHandler with a TrainPnrBgManager, following
 * Dagger's MembersInjector contract. The provider is captured once, through create or the
 * constructor. Each injectMembers call asks the provider for a manager and passes it to the static
 * injectManager, which assigns the field directly.
 */
package com.jalrono.mypnrlib.handlers;

import com.jalrono.mypnrlib.util.TrainPnrBgManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatusTripNotificationHandler_MembersInjector implements MembersInjector<StatusTripNotificationHandler> {
  private final Provider<TrainPnrBgManager> managerProvider;

  public StatusTripNotificationHandler_MembersInjector(
      Provider<TrainPnrBgManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  public static MembersInjector<StatusTripNotificationHandler> create(
      Provider<TrainPnrBgManager> managerProvider) {
     return new StatusTripNotificationHandler_MembersInjector(managerProvider);
  }

  @Override
  public void injectMembers(StatusTripNotificationHandler instance) {
    injectManager(instance, managerProvider.get());
  }

  public static void injectManager(StatusTripNotificationHandler instance, TrainPnrBgManager manager) {
    instance.manager = manager;
  }
}
