/*
 * Wraps every call in the OkHttp chain so that a transport failure, which shows up as an
 * IOException, is counted by the RetrofitClient singleton.
 */
package com.branenia.http.net;

import com.branenia.http.RetrofitClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Reports each cloud request that fails to reach the server to RetrofitClient.onRequestFailed,
 * which switches to the fallback base URL from the third failure on.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            RetrofitClient.getInstance().onRequestFailed();
            // Rethrowing leaves the caller's failure handling unchanged. Only exceptions are
            // counted, so a reply with an HTTP error status passes through as an ordinary
            // Response.
            throw e;
        }
    }
}
