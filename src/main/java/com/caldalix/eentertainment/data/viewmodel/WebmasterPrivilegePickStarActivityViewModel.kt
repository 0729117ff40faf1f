/*
 * Collects the fields of a privilege application and passes them in order to a repository,
 * returning that repository's LiveData result.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.repo.WebmasterPrivilegePickStarActivityRepo

class WebmasterPrivilegePickStarActivityViewModel : ViewModel() {

    private var repo: WebmasterPrivilegePickStarActivityRepo? = null

    fun submit(
        isFetch: Boolean,
        userId: Int = 0,
        starId: Int = 0,
        realName: String = "",
        IdCartNum: String = "",
        facadePhoto: String = "",
        backPhoto: String = "",
        portrait: String = "",
        phoneNum: String = ""
    ): LiveData<BaseResponse> {
        // The repository is created on the first submit and reused afterwards, which is why the
        // non-null assertion below holds. Omitted IDs arrive as 0 and omitted strings as empty.
        if (repo == null) {
            repo = WebmasterPrivilegePickStarActivityRepo()
        }
        return repo!!.submit(
            isFetch,
            userId,
            starId,
            realName,
            IdCartNum,
            facadePhoto,
            backPhoto,
            portrait,
            phoneNum
        )
    }
}
