/*
 * Handles the reply to an app settings request made for BuyDetailActivity. The three constructor
 * values stay fixed and are passed on to the event, the goods-list request and any retry. On
 * failure the request is reissued through bindEmail.
 */
package com.lanravio.service.main.followers

import android.view.View
import android.widget.FrameLayout
import com.lanravio.common.f.b
import com.lanravio.common.f.l
import com.lanravio.common.f.o
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.service.R
import com.lanravio.service.c
import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.entity.ChangeCoinEvent
import com.lanravio.service.g.d0
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Stores the fetched app settings, broadcasts the coin change, then reloads the goods list.
 * On failure, the settings request is retried while the retry count allows it.
 */
class AppSettingsObserver(private val withCoin: Boolean, private val activity: BuyDetailActivity, private val forceRefresh: Boolean) : Observer<BaseBean<AppSettings>?>() {

    override fun OnSuccess(baseData: BaseBean<AppSettings>?) {
        // The wrapper and its data must both be non-null. Otherwise nothing runs, and the progress
        // layout stays visible.
        if (null != baseData && null != baseData.data) {
            c.c0.a().n0(baseData.data)
            EventBus.getDefault().post(ChangeCoinEvent("coinChanged", baseData.data, withCoin))
            // Only a true flag is written, so false leaves any earlier stored value as it was.
            if (baseData.data.ifBindEmail) {
                l.g(b.a.a(), "SP_IF_BIND_EMAIL", true)
            }
            postGetGoodsList(activity, 3, forceRefresh)
            d0.a.c {
                // The safe call skips the change when the layout is not found.
                activity.findViewById<FrameLayout>(R.id.progress_bar_layout)?.visibility = View.GONE
            }
        }
    }

    override fun OnFail(errorMessage: String) {
        o.c(errorMessage)
        // The retry happens only while retryIfBindEmail returns 2 or less. The original withCoin
        // is passed along so the retried result carries the same flag.
        if (retryIfBindEmail(activity) <= 2) {
            bindEmail(activity, true, withCoin)
        }
    }

    /**
     * Completion and the subscription handle are not used.
     */
    override fun OnCompleted() {}

    override fun OnDisposable(d: Disposable) {}
}
