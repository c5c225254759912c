package consent

/**
 * The consent part of the SDK, offered through ServiceLoader (META-INF/services).
 */
interface ConsentModule
