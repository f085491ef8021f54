/*
 * Dagger MembersInjector that sets UpdateTripLoader's manager field. The provider given to create
 * is kept. Every injectMembers call fetches a TrainPnrBgManager from it and hands the loader and
 * the manager to injectManager, which performs the field assignment.
 */
package com.jalrono.mypnrlib.loader;

import com.jalrono.mypnrlib.util.TrainPnrBgManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateTripLoader_MembersInjector implements MembersInjector<UpdateTripLoader> {
  private final Provider<TrainPnrBgManager> managerProvider;

  public UpdateTripLoader_MembersInjector(Provider<TrainPnrBgManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  public static MembersInjector<UpdateTripLoader> create(Provider<TrainPnrBgManager> managerProvider) {
     return new UpdateTripLoader_MembersInjector(managerProvider);
  }

  @Override
  public void injectMembers(UpdateTripLoader instance) {
    injectManager(instance, managerProvider.get());
  }

  public static void injectManager(UpdateTripLoader instance, TrainPnrBgManager manager) {
    instance.manager = manager;
  }
}
