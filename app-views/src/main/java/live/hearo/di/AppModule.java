/*
 * Hilt module for the singleton component that supplies the shared ApiClient, one AppCacheData and
 * one CallUIState built from the Application. @Singleton makes each provider run at most once per
 * component, so every injection point receives the same instance.
 */
package live.hearo.di;

import android.app.Application;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import live.hearo.App.HearoApp;
import live.hearo.network.retrofit.ApiClient;
import live.hearo.storage.AppCacheData;
import live.hearo.ui.state.CallUIState;

/**
 * App-wide bindings: the shared API client of HearoApp, and one AppCacheData and CallUIState.
 */
@Module
@InstallIn(SingletonComponent.class)
public class AppModule {

    @Provides
    @Singleton
    public ApiClient provideApiClient() {
        // Hands back the client held statically by the application class instead of constructing
        // one.
        return HearoApp.getApiClient();
    }

    @Provides
    @Singleton
    public AppCacheData provideAppCacheData() {
        return new AppCacheData();
    }

    @Provides
    @Singleton
    public CallUIState provideUiState(Application application) {
        return new CallUIState(application);
    }
}
