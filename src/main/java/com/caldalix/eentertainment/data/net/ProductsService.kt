package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Every call is a GET with non-null parameters, so all values are always sent. The ids and
 * standard strings go out exactly as the caller built them.
 */
interface ProductsService {

    /**
     * 加关注
     */
    @GET("products/addFollowStar")
    fun addFollowStar(@Query("starId") starId: Int,
                      @Query("userId") userId: Int): Call<BaseResponse>

    /**
     * 添加购物车
     */
    @GET("products/addToShoppingCart")
    fun addToShoppingCart(@Query("productId") productId: Int,
                          @Query("version") version: Int,
                          @Query("count") count: Int,
                          @Query("userId") userId: Int,
                          @Query("standard") standard: String): Call<AddToShoppingCartResponse>

    /**
     * 检查是否过期
     */
    @GET("products/checkIsExpired")
    fun checkIsExpired(@Query("ids") ids: String): Call<BaseResponse>

    /**
     * 删除购物车
     */
    @GET("products/delCartItem")
    fun delCartItem(@Query("ids") ids: String): Call<BaseResponse>

    /**
     * 取消关注
     */
    @GET("products/delFollowStar")
    fun delFollowStar(@Query("starId") starId: Int,
                      @Query("userId") userId: Int): Call<BaseResponse>

    /**
     * 获取购物车
     */
    @GET("products/getCartItem")
    fun getCartItem(@Query("userId") userId: Int): Call<GetCartItemResponse>

    /**
     * 获取产品详情
     */
    @GET("products/getProductDetil")
    fun getProductDetil(@Query("productId") productId: Int,
                        @Query("userId") userId: Int,
                        @Query("version") version: Int): Call<GetProductDetilResponse>

    /**
     * 获取产品信息
     */
    @GET("products/getProductItem")
    fun getProductItem(@Query("productId") productId: Int,
                       @Query("version") version: Int): Call<GetProductItemResponse>

    /**
     * 获取产品列表
     */
    @GET("products/getProductsList")
    fun getProductsList(@Query("type") type: Int,
                        @Query("page") page: Int,
                        @Query("pageSize") pageSize: Int): Call<GetProductsListResponse>

    /**
     * 获取shop购物车
     */
    @GET("products/getShopCart")
    fun getShopCart(@Query("userId") userId: Int): Call<GetShopCartResponse>

    /**
     * 获取明星aid
     */
    @GET("products/getStarAid")
    fun getStarAid(@Query("starId") starId: Int,
                   @Query("page") page: Int,
                   @Query("pageSize") pageSize: Int): Call<GetStarAidResponse>

    /**
     * 更新shop购物车
     */
    @GET("products/refreshShopCart")
    fun refreshShopCart(@Query("userId") userId: Int): Call<BaseResponse>

}
