/*
 * Declares the Retrofit endpoints for talking to a device over the local network; LanClient builds
 * the implementation and LanGateway calls it.
 */
package com.branenia.lan;

import com.branenia.model.protocol.BaseBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

import rx.Observable;

interface LanApi {

    /**
     * URL and headers are supplied per call, so the client's base URL applies only to relative
     * paths; the client's converter serializes the bean.
     */
    @POST
    Observable<BaseBean> postBean(
            @HeaderMap Map<String, String> headers,
            @Url String url,
            @Body BaseBean bean);

    /**
     * Absolute URLs in these annotations override the base URL, and a Void result means only
     * success or error reaches the subscriber.
     */
    @Multipart
    @POST("http://10.10.10.1/do_cmd.htm")
    Observable<Void> uploadFiles(
            @PartMap Map<String, RequestBody> files);

    @Multipart
    @POST("http://10.10.10.1/")
    Observable<Void> uploadMultipart(
            @HeaderMap Map<String, String> headers,
            @PartMap Map<String, RequestBody> files);
    /**
     * Sends the command as a query parameter with no request body.
     */
    @POST("http://10.10.10.1?CMD=CMD4")
    Observable<Void> sendCmd4(
            @HeaderMap Map<String, String> headers);
}
