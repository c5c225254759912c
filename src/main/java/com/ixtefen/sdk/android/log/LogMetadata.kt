/*
 * Declares the sealed base type that LogMetadataFactory builders must produce.
 */
package com.ixtefen.sdk.android.log

sealed class LogMetadata
