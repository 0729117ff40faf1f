/*
 * Configures the shared news-list screen with section value 5 and a fixed toolbar title.
 */
package com.caldalix.eentertainment.ui

import com.caldalix.eentertainment.ui.common.activity.TraineeNewsListBaseActivity

class TraineeNewsListActivity : TraineeNewsListBaseActivity() {
    override fun getMSectionName(): Int = 5

    override fun initExtraView() {
        mTvToolbarTitle?.text = "练习生资讯"
    }

}
