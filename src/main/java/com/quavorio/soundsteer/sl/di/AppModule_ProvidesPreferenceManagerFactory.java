/*
 * Dagger factory that produces a PreferenceManager by passing the Application from its provider to
 * AppModule's provider method on each get call. get works through the stored module, while the
 * static proxy method takes a module and an Application directly; both throw NullPointerException
 * with the message shown if the module returns null.
 */
package com.quavorio.soundsteer.sl.di;

import android.app.Application;

import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidesPreferenceManagerFactory implements Factory<PreferenceManager> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesPreferenceManagerFactory(AppModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PreferenceManager get() {
    return Preconditions.checkNotNull(
        module.providesPreferenceManager(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the arguments, so nothing is resolved until get runs.
   */
  public static AppModule_ProvidesPreferenceManagerFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesPreferenceManagerFactory(module, applicationProvider);
  }

  public static PreferenceManager proxyProvidesPreferenceManager(AppModule instance,
      Application application) {
    return Preconditions.checkNotNull(
        instance.providesPreferenceManager(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
