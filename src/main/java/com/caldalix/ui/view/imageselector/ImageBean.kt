package com.caldalix.ui.view.imageselector

/**
 * One slot of an ImageSelector: the empty "add" slot, or a picked image with its local path and,
 * once uploaded, the server's path.
 */
class ImageBean {

    var imageType = Companion.ImageType.ADD

    var path = ""

    var remotePath = ""

    companion object {
        enum class ImageType { ADD, LOCAL }
    }
}
