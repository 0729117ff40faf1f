/*
 * Backs a second artist certification step that draws on four repositories: picture upload, image
 * URL lookup by type, SMS code sending and application submission. Each repository is created
 * lazily on first access, so a screen only builds the ones it actually calls. submit takes picture
 * fields and the verification code as plain strings. Any uploads and code requests must therefore
 * finish first, and the caller passes their results in. No results are stored in this view model.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddApplicationAutResponse
import com.caldalix.eentertainment.data.net.SendMessageResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.ApplyForCertificationActivityRepo
import com.caldalix.eentertainment.data.repo.CertifyArtist2ActivityRepo
import com.caldalix.eentertainment.data.repo.LoginByCodeActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class CertifyArtist2ActivityViewModel : ViewModel() {

    private val applyForCertificationActivityRepo: ApplyForCertificationActivityRepo by lazy{
        ApplyForCertificationActivityRepo()
    }

    private val webmasterUploadDocActivityRepo: WebmasterUploadDocActivityRepo by lazy{
        WebmasterUploadDocActivityRepo()
    }

    private val repo: CertifyArtist2ActivityRepo by lazy{
        CertifyArtist2ActivityRepo()
    }

    private val loginByCodeActivityRepo: LoginByCodeActivityRepo by lazy{
        LoginByCodeActivityRepo()
    }

    /**
     * Forwards all 25 arguments positionally to ApplyForCertificationActivityRepo.submit in
     * declaration order. Adding or reordering a field here needs the same change there, because
     * many neighbouring parameters share a type and a swap would still compile.
     */
    fun submit(
        isFetch: Boolean,
        type: Int,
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
        verificationCode: String
    ): LiveData<AddApplicationAutResponse> =
        applyForCertificationActivityRepo.submit(
            isFetch, type, userId, name, gender, phoneNum, birthday, IDcardNum,
            company, companyIntroduction, personIntroduction, worksUrl,
            licenseUrl, cardType, invitationPic, contactName, contactPhoneNum,
            contactCardNum, companyCode, companyLegalEntity, legalEntityCardType,
            legalEntityCardNum, legalEntityCardPicFront, legalEntityCardPicBack, verificationCode
        )

    /**
     * file is nullable and passed on as is, so handling a null file is left to the repository.
     */
    fun uploadPicture(isFetch: Boolean, file: File?): LiveData<UploadPictureResponse>{
        return webmasterUploadDocActivityRepo.uploadPicture(isFetch,file)
    }

    fun getImageUrl(isFetch: Boolean,type:Int): LiveData<String> =  repo.getImageUrl(isFetch, type)

    fun getCode(isFetch: Boolean, telenumber: String, type: Int):LiveData<SendMessageResponse> =
        loginByCodeActivityRepo.getCode(isFetch,telenumber,type)
}
