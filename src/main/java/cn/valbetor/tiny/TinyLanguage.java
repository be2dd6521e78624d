/*
 * Static fields hold shared language state: two key strings, a map of string maps, a default and
 * matches.
 */
package cn.valbetor.tiny;

import java.util.HashMap;

public class TinyLanguage {
    public static final   String SETTING_KEY = "isSetLang";
    public static final   String LANGUAGE_KEY = "sys_lang";
    public static HashMap<String, HashMap<String, String>> langs = new HashMap<>();
    public static String DefLanguage;
    public static String[] MatchedLanguage;
}
