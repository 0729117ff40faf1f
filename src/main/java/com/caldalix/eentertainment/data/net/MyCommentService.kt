/*
 * Supplies a single CommentService proxy. The nested Holder object builds it from MyRetrofit the
 * first time instance is read.
 */
package com.caldalix.eentertainment.data.net

class MyCommentService private constructor() {

    companion object {
        val instance: CommentService?
            get() = MyCommentService.Holder.service
    }

    private object Holder {
        val service: CommentService? = MyRetrofit.instance.create(CommentService::class.java)
    }
}
