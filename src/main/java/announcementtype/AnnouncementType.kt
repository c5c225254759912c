package announcementtype

/**
 * The kind of announcement list asked for: its value is the game's type number (1 independent,
 * 2 splash, any other navigable) and the server's announcement_type.
 */
enum class AnnouncementType(val value: Int) {
    NAVIGABLE(0),
    INDEPENDENT(1),
    SPLASH(2),
}
