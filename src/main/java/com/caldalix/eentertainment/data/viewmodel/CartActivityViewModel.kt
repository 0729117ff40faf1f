/*
 * Wraps CartActivityRepo for a cart screen. It forwards product and shop listings, deletion,
 * expiry checks and refresh, and returns the repository's LiveData unchanged. Whichever method
 * runs first creates the single repository instance, and all five then share it, so no call order
 * is required.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.CartProduct
import com.caldalix.eentertainment.data.CartShop
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.repo.CartActivityRepo

class CartActivityViewModel : ViewModel() {

    private var repo: CartActivityRepo? = null

    fun getCartProduct(
        isFetch: Boolean,
        userId: Int = 0
    ): LiveData<List<CartProduct>> {
        if (repo == null) {
            repo = CartActivityRepo()
        }
        return repo!!.getCartProduct(isFetch, userId)
    }

    /**
     * Takes the ids as one String rather than a list, defaulting to an empty string;
     * checkIsExpired below takes the same shape.
     */
    fun delete(
        isFetch: Boolean,
        ids: String = ""
    ): LiveData<BaseResponse> {
        if (repo == null) {
            repo = CartActivityRepo()
        }
        return repo!!.delete(isFetch, ids)
    }

    fun checkIsExpired(
        isFetch: Boolean,
        ids: String = ""
    ): LiveData<BaseResponse> {
        if (repo == null) {
            repo = CartActivityRepo()
        }
        return repo!!.checkIsExpired(isFetch, ids)
    }

    fun refresh(
        isFetch: Boolean,
        userId: Int = 0
    ): LiveData<BaseResponse> {
        if (repo == null) {
            repo = CartActivityRepo()
        }
        return repo!!.refresh(isFetch, userId)
    }

    fun getCartShop(isFetch: Boolean, userId: Int): LiveData<List<CartShop>> {
        if (repo == null) {
            repo = CartActivityRepo()
        }
        return repo!!.getCartShop(isFetch, userId)
    }

}
