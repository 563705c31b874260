/*
 * Builds and holds the single Retrofit proxy for LanApi. The constructor runs rebuildClient, so
 * the proxy exists as soon as getInstance first returns. Later calls to rebuildClient swap in a
 * new proxy, while callers that kept the old one keep using it. On API level 21 and later, sockets
 * are bound to the first connected Wi-Fi network so local requests go over it.
 */
package com.branenia.lan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.logging.util.AppLogger;
import com.branenia.http.net.LanInterceptor;
import com.mivira.framework.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class LanClient {
    private LanApi api;

    /**
     * The holder class defers creating the instance until getInstance is first called, and JVM
     * class initialization runs that creation once.
     */
    private static class InstanceHolder {
        private static LanClient instance = new LanClient();
    }

    public static LanClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the current proxy each time, so fetching it per request picks up any rebuild.
     */
    LanApi getApi() {
        return api;
    }

    public void rebuildClient() {
        OkHttpClient.Builder builder = this.createClientBuilder();
        // Listing networks and using per-network socket factories need API level 21; older
        // versions keep the default socket factory.
        if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager connManager = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connManager.getAllNetworks();
            Network wifiNetwork = null;
            if (networks != null)

                for (Network network : networks) {
                    NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                    AppLogger.log(networkInfo);
                    // Only the first connected Wi-Fi network found is used, and the loop stops
                    // there.
                    if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected())) {
                        wifiNetwork = network;
                        break;
                    }
                }
            // bind LAN requests to the connected Wi-Fi network
            if (wifiNetwork != null) {
                AppLogger.log("Bind lan request to network:" + wifiNetwork.toString());
                // Sockets then open on that network even when another network is the system
                // default; if none was found, the default route is used.
                builder.socketFactory(wifiNetwork.getSocketFactory());
            }
            buildRetrofit(builder);
        } else {
            buildRetrofit(builder);
        }

    }

    private void buildRetrofit(OkHttpClient.Builder builder) {
        OkHttpClient client = builder.build();
        // Retrofit requires a base URL, but postBean passes a full URL and the other endpoints
        // carry absolute URLs.
        this.api = new Retrofit.Builder().baseUrl("http://10.10.10.1").addConverterFactory(FastJsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).client(client).build().create(LanApi.class);
    }

    private OkHttpClient.Builder createClientBuilder() {
        // Both timeouts are 30 seconds, and OkHttp may retry a failed connection on its own.
        return new OkHttpClient.Builder()
                .addInterceptor(new LanInterceptor("lan", true))
                .connectTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
    }

    public LanClient() {
        this.rebuildClient();
    }

}
