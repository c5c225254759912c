/*
 * Builds a DisplayRect with zeros before the given width and height.
 */
package com.ixtefen.sdk.android.model

import msdk.RectBase as DisplayRect

class CenterDisplayRect(width: Float, height: Float) : DisplayRect(0F, 0F, width, height)
