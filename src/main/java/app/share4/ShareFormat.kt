package app.share4

/** How TikTok presents the shared media; [value] is what the request bundle carries. */
enum class ShareFormat(val value: Int) {
    DEFAULT(0),
    GREEN_SCREEN(1),
}
