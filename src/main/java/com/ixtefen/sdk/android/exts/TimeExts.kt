/*
 * Time-unit conversions for numbers built on TimeUnit, plus the current time in epoch seconds.
 * Each property first converts the number to a Long.
 */
package com.ixtefen.sdk.android.exts

import java.util.concurrent.TimeUnit

/**
 * Whole seconds since the Unix epoch, with the milliseconds truncated.
 */
val nowInSeconds: Long
  get() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

/**
 * toLong drops any fraction first, so 1.5.hoursInSeconds is 3600, not 5400; TimeUnit caps results
 * at Long.MAX_VALUE or Long.MIN_VALUE on overflow.
 */
private inline fun <T : Number> T.convertTimeUnit(converter: (Long) -> Long) =
  converter(toLong())

val Number.hoursInSeconds: Long
  get() = convertTimeUnit { hours ->
    TimeUnit.HOURS.toSeconds(hours)
  }

val Number.hoursInMilliseconds: Long
  get() = convertTimeUnit { hours ->
    TimeUnit.HOURS.toMillis(hours)
  }

val Number.hoursInMinutes: Long
  get() = convertTimeUnit { hours ->
    TimeUnit.HOURS.toMinutes(hours)
  }

val Number.secondsInMilliseconds: Long
  get() = convertTimeUnit { seconds ->
    TimeUnit.SECONDS.toMillis(seconds)
  }

val Number.minutesInSeconds: Long
  get() = convertTimeUnit { minutes ->
    TimeUnit.MINUTES.toSeconds(minutes)
  }

val Number.daysInSeconds: Long
  get() = convertTimeUnit { days ->
    TimeUnit.DAYS.toSeconds(days)
  }

val Number.daysInMilliseconds: Long
  get() = convertTimeUnit { days ->
    TimeUnit.DAYS.toMillis(days)
  }
val Number.secondsToHours: Long
  get() = convertTimeUnit { seconds ->
    TimeUnit.SECONDS.toHours(seconds)
  }

/**
 * Converting to a coarser unit truncates, e.g. 119.secondsToMinutes is 1.
 */
val Number.secondsToMinutes: Long
  get() = convertTimeUnit { seconds ->
    TimeUnit.SECONDS.toMinutes(seconds)
  }

/**
 * Truncates as well, so 1999.millisecondsInSeconds is 1.
 */
val Number.millisecondsInSeconds: Long
  get() = convertTimeUnit { milliseconds ->
    TimeUnit.MILLISECONDS.toSeconds(milliseconds)
  }
