package com.ixtefen.sdk.android.bind
