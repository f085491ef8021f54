/*
 * Injects a TrainPnrBgManager into RetryTrainPnrJob's manager field as a Dagger MembersInjector.
 * injectMembers pulls one manager from the stored provider on each call and delegates to the
 * static injectManager. Code that already holds a manager can call injectManager directly.
 */
package com.jalrono.mypnrlib.job;

import com.jalrono.mypnrlib.util.TrainPnrBgManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RetryTrainPnrJob_MembersInjector implements MembersInjector<RetryTrainPnrJob> {
  private final Provider<TrainPnrBgManager> managerProvider;

  public RetryTrainPnrJob_MembersInjector(Provider<TrainPnrBgManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  public static MembersInjector<RetryTrainPnrJob> create(Provider<TrainPnrBgManager> managerProvider) {
     return new RetryTrainPnrJob_MembersInjector(managerProvider);
  }

  @Override
  public void injectMembers(RetryTrainPnrJob instance) {
    injectManager(instance, managerProvider.get());
  }

  public static void injectManager(RetryTrainPnrJob instance, TrainPnrBgManager manager) {
    instance.manager = manager;
  }
}
