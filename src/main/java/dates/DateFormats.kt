/*
 * Turns ISO-8601 timestamp strings and epoch millis into Shanghai-zone dates and display text.
 * Every string input goes through parseInstant, so null, blank or unparseable values give null or
 * an empty string rather than throwing.
 */
package dates

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** 按上海时区解析与格式化时间字符串。 */
object DateFormats {
    private val zone = ZoneId.of("Asia/Shanghai")
    private val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/M/d HH:mm:ss", Locale.CHINA)
    private val monthDayFormatter = DateTimeFormatter.ofPattern("MM-dd", Locale.CHINA)

    fun formatMillisAsDate(millis: Long = System.currentTimeMillis()): String {
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().toString()
    }

    fun daysBetween(value: String?, millis: Long): Long? {
        val instant = parseInstant(value) ?: return null
        // Integer division truncates toward zero, so a gap of 36 hours gives 1, and a parsed time
        // later than millis gives zero or a negative count.
        return (millis - instant.toEpochMilli()) / DAY_MILLIS
    }

    fun formatDateTime(value: String?): String {
        return parseInstant(value)?.atZone(zone)?.format(dateTimeFormatter).orEmpty()
    }

    fun formatMonthDay(value: String?): String {
        return parseInstant(value)?.atZone(zone)?.format(monthDayFormatter).orEmpty()
    }

    fun formatTimestamp(value: String?): String = formatDateTime(value)

    fun parseInstant(value: String?): Instant? {
        if (value.isNullOrBlank()) return null
        // Tries Instant.parse first, then OffsetDateTime.parse for strings that carry an offset;
        // if both throw, the result is null.
        return runCatching { Instant.parse(value) }
            .getOrElse { runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull() }
    }

    private const val DAY_MILLIS = 24L * 60L * 60L * 1000L
}
