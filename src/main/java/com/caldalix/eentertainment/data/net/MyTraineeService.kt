/*
 * Creates one TraineeService proxy from MyRetrofit on the first getInstance call, then returns
 * that same proxy.
 */
package com.caldalix.eentertainment.data.net

class MyTraineeService private constructor() {

    companion object {
        fun getInstance(): TraineeService? = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE: TraineeService? = MyRetrofit.instance.create(TraineeService::class.java)
    }

}
