/*
 * Passes a trainee certification form to a repository and returns the repository's LiveData reply
 * to the caller. The repository is created on the first submit and reused by each later one for as
 * long as the ViewModel lives.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddApplicationAutResponse
import com.caldalix.eentertainment.data.repo.ApplyForCertificationActivityRepo

class CertifyTraineeActivityViewModel : ViewModel() {
    private var applyForCertificationActivityRepo: ApplyForCertificationActivityRepo? = null

    /**
     * All twenty-five values are passed on by position in declaration order. For example, swapping
     * legalEntityCardPicFront and legalEntityCardPicBack here would compile, but it would exchange
     * the two pictures.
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
        // !! is required because a var property cannot be smart-cast after the null check above,
        // even though that check ensures the property is set here.
        return applyForCertificationActivityRepo!!.submit(
            isFetch, type, userId, name, gender, phoneNum, birthday, IDcardNum, company,
            companyIntroduction, personIntroduction, worksUrl, licenseUrl, cardType,
            invitationPic, contactName, contactPhoneNum, contactCardNum, companyCode,
            companyLegalEntity, legalEntityCardType, legalEntityCardNum,
            legalEntityCardPicFront, legalEntityCardPicBack, verificationCode
        )
    }
}
