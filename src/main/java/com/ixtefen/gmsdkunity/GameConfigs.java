/*
 * Keeps a default game locale and builds an ordered map from region labels to Java Locale values,
 * with one Locale per label.
 */
package com.ixtefen.gmsdkunity;

import java.util.LinkedHashMap;
import java.util.Locale;

public class GameConfigs {
    /**
     * Public, static and not final, so any code can reassign it at runtime; it starts with the
     * same language and country as the "Singapore" entry.
     */
    public static Locale GAME_LOCALE = new Locale("en", "SG");

    public static LinkedHashMap<String, Locale> getLocales(){
        // A new map is built on every call, so a caller can edit its copy without affecting later
        // calls, and LinkedHashMap keeps the insertion order below when iterated.
        LinkedHashMap<String, Locale> localeHBoundedAccountList = new LinkedHashMap<>();
        localeHBoundedAccountList.put("Malaysia", new Locale("en", "MY"));
        localeHBoundedAccountList.put("Thailand", new Locale("th", "TH"));
        localeHBoundedAccountList.put("Singapore", new Locale("en", "SG"));
        localeHBoundedAccountList.put("Vietnam", new Locale("vi", "VN"));
        localeHBoundedAccountList.put("Taiwan, China", new Locale("zh", "TW"));
        localeHBoundedAccountList.put("China", new Locale("zh", "CN"));
        localeHBoundedAccountList.put("Indonesia", new Locale("id", "ID"));
        localeHBoundedAccountList.put("Philippines", new Locale("en", "PH"));
        localeHBoundedAccountList.put("Brazil", new Locale("pt", "BR"));
        localeHBoundedAccountList.put("Mexico", new Locale("es", "MX"));
        localeHBoundedAccountList.put("Argentina", new Locale("es", "AR"));
        localeHBoundedAccountList.put("Chile", new Locale("es", "CL"));
        localeHBoundedAccountList.put("Colombia", new Locale("es", "CO"));
        localeHBoundedAccountList.put("LatinAmerica", new Locale("es", "SA"));
        localeHBoundedAccountList.put("Russia", new Locale("ru", "RU"));

        return localeHBoundedAccountList;
    }

}
