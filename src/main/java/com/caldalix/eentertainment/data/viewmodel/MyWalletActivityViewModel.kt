/*
 * Gives the wallet screen its transactions and balance from a single repository created with the
 * ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.MyWalletActivityRepo

class MyWalletActivityViewModel : ViewModel() {
    private val repo = MyWalletActivityRepo()

    /**
     * Both methods take the same isFetch and userId and use the same repo instance.
     */
    fun getTransaction(isFetch: Boolean, userId: Int) = repo.getTransaction(isFetch, userId)

    fun getBalance(isFetch: Boolean, userId: Int) = repo.getBalance(isFetch, userId)
}
