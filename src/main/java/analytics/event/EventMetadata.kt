package analytics.event

/**
 * Metadata associated with an analytics event occurrence
 * 
 * Contains contextual information like session ID, timestamp, etc.
 */
data class EventMetadata @JvmOverloads constructor(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, Any?> = emptyMap()
)
