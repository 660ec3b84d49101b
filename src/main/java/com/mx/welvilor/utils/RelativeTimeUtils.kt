/*
 * Formats timestamps as relative labels or fixed-pattern dates, computes ages from birthdays, and
 * tracks day-based expiry intervals kept in shared preferences. Several methods that take no
 * current time use HttpClient.getServerTime() as now. The expiry pair uses the device clock
 * through Joda DateTime. isIntervalExpired reads the milliseconds that saveCheckTime writes under
 * the same key, so calling saveCheckTime starts a new interval.
 */
package com.mx.welvilor.utils

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils

import com.mx.welvilor.BaseApp
import com.mx.welvilor.api.HttpClient

import com.next.innovation.takatak.lite.R.string as StringRes
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval

object RelativeTimeUtils {

    /**
     * Uses server time as now and picks the strings without "ago".
     */
    fun formatRelativeTime(time: Long) = formatRelativeTime(time, HttpClient.getServerTime())

    fun calculateAge(birthday: String?): Int {
        if (TextUtils.isEmpty(birthday)) {
            return 0
        }
        // Expects year-month-day parts split on "-". Parts past the third are ignored, and a
        // non-numeric part makes toInt throw. The month is lowered by one because Calendar months
        // start at 0, so "1990-05-20" passes month 4. Age is measured against the device clock,
        // not server time.
        val split = birthday!!.split("-").toTypedArray()
        if (split.size < 3) {
            return 0
        }
        return getAge(split[0].toInt(), split[1].toInt() - 1, split[2].toInt(), Calendar.getInstance())
    }

