/*
 * Declares two Retrofit POST calls that update extra data on chat contacts: one for one-to-one
 * chats and one for group chats. Each sends a token header and serializes its request object as
 * the JSON body. Both return the shared BaseMimcResponse rather than BaseResponse.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface MimcService {
    /**
     * The fixed Content-Type header labels the body as JSON; the converter configured on the
     * Retrofit instance produces the actual serialization.
     */
    @Headers("Content-Type: application/json")
    @POST("contact/p2p/extra/update")
    fun deleteSingleChat(@Header("token") token: String,
                         @Body deleteSingleChatRequest: DeleteSingleChatRequest): Call<BaseMimcResponse>

    /**
     * Differs from deleteSingleChat only in the p2t path segment and the request body type.
     */
    @Headers("Content-Type: application/json")
    @POST("contact/p2t/extra/update")
    fun deleteGroupChat(@Header("token") token: String,
                        @Body deleteGroupChatRequest: DeleteGroupChatRequest): Call<BaseMimcResponse>
}
