package com.caldalix.eentertainment.data.net

class MyProductsService private constructor(){

    companion object {
        /**
         * This is a function, not a property, so callers write getInstance(), and Holder still
         * initialises once.
         */
        fun getInstance(): ProductsService? {
            return Holder.service
        }
    }

    private object Holder {
        val service: ProductsService? = MyRetrofit.instance.create(ProductsService::class.java)
    }
}
