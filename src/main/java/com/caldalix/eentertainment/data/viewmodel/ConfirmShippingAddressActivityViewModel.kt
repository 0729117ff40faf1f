/*
 * Passes shipping-address and city lookups to a single ConfirmShippingAddressActivityRepo, which
 * is built lazily on first use, along with the caller's Context and coordinates.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel
import android.content.Context

import com.caldalix.eentertainment.data.repo.ConfirmShippingAddressActivityRepo

class ConfirmShippingAddressActivityViewModel : ViewModel() {

    private val repo by lazy {
        ConfirmShippingAddressActivityRepo()
    }

    /**
     * Every search field defaults to empty or 0.0, so callers can pass only what they have, but
     * the repo still receives all six values.
     */
    fun getShippingAddress(isFetch: Boolean, context: Context, address: String = "", city: String = "", lat: Double = 0.0, lon: Double = 0.0) =
            repo.getShippingAddress(isFetch, context, address, city, lat, lon)

    fun getCity(isFetch: Boolean, context: Context, lat: Double, lon: Double) = repo.getCity(isFetch, context, lat, lon)

}
