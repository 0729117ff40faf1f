/*
 * Declares the Retrofit endpoints under the mine/ path, which MyMineService turns into a proxy
 * through MyRetrofit.instance.create. Each method only builds a Call, and nothing is sent until
 * the caller executes or enqueues it. Most methods are GETs whose arguments all travel as query
 * parameters. Replies are parsed into the response type named on each method.
 */
package com.caldalix.eentertainment.data.net

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface MineService {

    /**
     * Four methods share the mine/updateUserInfo path. Each sends userId plus its own set of query
     * fields.
     */
    @GET("mine/updateUserInfo")
    fun updateUserInfoAvatar(
        @Query("userId") userId: Int,
        @Query("userUrl") userUrl: String
    ): Call<BaseResponse>

    /**
     * Retrofit leaves out only null query values, and all six parameters are non-null, so every
     * key is always sent, even when a string is empty.
     */
    @GET("mine/updateUserInfo")
    fun updateUserInfoPersonalInfo(
        @Query("userId") userId: Int,
        @Query("nickName") nickName: String,
        @Query("synopsis") synopsis: String,
        @Query("sex") sex: Int,
        @Query("birthDate") birthDate: String,
        @Query("backgroundUrl") backgroundUrl: String
    ): Call<BaseResponse>

    /**
     * The flag is an Int, so Retrofit sends its decimal text, for example isShowGroupChat=1.
     */
    @GET("mine/updateUserInfo")
    fun updateUserInfoShowGroupChat(
        @Query("userId") userId: Int,
        @Query("isShowGroupChat") isShowGroupChat: Int
    ): Call<BaseResponse>

    @GET("mine/updateUserInfo")
    fun updateUserInfoShowStars(
        @Query("userId") userId: Int,
        @Query("isShowFollowStars") isShowFollowStars: Int
    ): Call<BaseResponse>

    /**
     * Retrofit URL-encodes each query value, so the number and code can be passed as raw strings.
     */
    @GET("mine/bindingPhoneNum")
    fun bindingPhoneNum(
        @Query("userId") userId: Int,
        @Query("telenumber") telenumber: String,
        @Query("code") code: String
    ): Call<BaseResponse>

    @GET("mine/logoutWebMaster")
    fun logoutWebMaster(
        @Query("userId") userId: Int
    ): Call<LogoutWebMasterResponse>

    @GET("mine/getApplicationResult")
    fun getApplicationResult(
        @Query("userId") userId: Int
    ): Call<GetApplicationResultResponse>

    /**
     * The photo arguments are strings in the query string, not file parts; uploadPicture is the
     * only method here that carries file bytes.
     */
    @GET("mine/webmasterapplication")
    fun webmasterapplication(
        @Query("userId") userId: Int,
        @Query("starId") starId: Int,
        @Query("realName") realName: String,
        @Query("IdCartNum") IdCartNum: String,
        @Query("facadePhoto") facadePhoto: String,
        @Query("backPhoto") backPhoto: String,
        @Query("portrait") portrait: String,
        @Query("phoneNum") phoneNum: String
    ): Call<BaseResponse>

    @GET("mine/getGiftList")
    fun getGiftList(): Call<GetGiftListResponse>

    @GET("mine/getStarList")
    fun getStarList(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Call<GetStarListResponse>

    @Multipart
    @POST("mine/uploadPicture")
    fun uploadPicture(
        @Part file: MultipartBody.Part
    ): Call<UploadPictureResponse>

    @GET("mine/getMyProductsList")
    fun getMyProductsList(
        @Query("type") type: Int,
        @Query("userId") userId: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Call<GetMyProductsListResponse>

    @GET("mine/getUserBalance")
    fun getUserBalance(
        @Query("userId") userId: Int
    ): Call<GetUserBalanceResponse>

    @GET("mine/getUserInfo")
    fun getUserInfo(
        @Query("userId") userId: Int
    ): Call<GetUserInfoResponse>

    /**
     * ids goes as one query string, in whatever format the caller builds.
     */
    @GET("mine/delProducts")
    fun delProducts(
        @Query("userId") userId: Int,
        @Query("ids") ids: String
    ): Call<BaseResponse>

    /**
     * Although this is a POST, every field goes in the URL query string rather than a form body.
     * Long text such as detail therefore lengthens the URL. Double values are sent as their
     * toString form, so 12.5 becomes productPrice=12.5.
     */
    @POST("mine/addProduct")
    fun addProduct(
        @Query("userId") userId: Int,
        @Query("picUrl") picUrl: String,
        @Query("name") name: String,
        @Query("type") type: Int,
        @Query("weight") weight: Double,
        @Query("productPrice") productPrice: Double,
        @Query("productIntroduction") productIntroduction: String,
        @Query("contentImges") contentImges: String,
        @Query("detail") detail: String,
        @Query("saleEndTime") saleEndTime: String,
        @Query("saleStartTime") saleStartTime: String
    ): Call<BaseResponse>
}
