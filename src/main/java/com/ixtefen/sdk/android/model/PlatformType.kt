/*
 * Defines integer platform codes as constants inside a source-retained annotation, so Int
 * functions, properties, parameters and locals can be marked as holding one of these codes. A
 * private enum repeats every constant with the same value, and its entry names are what callers
 * get back as display names. getName searches that enum for a matching value and returns "" for
 * null or unmatched codes. toMap calls getName for each input code and keeps only the codes that
 * resolved to a name.
 */
package com.ixtefen.sdk.android.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Garena platform type
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class PlatformType {
    companion object {
        const val UNKNOWN = 0
        const val GARENA = 1
        const val FACEBOOK = 3
        const val GUEST = 4
        const val VK = 5
        const val LINE = 6
        const val HUAWEI = 7
        const val GOOGLE = 8
        const val TWITTER = 11
        const val EMAIL = 13
        const val GOOGLE_PLAY_GAMES = 14
        const val TIKTOK = -2
        const val SYSTEM = -1

        const val WHATSAPP = -3
        const val TELEGRAM = -4
        const val INSTAGRAM = -5

        /**
         * Entry names and values must stay in step with the constants above, because getName
         * returns the enum name as the platform name.
         */
        private enum class PlatformName(val value: Int) {
            UNKNOWN(0),
            GARENA(1),
            FACEBOOK(3),
            GUEST(4),
            VK(5),
            LINE(6),
            HUAWEI(7),
            GOOGLE(8),
            TWITTER(11),
            EMAIL(13),
            GOOGLE_PLAY_GAMES(14),
            TIKTOK(-2),
            SYSTEM(-1),
            WHATSAPP(-3),
            TELEGRAM(-4),
            INSTAGRAM(-5);
        }

        /**
         * Gets the name related to the param platformType
         */
        fun getName(@PlatformType platformType: Int?): String =
            PlatformName.values().find { platformType != null && it.value == platformType }?.name
                ?: ""

        /**
         * Maps Platform to their corresponding platform names,
         * return a map that rejects empty strings.
         */
        fun toMap(
            platforms: List<Int>
        ): LinkedHashMap<Int, String> {
            // Insertion order follows the input list, and a repeated code keeps its first
            // position, since reassigning a LinkedHashMap key does not move it.
            val map = linkedMapOf<Int, String>()
            platforms.forEach { platform ->
                map[platform] = getName(platform)
            }
            // Example: toMap(listOf(8, 2, 1)) first builds {8="GOOGLE", 2="", 1="GARENA"}, then
            // drops 2 because no entry has value 2, giving {8="GOOGLE", 1="GARENA"}.
            return map.filter { it.value.isNotEmpty() }.toMap(LinkedHashMap())
        }
    }
}
