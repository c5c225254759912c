package app.share4

/** The kind of media a TikTok share carries. */
enum class MediaType {
    IMAGE,
    VIDEO,
}
