/*
 * Maps the two launcher icon names to their Android mipmap resource ids.
 */
package com.obneria.greedgame;

public final class R$mipmap {
    public static int app_icon = 2131492864;
    public static int app_icon_round = 2131492865;
}
