/*
 * Declares the two OAuth calls used for WeChat sign-in: exchange an authorization code for an
 * access token, and fetch a profile using an access token and openid. Both paths are relative and
 * resolve against the base URL of the Retrofit instance that creates this interface.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface WeixinService {
    /**
     * appid, secret and grant_type all have defaults, so a Kotlin caller can pass only the code.
     * Even then, all four values are sent as URL query parameters.
     */
    @GET("oauth2/access_token")
    fun accessToken(@Query("code") code: String,
                    @Query("appid") appId: String = "YOUR_WX_APP_ID",
                    @Query("secret") secret: String = "YOUR_WX_APP_SECRET",
                    @Query("grant_type") grantType: String = "authorization_code"
    ): Call<AccessTokenResponse>

    @GET("userinfo")
    fun userInfo(@Query("access_token") accessToken: String,
                 @Query("openid") openId: String): Call<WeixinUserInfoResponse>
}
