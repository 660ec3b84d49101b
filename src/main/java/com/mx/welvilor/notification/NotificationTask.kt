/*
 * Polls the server for a message overview count about once a minute using a wake-up alarm on
 * elapsed time. start registers a broadcast receiver on the application context and schedules the
 * first alarm for the current time. Each broadcast makes the receiver set the next alarm 60
 * seconds ahead and then call queryNews, whose callback posts the count as an IntValueEvent.
 * cancel ends the loop by cancelling the alarm and unregistering the receiver.
 */
package com.mx.welvilor.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import app.tracking.Tracker
import com.mx.welvilor.BaseApp
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.event.IntValueEvent
import com.mx.welvilor.module.MessageOverviewList
import com.mx.welvilor.utils.Logger

object NotificationTask {
    private const val NOTIFICATION = "com.next.innovation.takatak.notification"
    private val alarmManager: AlarmManager
    private val pendingIntent: PendingIntent

    init {
        alarmManager = BaseApp.getAppContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Scheduling and cancelling use this single PendingIntent, with request code 0 and no
        // flags, so cancel matches the alarms set by start and by the receiver.
        pendingIntent = PendingIntent.getBroadcast(
            BaseApp.getAppContext(),
            0, Intent(NOTIFICATION),
            0
        )
    }

    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            Logger.debug("NotificationTask", "received notification task")
            // Exact alarms fire once, so the receiver schedules the next one itself: 60 * 1000 ms,
            // one minute after the current elapsed time. Below KitKat neither branch matches and
            // nothing is rescheduled here; the repeating alarm set in start serves those versions
            // instead.
            if (NOTIFICATION == intent?.action) {
                try {
                    when (Build.VERSION.SDK_INT) {
                        in Build.VERSION_CODES.M..Int.MAX_VALUE -> {
                            alarmManager.setExactAndAllowWhileIdle(
                                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + 60 * 1000,
                                pendingIntent
                            )
                        }
                        in Build.VERSION_CODES.KITKAT..Int.MAX_VALUE -> {
                            alarmManager.setExact(
                                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + 60 * 1000,
                                pendingIntent
                            )
                        }
                    }
                } catch (e: Exception) {
                    Logger.error("NotificationTask", "AlarmManagerService exception", e)
                }
                queryNews()
            }
        }
    }

    /**
     * A null result is ignored, and otherwise only the count is passed on in the event.
     */
    class QueryNewsCallback : BaseResultHandler<MessageOverviewList>() {
        override fun onSuccess(value: MessageOverviewList?) {
            value?.let {
                IntValueEvent(it.count).onEvent()
            }
        }

    }


    fun queryNews() {
        WelvilorApi.getMessageOverview("", 0, true, QueryNewsCallback())
    }

    fun deleteNews() {
        WelvilorApi.markMergedMessagesViewed(BaseResultHandler<Void>())
    }

    /**
     * The receiver is registered before the alarm is set, because the first alarm is due
     * immediately at the current elapsed time.
     */
    fun start() {
        val filter = IntentFilter(NOTIFICATION)
        BaseApp.getAppContext().registerReceiver(receiver, filter)
        try {
            when (Build.VERSION.SDK_INT) {
                in Build.VERSION_CODES.M..Int.MAX_VALUE -> {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(),
                        pendingIntent
                    )
                }
                in Build.VERSION_CODES.KITKAT..Int.MAX_VALUE -> {
                    alarmManager.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(),
                        pendingIntent
                    )
                }
                else -> {
                    // Used only below KitKat: one repeating alarm with a one-minute interval takes
                    // the place of the receiver's self-rescheduling.
                    alarmManager.setRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), 60 * 1000L,
                        pendingIntent
                    )
                }
            }
        } catch (ex: java.lang.Exception) {
            Tracker.trackException(ex)
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and the catch logs it, so calling
     * cancel before start or twice only writes a log entry. Both calls share one try, so if
     * cancelling the alarm throws, the receiver stays registered.
     */
    fun cancel() {
        try {
            alarmManager.cancel(pendingIntent)
            BaseApp.getAppContext().unregisterReceiver(receiver)
        } catch (e: Exception) {
            Logger.error("NotificationTask", "NotificationTask.cancel() exception", e)
        }
    }
}
