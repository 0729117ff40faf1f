/*
 * Declares the order endpoints as a Retrofit interface. Every method is a GET whose arguments are
 * sent as URL query parameters, including those that change state, such as delete, pay and ship.
 * Each method returns a Call that does nothing until it is executed or enqueued. The confirmation
 * page, freight and order creation requests all send ids, version, source and count. generateOrder
 * sends everything the page request sends, plus type, userId and addressId, while getFreight adds
 * addressId. confirmReceipt, delOrder and sendProduct return only a plain BaseResponse.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit URL-encodes String arguments such as ids, number, orderNum and the two delivery fields.
 * Nothing here checks values, so empty strings or zero ids reach the server unchanged.
 * getOrderList and getTicketList page by page and pageSize.
 */
interface OrderService {

    /**
     * 确定收货
     */
    @GET("order/confirmReceipt")
    fun confirmReceipt(@Query("orderId") orderId: Int): Call<BaseResponse>

    /**
     * 删除订单
     */
    @GET("order/delOrder")
    fun delOrder(@Query("orderId") orderId: Int): Call<BaseResponse>

    /**
     * 生成订单
     */
    @GET("order/generateOrder")
    fun generateOrder(@Query("ids") ids: String,
                      @Query("version") version: Int,
                      @Query("id") id: Int,
                      @Query("source") source: Int,
                      @Query("count") count: Int,
                      @Query("type") type: Int,
                      @Query("userId") userId: Int,
                      @Query("addressId") addressId: Int): Call<GenerateOrderResponse>


    /**
     * 订单确认界面的生成订单
     */
    @GET("order/generateOrderPage")
    fun generateOrderPage(@Query("ids") ids: String,
                          @Query("version") version: Int,
                          @Query("id") id: Int,
                          @Query("source") source: Int,
                          @Query("count") count: Int): Call<GenerateOrderPageResponse>

    /**
     * 获取运费
     */
    @GET("order/getFreight")
    fun getFreight(@Query("ids") ids: String,
                   @Query("version") version: Int,
                   @Query("source") source: Int,
                   @Query("count") count: Int,
                   @Query("addressId") addressId: Int): Call<GetFreightResponse>

    /**
     * 获取物流信息
     */
    @GET("order/getLogisticsInfo")
    fun getLogisticsInfo(@Query("number") number: String): Call<GetLogisticsInfoResponse>

    /**
     * 获取订单详情
     */
    @GET("order/getOrderDetil")
    fun getOrderDetil(@Query("orderId") orderId: Int,
                      @Query("type") type: Int,
                      @Query("source") source: Int,
                      @Query("userId") userId: Int): Call<GetOrderDetilResponse>

    /**
     * 获取订单列表
     */
    @GET("order/getOrderList")
    fun getOrderList(@Query("userId") userId: Int,
                     @Query("orderstatus") orderstatus: Int,
                     @Query("userType") userType: Int,
                     @Query("page") page: Int,
                     @Query("pageSize") pageSize: Int): Call<GetOrderListResponse>

    /**
     * 获取票信息
     */
    @GET("order/getTicketList")
    fun getTicketList(@Query("userId") userId: Int,
                      @Query("ticketType") ticketType: Int,
                      @Query("page") page: Int,
                      @Query("pageSize") pageSize: Int): Call<GetTicketListResponse>

    /**
     * 支付金额
     */
    @GET("order/pay")
    fun pay(@Query("orderNum") orderNum: String,
            @Query("methodId") methodId: Int): Call<PayResponse>

    /**
     * 发货
     */
    @GET("order/sendProduct")
    fun sendProduct(@Query("orderId") orderId: Int,
                    @Query("delivercode") delivercode: String,
                    @Query("delivername") delivername: String): Call<BaseResponse>

}
