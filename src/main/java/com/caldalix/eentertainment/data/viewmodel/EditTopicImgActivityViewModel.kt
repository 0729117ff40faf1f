/*
 * Forwards an image-topic screen's two requests, posting a topic and uploading a picture file, to
 * two separate repositories, each built lazily on first use; no state is kept and no call order is
 * enforced.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel
import com.caldalix.eentertainment.data.repo.EditTopicTextActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo
import java.io.File

class EditTopicImgActivityViewModel : ViewModel() {

    private val editTopicTextActivityRepo by lazy { EditTopicTextActivityRepo() }

    private val webmasterUploadDocActivityRepo by lazy { WebmasterUploadDocActivityRepo() }

    fun postTopic(
        isFetch: Boolean,
        starId: String,
        userId: Int,
        content: String,
        pictures: String,
        type: Int
    ) = this.editTopicTextActivityRepo.postTopic(
        isFetch,
        starId,
        userId,
        content,
        pictures,
        type
    )

    /**
     * A null file is passed on unchanged to the repository.
     */
    fun uploadPicture(isFetch: Boolean, file: File?) =
        this.webmasterUploadDocActivityRepo.uploadPicture(
            isFetch,
            file
        )
}
