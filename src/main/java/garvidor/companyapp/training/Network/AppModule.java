/*
 * Provides the Dagger graph with one Retrofit API client, built against Global.BASE_URL, with Gson
 * parsing the replies.
 */
package garvidor.companyapp.training.Network;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import garvidor.companyapp.training.Component.Global;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class AppModule {
    private final Global application;

    public AppModule(Global application) {
        this.application = application;
    }

    @Provides
    @Singleton
    RetrofitApiInterface provideRetrofitApiInterface() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callbacks run through a main-thread Handler, so code receiving replies can update views
        // directly.
        return new Retrofit.Builder()
                .baseUrl(Global.BASE_URL)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RetrofitApiInterface.class);
    }
}
