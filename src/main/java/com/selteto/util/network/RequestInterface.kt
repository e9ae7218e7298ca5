/*
 * Declares the server calls as form-encoded Retrofit POSTs, each returning an RxJava Observable of
 * a parsed model. Paths resolve against the base URL the Retrofit instance is built with.
 * serverLogin and register post to that base URL itself through ".", using fixed field names. The
 * other calls post a caller-filled map to a named path. The Observables are cold, so no request is
 * sent until one is subscribed to.
 */
package com.selteto.util.network

import com.selteto.pojo.BaseModel
import com.selteto.pojo.BasePojo
import com.selteto.pojo.CommentsModel
import com.selteto.pojo.FriendsModel
import com.selteto.pojo.GetProfileModel
import com.selteto.pojo.LoginPojo
import io.reactivex.Observable
import java.util.HashMap
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RequestInterface {

    @FormUrlEncoded
    @POST(".")
    fun serverLogin(@Field("Request") params: String): Observable<LoginPojo>

    @FormUrlEncoded
    @POST(".")
    fun register(@Field("method") method: String, @Field("username") name: String, @Field("email") email: String,
                 @Field("mobile") mobile: String, @Field("password") pass: String): Observable<BasePojo>

    @FormUrlEncoded
    @POST("GetProfile")
    fun getProfile(@FieldMap params: HashMap<String, String>): Observable<GetProfileModel>

    @FormUrlEncoded
    @POST("Edit")
    fun editProfile(@FieldMap params: HashMap<String, String>): Observable<BaseModel>

    @FormUrlEncoded
    @POST("Find")
    fun getfriendList(@FieldMap params: HashMap<String, String>): Observable<FriendsModel>

    @FormUrlEncoded
    @POST("SetComments")
    fun sendComments(@FieldMap params: HashMap<String, String>): Observable<BaseModel>

    @FormUrlEncoded
    @POST("UpdateToken")
    fun sendToken(@FieldMap params: HashMap<String, String>): Observable<BaseModel>

    @FormUrlEncoded
    @POST("DelToken")
    fun deleteToken(@FieldMap params: HashMap<String, String>): Observable<BaseModel>

    @FormUrlEncoded
    @POST("GetComments")
    fun getComments(@FieldMap params: HashMap<String, String>): Observable<CommentsModel>

    @FormUrlEncoded
    @POST("DelComm")
    fun deleteComment(@FieldMap params: HashMap<String, String>): Observable<BaseModel>

}
