/*
 * Formats and validates strings and numbers, and displays text in views. Timestamps are turned
 * into formatted dates or relative labels, counts are abbreviated with the 万 unit, and seconds
 * become clock-style durations. The validators only check length and simple characters. The view
 * helpers render text with a visual indent and load an HTML fragment into a WebView page. Each
 * function stands alone and shares no state with the others, and every date pattern is used
 * through a new SimpleDateFormat per call.
 */
@file:JvmName("ExtensionsKt")

package com.caldalix.eentertainment.util

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.webkit.WebView
import android.widget.TextView

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Shows text with a leading gap two characters wide by putting two characters in front and making
 * them invisible.
 */
fun TextView.setIndentedText(text: String) {
    val ssb = SpannableStringBuilder("缩进$text")
    // The span covers offsets 0 until 2, which are exactly the two prefix characters, so the
    // indent keeps the width of the current font.
    ssb.setSpan(ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    setText(ssb)
}

/**
 * Treats the receiver as epoch milliseconds and formats it with the given pattern in the default
 * time zone.
 */
fun Long.toTime(formatStr: String = "yyyy-MM-dd HH:mm:ss") =
        SimpleDateFormat(formatStr).format(Date(this))

/**
 * Values from 0 to 9999 are returned as they are, and larger values up to 99990000 are divided by
 * 10000. For example, 20000 becomes "2万" and 15000 becomes "1.5万". Negative values and anything
 * above the range give "0".
 */
fun Int.toCount() = when {
    // 低于1W
    this in 0..9999 -> "$this"
    // 高于1W
    this in 10000..99990000 -> {
        // Whole multiples of 10000 skip the decimal. Other values keep one decimal place, so 12345
        // gives 1.2345, which prints as "1.2万".
        if (this % 10000 == 0) "${this / 10000}万" else
            "${DecimalFormat("0.0").format(this / 10000.0)}万"
    }
    else -> "0"
}

/**
 * Parses the string with formatStr and turns it into a display label. Text that fails to parse, or
 * a time in the future, is returned unchanged.
 */
fun String.toTime(formatStr: String = "yyyy-MM-dd HH:mm:ss"): String {
    val date = try {
        SimpleDateFormat(formatStr).parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
        null
    } ?: return this
    val datCal = Calendar.getInstance()
    datCal.time = date
    val nowCal = Calendar.getInstance()
    if (datCal.after(nowCal)) return this
    // A time today becomes a relative label, a time earlier this year becomes "MM-dd HH:mm", and
    // an older time becomes "yyyy-MM-dd".
    return when {
        datCal[Calendar.YEAR] == nowCal[Calendar.YEAR] && datCal[Calendar.MONTH] == nowCal[Calendar.MONTH]
                && datCal[Calendar.DAY_OF_MONTH] == nowCal[Calendar.DAY_OF_MONTH] -> {
            // For example, a diff of 1,500,000 ms is past the 300,000 ms five-minute cutoff and
            // gives 25 minutes.
            val diff = nowCal.timeInMillis - datCal.timeInMillis
            when {
                diff < 300000L -> "刚刚"
                diff < 3600000L -> "${diff / 1000 / 60}分钟前"
                else -> "${diff / 1000 / 60 / 60}小时前"
            }
        }
        datCal[Calendar.YEAR] == nowCal[Calendar.YEAR] -> SimpleDateFormat("MM-dd HH:mm").format(date)
        else -> SimpleDateFormat("yyyy-MM-dd").format(date)
    }
}

/**
 * The input is always parsed with the fixed pattern, and formatStr only sets the output pattern
 * used by Long.toTime.
 */
fun String.toTime2(formatStr: String = "yyyy-MM-dd HH:mm:ss"): String {
    val date = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
        null
    } ?: return this
    return date.time.toTime(formatStr)
}

/**
 * Returns epoch milliseconds, or 0L when the text does not match formatStr.
 */
fun String.toTimestamp(formatStr: String = "yyyy-MM-dd HH:mm:ss") = try {
    SimpleDateFormat(formatStr).parse(this).time
} catch (e: ParseException) {
    e.printStackTrace()
    0L
}

/**
 * Only the length is checked, so any 11 characters pass.
 */
fun String.isCellphoneNumber() = length == 11

fun isIdCardNumber(s: String) = s.length == 18

fun isPassportNumber(s: String) = s.length > 7

fun isCorporateOrganizationCode(s: String) = s.length > 5

/**
 * Needs an "@", a ".", and more than 5 characters, with no check on where they appear.
 */
fun String.isEmail() = contains("@") && contains(".") && length > 5

/**
 * The receiver is a count of seconds. For example, 3725 gives "1:02:05" and 125 gives "2:05".
 * Minutes are left unpadded when there is no hour part.
 */
fun Int.toDuration(): String {
    fun pad(i: Int) = if (i < 10) "0$i" else "$i"
    val h = this / 3600
    val m = this % 3600 / 60
    val s = this % 3600 % 60

    return if (h > 0) "$h:${pad(m)}:${pad(s)}" else "$m:${pad(s)}"
}

/**
 * Wraps the fragment in a full UTF-8 page with a device-width viewport that cannot be zoomed. The
 * styles cancel paragraph indents and shrink images to the page width, and the base URL is null.
 */
fun WebView.setContent(content: String) {
    loadDataWithBaseURL(null, """
            <!DOCTYPE html>
            <html>
                <head>
                    <meta charset="UTF-8">
                    <meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=no">
                    <title></title>
                    <style>
                        p {
                            text-indent: 0px !important;
                        }

                        img {
				            max-width: 100%;
                        }
                    </style>
                </head>
                <body>
                    $content
                </body>
            </html>
        """.trimIndent(), "text/html", "utf-8", null)
}
