package com.ixtefen.sdk.android

fun interface Callback<T> { fun onResult(result: Result<T>) }
