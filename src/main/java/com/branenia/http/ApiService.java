/*
 * Declares the server endpoints as a Retrofit interface; RetrofitClient.init creates the
 * implementation, and ApiManager is the code shown calling it. Every method is a form-encoded POST
 * whose headers come from a String map and whose body fields come from another String map, both
 * built by RequestSigner in ApiManager. Each reply is converted by FastJson into BaseResponse<T>,
 * where T is the payload type for that endpoint, or Void when no payload is read. Paths begin with
 * "/", so Retrofit resolves them against the host of the base URL and replaces any path the base
 * URL carries.
 */
package com.branenia.http;

import com.alibaba.fastjson.JSONObject;
import com.branenia.http.net.BaseResponse;
import com.branenia.model.AppVersion;
import com.branenia.model.config.CommonConfig;
import com.branenia.model.protocol.Consumption;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.remote.RUpdateConfig;
import com.branenia.model.remote.ResultCheckCode;
import com.branenia.model.remote.ResultForget;
import com.branenia.model.remote.ResultLogin;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneSchedule;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The annotations are the contract: changing a path, the HTTP method or a return type changes the
 * request sent or how the reply is parsed.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("/v1/Auth/login")
    Observable<BaseResponse<ResultLogin>> login(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);


    /**
     * Returns BaseResponse<Void>, so only the envelope matters; ApiManager.logout exposes this as
     * Observable<Void>.
     */
    @FormUrlEncoded
    @POST("/v1/Profile/logout")
    Observable<BaseResponse<Void>> logout(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Auth/reg")
    Observable<BaseResponse<ResultLogin>> register(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Auth/forgetPassword")
    Observable<BaseResponse<ResultForget>> forgetPassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Auth/checkCode")
    Observable<BaseResponse<ResultCheckCode>> checkCode(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Auth/resetPassword")
    Observable<BaseResponse<Void>> resetPassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Payload is a list of OriginDevice, while getDeviceInfo below returns a single one.
     */
    @FormUrlEncoded
    @POST("/v1/Device/devList")
    Observable<BaseResponse<List<OriginDevice>>> getDeviceList(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Device/devInfo")
    Observable<BaseResponse<OriginDevice>> getDeviceInfo(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Device/setSysDeviceIcon")
    Observable<BaseResponse<Void>> setSysDeviceIcon(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("/v1/Device/setDeviceName")
    Observable<BaseResponse<Void>> setDeviceName(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Device/alterInfo")
    Observable<BaseResponse<Void>> alterDeviceInfo(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Device/alterChannel")
    Observable<BaseResponse<Void>> alterDeviceChannel(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Returns a list of RUpdateConfig entries rather than a single object.
     */
    @FormUrlEncoded
    @POST("/v1/Device/latestVersion")
    Observable<BaseResponse<List<RUpdateConfig>>> getLatestVersion(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Device/userComments")
    Observable<BaseResponse<Void>> sendUserComments(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Payload is a plain String, passed through unchanged by ApiManager.getTimeRule.
     */
    @FormUrlEncoded
    @POST("/v1/Rule/getTimeRuleByTz")
    Observable<BaseResponse<String>> getTimeRuleByTz(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Reply payload is read as a String; ApiManager.uploadUserLog returns it as is.
     */
    @FormUrlEncoded
    @POST("/v1/log/user")
    Observable<BaseResponse<String>> uploadUserLog(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Scene endpoints: create returns the new Scene and scheduleCreate the new SceneSchedule,
     * while update and delete read no payload.
     */
    @FormUrlEncoded
    @POST("/v1/scene/sceneList")
    Observable<BaseResponse<List<Scene>>> getSceneList(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/scene/create")
    Observable<BaseResponse<Scene>> createScene(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/scene/update")
    Observable<BaseResponse<Void>> updateScene(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/scene/delete")
    Observable<BaseResponse<Void>> deleteScene(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/scene/scheduleUpdate")
    Observable<BaseResponse<Void>> updateSceneSchedule(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/scene/scheduleCreate")
    Observable<BaseResponse<SceneSchedule>> createSceneSchedule(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/scene/scheduleDelete")
    Observable<BaseResponse<Void>> deleteSceneSchedule(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Payload is a FastJson JSONObject, so the caller reads fields by name instead of receiving a
     * typed model.
     */
    @FormUrlEncoded
    @POST("/v1/mqtt/switchStatus")
    Observable<BaseResponse<JSONObject>> getSwitchStatus(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/mqtt/event")
    Observable<BaseResponse<Void>> sendMqttEvent(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Both bind-failure reports read no payload; ApiManager puts 15- and 30-second timeouts on
     * them.
     */
    @FormUrlEncoded
    @POST("/v1/collection/bindDeviceFailed")
    Observable<BaseResponse<Void>> reportBindDeviceFailed(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/collection/bindDeviceFailedReason")
    Observable<BaseResponse<Void>> reportBindDeviceFailedReason(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Receives the fields built by ApiManager.queryConsumption: uuid, start, count and the two
     * order strings.
     */
    @FormUrlEncoded
    @POST("/v1/electriconsume/list")
    Observable<BaseResponse<Consumption>> getConsumptionList(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Receives bundleId, appType, appLanguage and regionCode from ApiManager.getAppVersion.
     */
    @FormUrlEncoded
    @POST("/v1/appconfig/appversion")
    Observable<BaseResponse<AppVersion>> getAppVersion(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/v1/Device/setUserDeviceIcon")
    Observable<BaseResponse<Void>> setUserDeviceIcon(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(" /v1/appconfig/commonConfig")
    Observable<BaseResponse<CommonConfig>> getCommonConfig(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);
}
