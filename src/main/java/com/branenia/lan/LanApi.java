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

import rx.d_2;

interface LanApi {

    @POST
    d_2<BaseBean> postBean(
            @HeaderMap Map<String, String> headers,
            @Url String url,
            @Body BaseBean bean);

    @Multipart
    @POST("http://10.10.10.1/do_cmd.htm")
    d_2<Void> uploadFiles(
            @PartMap Map<String, RequestBody> files);

    @Multipart
    @POST("http://10.10.10.1/")
    d_2<Void> uploadMultipart(
            @HeaderMap Map<String, String> headers,
            @PartMap Map<String, RequestBody> files);
    @POST("http://10.10.10.1?CMD=CMD4")
    d_2<Void> sendCmd4(
            @HeaderMap Map<String, String> headers);
}
