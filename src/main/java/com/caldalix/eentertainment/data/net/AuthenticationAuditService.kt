/*
 * Declares Retrofit GET calls for identity-certification applications. A call submits the form,
 * another checks the result for a user, and a third fetches an invitation template by type. The
 * submission sends the whole form as query parameters on a GET request. Its reply comes back as
 * the small AddApplicationAutResponse.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AuthenticationAuditService {
    /**
     * All 24 parameters are non-null and have no defaults, so every request carries every key.
     * Fields that do not apply to a given type still need a value. Pictures such as invitationPic
     * and the legal-entity card images are passed as strings, not uploaded as files in this call.
     */
    @GET("authenticationAudit/addApplicationAut")
    fun addApplicationAut(
            @Query("type") type: Int,
            @Query("userId") userId: Int,
            @Query("name") name: String,
            @Query("gender") gender: Int,
            @Query("phoneNum") phoneNum: String,
            @Query("birthday") birthday: String,
            @Query("IDcardNum") IDcardNum: String,
            @Query("company") company: String,
            @Query("companyIntroduction") companyIntroduction: String,
            @Query("personIntroduction") personIntroduction: String,
            @Query("worksUrl") worksUrl: String,
            @Query("licenseUrl") licenseUrl: String,
            @Query("cardType") cardType: Int,
            @Query("invitationPic") invitationPic: String,
            @Query("contactName") contactName: String,
            @Query("contactPhoneNum") contactPhoneNum: String,
            @Query("contactCardNum") contactCardNum: String,
            @Query("companyCode") companyCode: String,
            @Query("companyLegalEntity") companyLegalEntity: String,
            @Query("legalEntityCardType") legalEntityCardType: Int,
            @Query("legalEntityCardNum") legalEntityCardNum: String,
            @Query("legalEntityCardPicFront") legalEntityCardPicFront: String,
            @Query("legalEntityCardPicBack") legalEntityCardPicBack: String,
            @Query("verificationCode") verificationCode: String
    ): Call<AddApplicationAutResponse>

    @GET("authenticationAudit/applicationResult")
    fun applicationResult(
            @Query("userId") userId: Int
    ): Call<ApplicationResultResponse>

    /**
     * The request path spells the endpoint getInvitationTemplet, unlike the method name.
     */
    @GET("authenticationAudit/getInvitationTemplet")
    fun getInvitationTemplate(
            @Query("type") type: Int
    ): Call<GetInvitationTemplateResponse>
}
