/*
 * Dagger module that provides PreferenceManager by passing the injected Application to
 * PreferenceManager.getInstance, the same entry point the activities call directly.
 */
package com.quavorio.soundsteer.sl.di;

import android.app.Application;

import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    @Provides
    PreferenceManager providesPreferenceManager(Application application) {
        return PreferenceManager.getInstance(application);
    }
}
