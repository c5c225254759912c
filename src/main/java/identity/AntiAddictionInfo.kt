package identity

/** Whether the player may play now, and the play window's open and close times (server seconds). */
data class AntiAddictionInfo(
    val isPlayable: Boolean,
    val nextOpenTime: Long,
    val nextCloseTime: Long,
    val serverTime: Long,
)
