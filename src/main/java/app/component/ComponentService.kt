package app.component

/**
 * A service that a component offers through ServiceLoader (META-INF/services); SdkCore loads the
 * first one before it shows the exit dialog.
 */
interface ComponentService
