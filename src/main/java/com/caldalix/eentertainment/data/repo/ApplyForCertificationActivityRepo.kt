/*
 * Sends a certification application and fetches its result, each through its own lazily created
 * LiveData. submit and getResult start a request only when isFetch is true and otherwise return
 * the held LiveData, so a screen can reobserve without sending again. The two flows share no
 * state, so a submission does not refresh the result LiveData; the caller must ask for it with
 * getResult. A failed submission publishes null, but a failed result fetch publishes nothing.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.AddApplicationAutResponse
import com.caldalix.eentertainment.data.net.ApplicationResultResponse
import com.caldalix.eentertainment.data.net.MyAuthenticationAuditService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApplyForCertificationActivityRepo {
    /**
     * Holds the latest submission reply, and a new submission replaces it.
     */
    private val dataSubmit by lazy { MutableLiveData<AddApplicationAutResponse>() }
    /**
     * Holds the latest fetched result, independent of dataSubmit.
     */
    private val dataResult by lazy { MutableLiveData<ApplicationResultResponse>() }

    fun submit(isFetch: Boolean, type: Int,
               userId: Int,
               name: String,
               gender: Int,
               phoneNum: String,
               birthday: String,
               IDcardNum: String,
               company: String,
               companyIntroduction: String,
               personIntroduction: String,
               worksUrl: String,
               licenseUrl: String,
               cardType: Int,
               invitationPic: String,
               contactName: String,
               contactPhoneNum: String,
               contactCardNum: String,
               companyCode: String,
               companyLegalEntity: String,
               legalEntityCardType: Int,
               legalEntityCardNum: String,
               legalEntityCardPicFront: String,
               legalEntityCardPicBack: String,
               verificationCode: String): LiveData<AddApplicationAutResponse> {
        // With isFetch false the request is skipped, and observers get only the last submission
        // reply, if any.
        if (isFetch)
            // The 24 arguments are forwarded by position, so adding or reordering a parameter
            // means changing submit, fetchSubmit and addApplicationAut together.
            fetchSubmit(type, userId, name, gender, phoneNum, birthday, IDcardNum, company
                    , companyIntroduction, personIntroduction, worksUrl, licenseUrl, cardType
                    , invitationPic, contactName, contactPhoneNum, contactCardNum, companyCode
                    , companyLegalEntity, legalEntityCardType, legalEntityCardNum, legalEntityCardPicFront
                    , legalEntityCardPicBack, verificationCode)
        return dataSubmit
    }

    private fun fetchSubmit(type: Int,
                            userId: Int,
                            name: String,
                            gender: Int,
                            phoneNum: String,
                            birthday: String,
                            IDcardNum: String,
                            company: String,
                            companyIntroduction: String,
                            personIntroduction: String,
                            worksUrl: String,
                            licenseUrl: String,
                            cardType: Int,
                            invitationPic: String,
                            contactName: String,
                            contactPhoneNum: String,
                            contactCardNum: String,
                            companyCode: String,
                            companyLegalEntity: String,
                            legalEntityCardType: Int,
                            legalEntityCardNum: String,
                            legalEntityCardPicFront: String,
                            legalEntityCardPicBack: String,
                            verificationCode: String) {
        // instance is read as a property, and if it is null the safe call skips the request, so
        // dataSubmit never emits.
        MyAuthenticationAuditService.instance?.addApplicationAut(type, userId, name, gender, phoneNum
                , birthday, IDcardNum, company, companyIntroduction, personIntroduction, worksUrl
                , licenseUrl, cardType, invitationPic, contactName, contactPhoneNum, contactCardNum
                , companyCode, companyLegalEntity, legalEntityCardType, legalEntityCardNum
                , legalEntityCardPicFront, legalEntityCardPicBack, verificationCode)?.enqueue(
                object : Callback<AddApplicationAutResponse> {
                    override fun onResponse(call: Call<AddApplicationAutResponse>?, response: Response<AddApplicationAutResponse>?) {
                        // A reply without a body publishes nothing, so observers get no signal for
                        // an error status.
                        response?.body()?.let {
                            dataSubmit.value = it
                        }
                    }

                    // A network error publishes null, which stops the caller's loader.
                    override fun onFailure(call: Call<AddApplicationAutResponse>?, t: Throwable?) {
                        dataSubmit.value = null
                    }
                })
    }

    /**
     * Same pattern as submit: isFetch false returns the cached result without a request.
     */
    fun getResult(isFetch: Boolean, userId: Int): LiveData<ApplicationResultResponse> {
        if (isFetch)
            fetchResult(userId)
        return dataResult
    }

    private fun fetchResult(userId: Int) {
        // Only userId is sent, so the result is the server's record for that user.
        MyAuthenticationAuditService.instance?.applicationResult(userId)?.enqueue(object : Callback<ApplicationResultResponse> {
            override fun onResponse(call: Call<ApplicationResultResponse>?, response: Response<ApplicationResultResponse>?) {
                // Each successful reply replaces the earlier result.
                response?.body()?.let {
                    dataResult.value = it
                }
            }

            // Unlike the submit failure, this leaves dataResult unchanged, so observers keep the
            // previous result or stay empty.
            override fun onFailure(call: Call<ApplicationResultResponse>?, t: Throwable?) {
            }
        })
    }

}
