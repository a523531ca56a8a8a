/*
 * Declares the Retrofit calls of the backend: configuration, tasks, vehicles, places, assets, DVIR
 * data, events, signatures, file upload and download, inspection reports, logs and duty-event
 * dumps. Every method takes the full request address through @Url, so the base address given when
 * the service is built does not decide where a call goes. Each method returns a Call that the
 * caller must execute or enqueue, as LogsDataHandler does with postLogs.
 */
package com.zenterio.harpie.network;

import com.zenterio.harpie.newModel.AssetResponse;
import com.zenterio.harpie.newModel.CompanyCarrierRequest;
import com.zenterio.harpie.newModel.Config;
import com.zenterio.harpie.newModel.ConfigRequest;
import com.zenterio.harpie.newModel.ConfigResponse;
import com.zenterio.harpie.newModel.DVIRSignatureResponse;
import com.zenterio.harpie.newModel.DumpEventsResponse;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.EventsData;
import com.zenterio.harpie.newModel.FCMRequest;
import com.zenterio.harpie.newModel.FileDocResponse;
import com.zenterio.harpie.newModel.FleetClientIdResponse;
import com.zenterio.harpie.newModel.HOSDVIR;
import com.zenterio.harpie.newModel.LogResponse;
import com.zenterio.harpie.newModel.PlacesResponse;
import com.zenterio.harpie.newModel.PostInspectionResponse;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.newModel.TaskList;
import com.zenterio.harpie.newModel.TaskResponse;
import com.zenterio.harpie.newModel.VehicleListResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface NetworkApi {
    /**
     * The only call without an Authorization header. The ConfigRequest body is serialized by
     * whatever converter the service was built with.
     */
    @POST
    Call<ConfigResponse> savePost(@Url String url, @Body ConfigRequest configRequest);

    /**
     * dts is sent as a query parameter; when it is null, Retrofit leaves the parameter out.
     */
    @GET
    Call<TaskResponse> getTask(@Header("Authorization") String authorization, @Url String url, @Query("dts") String dts);

    @GET
    Call<VehicleListResponse> getVehicleList(@Header("Authorization") String authorization, @Url String url, @Query("dts") String dts);

    @GET
    Call<PlacesResponse> getPlaces(@Header("Authorization") String authorization, @Url String url, @Query("dts") String dts);

    @GET
    Call<CompanyCarrierRequest> getCompanyCarrier(@Header("Authorization") String authorization, @Url String url);

    @GET
    Call<Config> getConfig(@Header("Authorization") String authorization, @Url String url);

    @GET
    Call<AssetResponse> getAssestsFromServer(@Header("Authorization") String authorization, @Url String url);

    @POST
    Call<TaskList> sendTask(@Header("Authorization") String authorization, @Url String url, @Body Task task);

    @POST
    Call<FleetClientIdResponse> updateId(@Header("Authorization") String authorization, @Url String url, @Body FCMRequest object);


    @GET
    Call<HOSDVIR> getDVIR(@Header("Authorization") String authorization, @Url String url, @Query("driver") String driver);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Header("Authorization") String authorization, @Url String fileUrl);

    @GET
    Call<EventsData> getEvents(@Header("Authorization") String authorization, @Url String url, @Query("driver") String driver);

    /**
     * Streams the signature body like downloadFile, and adds dts and driver as query parameters.
     */
    @Streaming
    @GET
    Call<ResponseBody> getLogSignature(@Header("Authorization") String authorization, @Url String fileURL, @Query("dts") String dts, @Query("driver") String driver);

    @GET
    Call<DVIRSignatureResponse> getDVIRSignature(@Header("Authorization") String authorization, @Url String fileURL, @Query("dvirId") String dvirId, @Query("driver") String driver);

    /**
     * Sends one part as a multipart/form-data request, and the part brings its own name and
     * content type.
     */
    @Multipart
    @POST
    Call<FileDocResponse> uploadMulFile(@Header("Authorization") String authToken, @Url String url, @Part MultipartBody.Part file);

    /**
     * A raw RequestBody is sent as is, with the content type set on the body, so the caller
     * chooses the encoding.
     */
    @POST
    Call<PostInspectionResponse> postInspectionReport(@Header("Authorization") String authToken, @Url String url, @Body RequestBody postInspection);

    @POST
    Call<LogResponse> postLogs(@Header("Authorization") String authToken, @Url String url, @Body RequestBody logs);

    /**
     * The whole list of events is serialized by the converter into a single request body.
     */
    @POST
    Call<DumpEventsResponse> dumpDutyEvents(@Header("Authorization") String authorization, @Url String url, @Body List<Event> events);
}
