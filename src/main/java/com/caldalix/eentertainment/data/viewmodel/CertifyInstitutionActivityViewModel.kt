/*
 * Passes an institution certification form and its picture uploads to two repositories and returns
 * their LiveData results to the screen. Each repository is built by the first call that needs it
 * and then kept for the life of the ViewModel. submit and uploadPicture do not depend on each
 * other, and each creates only its own repository.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddApplicationAutResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.ApplyForCertificationActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class CertifyInstitutionActivityViewModel : ViewModel() {
    /**
     * This stays null until the first submit; after that, every later submit reuses the same
     * instance.
     */
    private var applyForCertificationActivityRepo: ApplyForCertificationActivityRepo? = null
    private var webmasterUploadDocActivityRepo: WebmasterUploadDocActivityRepo? = null

    /**
     * Arguments are passed on by position, so swapping two String parameters here would still
     * compile but would send values into the wrong fields.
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
    ): LiveData<AddApplicationAutResponse> {
        if (null == applyForCertificationActivityRepo) {
            applyForCertificationActivityRepo = ApplyForCertificationActivityRepo()
        }
        // The !! is needed because Kotlin cannot smart-cast a mutable property after a null check.
        // The assignment just above makes the property non-null at this point.
        return applyForCertificationActivityRepo!!.submit(
            isFetch, type, userId, name, gender, phoneNum, birthday, IDcardNum, company,
            companyIntroduction, personIntroduction, worksUrl, licenseUrl, cardType,
            invitationPic, contactName, contactPhoneNum, contactCardNum, companyCode,
            companyLegalEntity, legalEntityCardType, legalEntityCardNum,
            legalEntityCardPicFront, legalEntityCardPicBack, verificationCode
        )
    }

    /**
     * file defaults to null and is passed on unchanged, so a caller that leaves it out hands the
     * repository a null file.
     */
    fun uploadPicture(
        isFetch: Boolean,
        file: File? = null
    ): LiveData<UploadPictureResponse> {
        if (null == webmasterUploadDocActivityRepo) {
            webmasterUploadDocActivityRepo = WebmasterUploadDocActivityRepo()
        }
        return webmasterUploadDocActivityRepo!!.uploadPicture(isFetch, file)
    }
}
