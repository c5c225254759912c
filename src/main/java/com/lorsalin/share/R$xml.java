/*
 * Holds the integer resource ID of the filepaths XML resource.
 */
package com.lorsalin.share;

public final
class R$xml
{
public static int filepaths = 0x7f120005;
}
