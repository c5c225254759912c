package app.crash.report

import analytics.event.UserMetadata

/**
 * Places user metadata info.
 */
internal class ReportMetadata(private val userMetadata: UserMetadata)
