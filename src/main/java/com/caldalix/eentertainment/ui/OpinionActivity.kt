/*
 * Collects feedback text from the user and submits it through the view model together with the
 * stored user id. The server's message is shown as a toast, and the screen closes only when the
 * submission succeeds. Empty input is rejected locally, so no request is sent for it.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.OpinionActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

class OpinionActivity : SimpleBaseActivity(), View.OnClickListener {
    private var mUserId: Int = 0

    private lateinit var mViewModel: OpinionActivityViewModel

    override fun getMLayoutResId(): Int = R.layout.activity_opinion

    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        val viewModel = ViewModelProviders.of(this).get(OpinionActivityViewModel::class.java)
        viewModel.submit(false, 0, "").observe(this, Observer {
            // A null result returns before stopLoading, so the loader keeps showing in that case.
            if (it == null) return@Observer
            LatteLoader.stopLoading()
            showToast(this, it.msg ?: "")
            if (it.success) {
                finish()
            }
        })
        viewModel.getCustomerService(false).observe(this, Observer {
        })
        mViewModel = viewModel
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "意见反馈"
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> {
                val finput = findViewById<EditText>(R.id.inputContent)
                val content = finput.text.toString()
                // Only an empty string is rejected here; text made only of spaces is still
                // submitted.
                if (content.isEmpty()) {
                    showToast(this, "请输入意见反馈")
                    return
                }
                LatteLoader.showLoading(this)
                mViewModel.submit(true, mUserId, content)
            }
        }
    }
}
