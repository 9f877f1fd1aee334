/*
 * Dagger component built from AppModule; its three inject methods fill the injected fields of the
 * search fragment, the walk-through activity and the splash activity.
 */
package com.quavorio.soundsteer.sl.di;

import com.quavorio.soundsteer.sl.ui.onboard.SLOneSearchFragment;
import com.quavorio.soundsteer.sl.ui.onboard.WalkThroughActivity;
import com.quavorio.soundsteer.sl.ui.splash.SplashActivity;

import dagger.Component;

@Component(modules = AppModule.class)
public interface AppComponent{

    void inject(SLOneSearchFragment searchFragment);
    void inject(WalkThroughActivity walkThroughActivity);
    void inject(SplashActivity splashActivity);

}
