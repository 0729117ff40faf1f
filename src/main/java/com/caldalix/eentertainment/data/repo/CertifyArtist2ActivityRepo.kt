/*
 * Fetches the image URL of an invitation template for a given type from
 * MyAuthenticationAuditService and exposes it through one LiveData. With isFetch true the request
 * is enqueued; with false the caller only gets the LiveData holding the last URL received.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.caldalix.eentertainment.data.net.GetInvitationTemplateResponse
import com.caldalix.eentertainment.data.net.MyAuthenticationAuditService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CertifyArtist2ActivityRepo {

    private val dataImageUrl: MutableLiveData<String> = MutableLiveData()

    fun getImageUrl(isFetch: Boolean, type: Int): LiveData<String> {
        if (isFetch)fetchImageUrl(type)
        return dataImageUrl
    }

    private fun fetchImageUrl(type: Int) {
        val myAuthenticationAuditService = MyAuthenticationAuditService.instance
        val call = myAuthenticationAuditService?.getInvitationTemplate(type)
        call?.enqueue(object : Callback<GetInvitationTemplateResponse> {
            override fun onFailure(call: Call<GetInvitationTemplateResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetInvitationTemplateResponse>?, resp: Response<GetInvitationTemplateResponse>?) {
                val response = resp?.body() ?: return
                // Each non-null body overwrites the previous URL, so a later fetch with a
                // different type replaces the first one for every observer.
                dataImageUrl.value = response.imgeUrl
            }
        })
    }
}
