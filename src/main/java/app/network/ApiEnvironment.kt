package app.network

/**
 * The backends whose hosts are registered in ApiHostRegistry.
 */
enum class ApiEnvironment {
    COMMON, OAUTH, MSHOP, PUSH, GOP_LOGGING
}
