/*
 * Retrofit declaration of the HTTP endpoints used by NetworkManager; every call returns a raw
 * ResponseBody for manual Gson parsing. Paths that start with "/" resolve from the host root of
 * the base URL, while "api/v1/exam/{id}" resolves relative to it. The session token travels
 * unchanged in the Authorization header, and form endpoints send their fields url-encoded.
 */
package com.dormerio.util;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RequestInterface {

    @GET("/api/v1/course/{id}/lesson")
    Call<ResponseBody> getCourses(@Path("id") int id);

    @GET("/api/v1/category/{id}/level")
    Call<ResponseBody> getLevels(@Path("id") int id);



    /**
     * rev_id is sent as a string field next to the serialized result in data.
     */
    @FormUrlEncoded
    @POST("/api/v1/quiz/submit")
    Call<ResponseBody> sendExam(@Header("Authorization") String token, @Field("data") String body , @Field("rev_id") String rev);

    @GET("api/v1/exam/{id}")
    Call<ResponseBody> getQuiz(@Path("id") String quizId);





    @FormUrlEncoded
    @POST("/api/v1/password/reset")
    Call<ResponseBody> forgotPAssword(@Field("phone_number") String phoneNumber);


    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    Call<ResponseBody> login(@Field("phone_number") String phone, @Field("password") String password , @Field("cat_id") int cat_id, @Field("course_id") int course_id);

    @FormUrlEncoded
    @POST("/api/v1/auth/register")
    Call<ResponseBody> signup(@Field("first_name") String first_name, @Field("last_name") String last_name,
                              @Field("phone_number") String phone, @Field("password") String password,
                              @Field("gender") String gender,@Field("sync_able") String sync_able,
                              @Field("cat_id") int cat_id, @Field("course_id") int course_id);





    /**
     * Called on a separate devices base URL, not the main API.
     */
    @FormUrlEncoded
    @POST("/add_device")
    Call<ResponseBody> sendFCMToken(@Field("name") String name, @Field("imei") String imei,
                                    @Field("registration_token") String token, @Field("application_package") String applicationPackage,
                                    @Field("version") String version, @Field("username") String username);








    /**
     * All filters travel as query parameters; rev_id tells the server which changes the client
     * already has.
     */
    @GET("/api/v1/sync")
    Call<ResponseBody> sync(@Header("Authorization") String token,@Query("rev_id") int rev_id,@Query("cat_id") int cat_id,@Query("course_id") int course_id,@Query("version") int version);

    @GET("/api/v1/assessment/result")
    Call<ResponseBody> getLevelResponse(@Header("Authorization") String header ,@Query("submission_token") String submission_token);

    @POST("/api/v1/assessment/refresh")
    Call<ResponseBody> cancelPending(@Header("Authorization") String header );

    /**
     * The part name closes the quoted name and appends a filename, so the upload's
     * Content-Disposition carries filename="voice.m4a" next to name="voice".
     */
    @Multipart
    @POST("/api/v1/assessment/submit")
    Call<ResponseBody> sendVoice(@Header("Authorization") String header, @Part("level_id") RequestBody level_id, @Part("voice\"; filename=\"voice.m4a") RequestBody voice);




}
