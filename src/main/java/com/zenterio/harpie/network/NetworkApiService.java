package com.zenterio.harpie.network;

import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit NetworkApi for a base URL, which must end in "/".
 *
 * The system property fleet.hosts (e.g. "http://127.0.0.1:8765") sends every request for one of the
 * fixed hosts the app names to that scheme, host and port instead, with path and query kept. It is
 * unset by default, and then those hosts are used as they are.
 */
public class NetworkApiService {

    private static final String HOSTS_PROPERTY = "fleet.hosts";

    /**
     * The modem, files and logs servers, and the default base URL of Utilities.getBaseUrl.
     */
    private static final List<String> FIXED_HOSTS = Arrays.asList(
            "modem.fleetservice.example",
            "files.fleetservice.example",
            "logs.example",
            "mobile.vendor.example");

    // Clients made with newBuilder share this one's connection pool and dispatcher.
    private static final OkHttpClient client = new OkHttpClient();

    public static NetworkApi getAPI(String baseUrl) {
        OkHttpClient.Builder builder = client.newBuilder();
        String hosts = System.getProperty(HOSTS_PROPERTY, "");
        if (!hosts.isEmpty()) {
            HttpUrl target = HttpUrl.get(hosts);
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                if (FIXED_HOSTS.contains(url.host())) {
                    url = url.newBuilder()
                            .scheme(target.scheme())
                            .host(target.host())
                            .port(target.port())
                            .build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            });
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(NetworkApi.class);
    }
}
