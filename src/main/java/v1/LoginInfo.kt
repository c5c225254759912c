/*
 * Sealed root of login data types, such as LoginMetadata, confined to this package and module.
 */
package v1

sealed class LoginInfo
