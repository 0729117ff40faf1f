/*
 * Turns JPush broadcasts into tappable system notifications. onReceive logs the registration id
 * when one is delivered, and for a custom message it hands the intent to createNotification.
 * createNotification parses the JSON extras, picks a target screen by the category field and posts
 * a notification whose PendingIntent opens that screen. Product messages go through
 * createProductIntent, which chooses a detail activity by product type. App.NOTIFICATION_ID is
 * shared mutable state: it serves as both request code and notification id, and it is advanced
 * after each post so that notifications do not replace one another.
 */
package com.caldalix.eentertainment.receiver

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat

import cn.jpush.android.api.JPushInterface

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.ConcertDetailActivity
import com.caldalix.eentertainment.ui.FansAidDetailActivity
import com.caldalix.eentertainment.ui.NearbyProductDetailActivity
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.util.App
import com.caldalix.util.LogUtil

import org.json.JSONException
import org.json.JSONObject

class MyJPushReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "MyJPushReceiver"
    }

    /**
     * Actions other than the two handled here fall through the when and are ignored. A null intent
     * is ignored the same way, because intent?.action is then null.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action) {
            JPushInterface.ACTION_REGISTRATION_ID -> {    // 接收JPush注册消息（获取 Registration ID）
                val id = intent?.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID)
                LogUtil.w(TAG, "id=$id")
            }
            JPushInterface.ACTION_MESSAGE_RECEIVED -> {   // 接收到自定义消息，生成通知
                val title = intent?.getStringExtra(JPushInterface.EXTRA_TITLE)
                val message = intent?.getStringExtra(JPushInterface.EXTRA_MESSAGE)
                val extras = intent?.getStringExtra(JPushInterface.EXTRA_EXTRA)
                // Both values are nullable in this signature, so they are checked before the
                // non-null createNotification is called.
                if (context != null && intent != null) {
                    createNotification(context, intent)
                }
            }
        }
    }

    private fun createNotification(context: Context, intent: Intent) {
        val title = intent.getStringExtra(JPushInterface.EXTRA_TITLE)
        val message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)
        val extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
        LogUtil.w(TAG, "title=$title\nmessage=$message\nextras=$extras")
        try {
            // A message without extras returns here with no notification. Invalid JSON throws
            // JSONException, which is caught below.
            val jsonObj = JSONObject(extras ?: return)
            // getString throws JSONException when the key is missing. So a message lacking
            // category, or a product message lacking type, productId or version, ends in the outer
            // catch and posts nothing. The NumberFormatException fallbacks only cover values that
            // are present but not integers.
            val category = jsonObj.getString("category")
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            var notification: Notification? = null
            when(category) {
                "1" -> {       // 跳转的商品详情页面，需要根据product type进行判断
                    val type = try {
                        jsonObj.getString("type").toInt()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        // A non-numeric type falls back to 1, which createProductIntent maps to
                        // the nearby product screen; for example, type "abc" opens
                        // NearbyProductDetailActivity.
                        1
                    }
                    val productId = try {
                        jsonObj.getString("productId").toInt()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0
                    }
                    val version = try {
                        jsonObj.getString("version").toInt()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0
                    }
                    val pendingIntent = createProductIntent(context, type, productId, version).let {
                        // Using the current NOTIFICATION_ID as the request code keeps each
                        // PendingIntent distinct. With flags 0, an equal intent under the same
                        // request code would reuse the existing PendingIntent along with its older
                        // extras.
                        PendingIntent.getActivity(context, App.NOTIFICATION_ID, it, 0)
                    }
                    notification = NotificationCompat.Builder(context, "NC_ID_PRODUCT")
                            .setContentTitle("E娱")
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent)
                            .build()
                }
                "2" -> {       // 跳转的文章详情页面
                    val contentId = try {
                        jsonObj.getString("contentId").toInt()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0
                    }
                    LogUtil.w(TAG, "contentId=$contentId")
                    // This local intent shadows the broadcast intent parameter inside this branch.
                    val intent = Intent(context, NewsDetailActivity::class.java).apply {
                        putExtra("CONTENT_ID", contentId)
                        putExtra("IS_FREE", true)
                    }
                    val pendingIntent = PendingIntent.getActivity(context, App.NOTIFICATION_ID, intent, 0)
                    notification = NotificationCompat.Builder(context, "NC_ID_ARTICLE")
                            .setContentTitle("E娱")
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent)
                            .build()
                }
            }

            // notification stays null for any category other than "1" or "2", so such messages are
            // only logged.
            notification?.let {
                notificationManager.notify(App.NOTIFICATION_ID, it)
                // Incrementing after notify gives the next message a new id: posting with 5 leaves
                // 6 for the next one, so earlier notifications stay in the shade.
                App.NOTIFICATION_ID ++
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Maps the product type to a detail screen and always passes PRODUCT_ID and VERSION. Type 1
     * opens the nearby product screen, 2 the concert screen and 3 the fans aid screen.
     */
    private fun createProductIntent(context: Context, productType: Int, productId: Int, version: Int): Intent {
        return when(productType) {
            1 -> {         // nearby spot
                Intent(context, NearbyProductDetailActivity::class.java).apply {
                    putExtra("PRODUCT_ID", productId)
                    putExtra("VERSION", version)
                }
            }
            2 -> {         // concert
                Intent(context, ConcertDetailActivity::class.java).apply {
                    putExtra("PRODUCT_ID", productId)
                    putExtra("VERSION", version)
                }
            }
            3 -> {         // fans aid
                Intent(context, FansAidDetailActivity::class.java).apply {
                    putExtra("PRODUCT_ID", productId)
                    putExtra("VERSION", version)
                }
            }
            else -> {
                // Any other type, such as 4 or 0, opens the concert screen with ORDER_TYPE 4
                // added.
                Intent(context, ConcertDetailActivity::class.java).apply {
                    putExtra("PRODUCT_ID", productId)
                    putExtra("VERSION", version)
                    putExtra("ORDER_TYPE", 4)
                }
            }
        }
    }
}
