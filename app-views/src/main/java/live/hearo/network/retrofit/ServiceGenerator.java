/*
 * Builds Retrofit implementations of ApiClient over OkHttp that differ in headers, JSON null
 * handling and call adapters. Each factory makes a new client whose interceptor adds an Accept:
 * application/json header to every request, and the first two also attach the current AuthData
 * token as Authorization. The base URL is chosen from AppHelper.isStaging when the service is
 * built and passed through Hosts.url, so changing the flag affects only services created
 * afterwards.
 */
package live.hearo.network.retrofit;

import com.google.gson.GsonBuilder;

import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.AuthData;
import live.hearo.Utils.Hosts;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static ApiClient createServiceCognito() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            // The token is read inside the interceptor on each request, so later requests use a
            // token replaced in AuthData after this client was built; a null token sends the
            // request with no Authorization header.
            String token = AuthData.getToken();
            Request original = chain.request();
            Request.Builder requestBuilder;
            requestBuilder = original.newBuilder();
            requestBuilder.addHeader("Accept", "application/json");
            if (token != null) {
                requestBuilder.addHeader("Authorization", token);
            }

            // Re-applies the original method and body, so the copy differs from the original
            // request only by the added headers.
            requestBuilder.method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        OkHttpClient client = httpClient.build();
        Retrofit adapter = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Hosts.url(AppHelper.isStaging?"https://sapi.streamapp.example":"https://api.streamapp.example"))
                .client(client)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        return adapter.create(ApiClient.class);
    }

    /**
     * Same as createServiceCognito, except that Gson is built with serializeNulls, so null fields
     * in request bodies are sent as JSON null instead of being left out.
     */
    public static ApiClient getApiService() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            String token = AuthData.getToken();
            Request original = chain.request();
            Request.Builder requestBuilder;
            requestBuilder = original.newBuilder();
            requestBuilder.addHeader("Accept", "application/json");
            if (token != null) {
                requestBuilder.addHeader("Authorization", token);
            }
            requestBuilder.method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        OkHttpClient client = httpClient.build();
        Retrofit adapter = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                .baseUrl(Hosts.url(AppHelper.isStaging?"https://sapi.streamapp.example":"https://api.streamapp.example"))
                .client(client)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        return adapter.create(ApiClient.class);
    }

    /**
     * Sends no Authorization header and registers no RxJava3 adapter, so only the Call-returning
     * ApiClient methods work on this instance, not the Observable ones.
     */
    public static ApiClient createService() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder;
            requestBuilder = original.newBuilder()
                    .addHeader("Accept", "application/json");
            requestBuilder.method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        OkHttpClient client = httpClient.build();
        Retrofit adapter = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Hosts.url(AppHelper.isStaging?"https://sapi.streamapp.example":"https://api.streamapp.example"))
                .client(client)
                .build();
        return adapter.create(ApiClient.class);
    }
}
