/*
 * Submits an artist certification application through ApplyForCertificationActivityRepo and hands
 * back the repository's LiveData. It is the single-step counterpart of
 * CertifyArtist2ActivityViewModel, with the same 25-parameter submit but no upload or code
 * helpers. Its repository is created on the first submit call rather than by a lazy delegate.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddApplicationAutResponse
import com.caldalix.eentertainment.data.repo.ApplyForCertificationActivityRepo

class CertifyArtistActivityViewModel : ViewModel() {

    private var applyForCertificationActivityRepo: ApplyForCertificationActivityRepo? = null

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
        // The field is only ever assigned here, so after this check the !! below cannot throw, and
        // repeated submits reuse the same repository.
        if (applyForCertificationActivityRepo == null) {
            applyForCertificationActivityRepo = ApplyForCertificationActivityRepo()
        }

        // Arguments pass through positionally, in exactly the order the parameters are declared.
        return applyForCertificationActivityRepo!!.submit(
            isFetch, type, userId, name, gender, phoneNum, birthday, IDcardNum,
            company, companyIntroduction, personIntroduction, worksUrl,
            licenseUrl, cardType, invitationPic, contactName, contactPhoneNum,
            contactCardNum, companyCode, companyLegalEntity, legalEntityCardType,
            legalEntityCardNum, legalEntityCardPicFront, legalEntityCardPicBack, verificationCode
        )
    }
}
