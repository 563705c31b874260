/*
 * Holds the single ApiService used by ApiManager and builds it from an OkHttp client with two
 * interceptors, 15-second connect and read timeouts, FastJson conversion and RxJava call adapters.
 * getService builds it lazily from a built-in default URL, and init can be called again to replace
 * it with one bound to another base URL. onRequestFailed counts failures and, on the third, marks
 * BraneniaConfig to use the backup server and rebuilds the service from
 * BraneniaConfig.smartBaseUrl.
 */
package com.branenia.http;

import com.branenia.BraneniaConfig;
import com.branenia.http.net.LoggingInterceptor;
import com.branenia.http.net.RequestInterceptor;
import com.mivira.framework.utils.StringUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class RetrofitClient {
    private static RetrofitClient instance;
    private ApiService service;
    private int failCount = 0;

    private RetrofitClient() {

    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public ApiService getService() {
        if (service == null) {
            // Only the first call without an earlier init uses this default; once service is set,
            // later calls return it unchanged.
            init("https://dev.iot-cloud.example:2443/");
        }
        return service;
    }


    public void init(String baseUrl) {
        if (StringUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("Http url is empty");
        }
        // Interceptors run in the order added, so LoggingInterceptor is outermost: it handles the
        // request before RequestInterceptor does and the response after it.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor("http", true))
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .build();

        // Replaces the previous service; ApiManager fetches getService() on each call, so new
        // requests use the rebuilt one.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build().create(ApiService.class);
    }

    public void onRequestFailed() {
        // The count is reset once the service has been rebuilt for the fallback configuration.
        failCount++;
        // After three failures, switch to the fallback configuration and rebuild the service
        if (failCount >= 3) {
            // Sets the flag before rebuilding, so code reading useBackupServer sees true once the
            // new service exists.
            BraneniaConfig.useBackupServer = true;
            init(BraneniaConfig.smartBaseUrl);
            failCount = 0;
        }
    }
}
