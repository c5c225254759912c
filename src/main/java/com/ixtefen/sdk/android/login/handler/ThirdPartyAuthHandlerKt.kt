package com.ixtefen.sdk.android.login.handler