    fun formatIsoDate(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date)
    }

    fun formatRelativeTime(time: Long, currentTime: Long): String {
        return formatRelativeTime(time, currentTime, false)
    }

    fun formatRelativeTime(time: Long, hasAgo: Boolean): String {
        return formatRelativeTime(time, HttpClient.getServerTime(), hasAgo)
    }

    // Formats time relative to currentTime; isTwitterStyleTime selects the "ago" strings.
    fun formatRelativeTime(time: Long, currentTime: Long, isTwitterStyleTime: Boolean): String {
        // Both times are cut to local midnight so that the buckets compare calendar days. diffTime
        // keeps the exact gap, and the counts shown come from it.
        val calSend = Calendar.getInstance()
        calSend.timeInMillis = time
        calSend[Calendar.HOUR_OF_DAY] = 0
        calSend[Calendar.MINUTE] = 0
        calSend[Calendar.SECOND] = 0
        calSend[Calendar.MILLISECOND] = 0
        val timeSendMillis = calSend.timeInMillis
        val year = calSend[Calendar.YEAR]
        val calNow = Calendar.getInstance()
        calNow.timeInMillis = currentTime
        calNow[Calendar.HOUR_OF_DAY] = 0
        calNow[Calendar.MINUTE] = 0
        calNow[Calendar.SECOND] = 0
        calNow[Calendar.MILLISECOND] = 0
        val timeNowMillis = calNow.timeInMillis
        val yearNow = calNow[Calendar.YEAR]
        val diffTime = currentTime - time
        val diffTimeStamp = timeNowMillis - timeSendMillis
        var relativeTime: String
        // A send day of today or later, future times included, counts as today. Any diffTime under
        // a minute, including a negative one, gives "just now".
        relativeTime = if (diffTimeStamp <= 0) {// 在今天内
            if (diffTime < DateUtils.MINUTE_IN_MILLIS) {
                BaseApp.getContext().getString(StringRes.time_just_now)
            } else if (diffTime < DateUtils.HOUR_IN_MILLIS) {
                if (isTwitterStyleTime) {
                    BaseApp.getContext().getString(StringRes.time_minute_ago, diffTime / DateUtils.MINUTE_IN_MILLIS)
                } else {
                    BaseApp.getContext().getString(StringRes.time_minute, diffTime / DateUtils.MINUTE_IN_MILLIS)
                }
            } else {

                if (isTwitterStyleTime) {
                    BaseApp.getContext().getString(StringRes.time_hour_ago, diffTime / DateUtils.HOUR_IN_MILLIS)
                } else {
                    BaseApp.getContext().getString(StringRes.time_hour, diffTime / DateUtils.HOUR_IN_MILLIS)
                }
            }
        } else if (diffTimeStamp <= DateUtils.DAY_IN_MILLIS) {
            // A midnight gap of at most one day is yesterday, shown with the send time as HH:mm.
            BaseApp.getContext().getString(StringRes.time_yesterday, SimpleDateFormat("HH:mm", Locale.ENGLISH).format(time))
        } else if (diffTimeStamp <= DateUtils.WEEK_IN_MILLIS) {
            // Within a week, the count is whole 24-hour periods of the exact gap, so a time 2 days
            // and 20 hours ago shows 2.
            if (isTwitterStyleTime) {
                BaseApp.getContext().getString(StringRes.time_day_ago, diffTime / DateUtils.DAY_IN_MILLIS)
            } else {
                BaseApp.getContext().getString(StringRes.time_day, diffTime / DateUtils.DAY_IN_MILLIS)
            }
        } else {
            // Older times show month and day. The year is added only when the send year is before
            // the current year.
            val diffYear = yearNow - year
            if (diffYear <= 0) {
                SimpleDateFormat("MMM d", Locale.ENGLISH).format(time)
            } else {
                SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(time)
            }
        }
        return relativeTime
    }

    fun formatSlashDate(date: Date): String {
        return SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date)
    }

    /**
     * Get age from birthday.
     */
    fun getAge(birthDate: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = birthDate
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)
        val stTime = HttpClient.getServerTime()
        val enTime = Calendar.getInstance()
        enTime.timeInMillis = stTime
        return getAge(year, month, day, enTime)
    }

    /**
     * Get age from birthday.
     */
    private fun getAge(year: Int, month: Int, day: Int, enTime: Calendar): Int {
        // Compares fields with enTime and drops the age by one until the birthday's month and day
        // are reached. For example, a birthday of 2000-06-15 gives 19 on 2020-06-14 and 20 on
        // 2020-06-15.
        val ca = Calendar.getInstance()
        ca.set(year, month, day)
        var age: Int = enTime.get(Calendar.YEAR) - ca.get(Calendar.YEAR)
        if (enTime.get(Calendar.MONTH) < ca.get(Calendar.MONTH) ||
                enTime.get(Calendar.MONTH) == ca.get(Calendar.MONTH) && enTime.get(Calendar.DATE) < ca.get(Calendar.DATE)) {
            age--
        }
        return age
    }

    fun parseIsoDate(strDate: String): Date {
        return try {
            // An unparseable string returns the default date instead of throwing.
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(strDate)
        } catch (e: ParseException) {
            getDefaultDate()
        }
    }

    fun getDefaultDate(): Date {
        val calendar = Calendar.getInstance()
        // Month 0 is January. The hour, minute and second keep the current time of day.
        calendar.set(2000, 0, 1)
        return calendar.time
    }

    fun getDateYearsAgo(yearsGo: Int): Date {
        val stTime = HttpClient.getServerTime()
        val enTime = Calendar.getInstance()
        enTime.timeInMillis = stTime
        // Only the year moves back. Under the default lenient Calendar, a 29 February start
        // becomes 1 March in a non-leap year.
        enTime.set(enTime[Calendar.YEAR] - yearsGo, enTime[Calendar.MONTH], enTime[Calendar.DATE])
        return enTime.time
    }

    /**
     * The duration is in days: -1 never expires and 0 always expires. A stored value of 0 or less
     * counts as expired. Otherwise the interval runs from the saved time for the given number of
     * days, with the end excluded. A time saved at Monday noon with 2 days returns true from
     * Wednesday noon, and also returns true if now is before the saved time.
     */
    fun isIntervalExpired(context: Context, spKey: String, curTime: Long = 0, duration: Int): Boolean {
        if (duration == -1) {
            return false
        }
        if (duration == 0) {
            return true
        }
        val zone = DateTimeZone.getDefault()
        if (zone != null) {
            DateTimeZone.setDefault(zone)
            val time = SharedPrefUtils.getLong(context, spKey, curTime)
            if (time <= 0) {
                return true
            }
            val lastCheckTime = DateTime(time)
            val duratedTime = lastCheckTime.plusDays(duration)
            val duration = Interval(lastCheckTime, duratedTime)
            return !duration.contains(DateTime.now(zone))
        }
        return true
    }

    /**
     * Stores the current device time in milliseconds under spKey, and isIntervalExpired treats
     * that value as the start of the next interval.
     */
    fun saveCheckTime(context: Context, spKey: String) {
        val zone = DateTimeZone.getDefault()
        if (zone != null) {
            DateTimeZone.setDefault(zone)
            val curTime = DateTime.now(zone)
            SharedPrefUtils.putLong(context, spKey, curTime.millis)
        }
    }
}
