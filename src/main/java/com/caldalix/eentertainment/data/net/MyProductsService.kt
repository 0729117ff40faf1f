package com.caldalix.eentertainment.data.net

class MyProductsService private constructor(){

    companion object {
        /**
         * This is a property, so callers write instance, and Holder still initialises once.
         */
        val instance: ProductsService?
            get() = Holder.service
    }

    private object Holder {
        val service: ProductsService? = MyRetrofit.instance.create(ProductsService::class.java)
    }
}
