/*
 * Gives handler.BaseShareHandler the name that app.base code uses.
 */
package app.base

typealias BaseShareHandler = handler.BaseShareHandler
