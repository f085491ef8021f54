/*
 * Gives SMSParsingService its TrainPnrBgManager through Dagger's MembersInjector interface. A
 * provider is held from construction, and injectMembers resolves a manager from it each time. The
 * manager then goes to the static injectManager, where the service's manager field is written.
 */
package com.jalrono.mypnrlib.service;

import com.jalrono.mypnrlib.util.TrainPnrBgManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SMSParsingService_MembersInjector implements MembersInjector<SMSParsingService> {
  private final Provider<TrainPnrBgManager> managerProvider;

  public SMSParsingService_MembersInjector(Provider<TrainPnrBgManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  public static MembersInjector<SMSParsingService> create(Provider<TrainPnrBgManager> managerProvider) {
    return new SMSParsingService_MembersInjector(managerProvider);
  }

  @Override
  public void injectMembers(SMSParsingService instance) {
    // Whether repeated injections share one manager depends on how the provider's binding is
    // scoped.
    injectManager(instance, managerProvider.get());
  }

  public static void injectManager(SMSParsingService instance, TrainPnrBgManager manager) {
    instance.manager = manager;
  }
}
