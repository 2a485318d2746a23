package com.dranemex.helper.utils;

/**
 * Names of string resources read at run time. Each resource holds the class name of an activity to
 * start.
 */
public class Define {

    // string resource holding the game activity's class name
    public static final char[] gameClassName = "game_class_name".toCharArray();

    // string resource holding the CMCC entry activity's class name; the launcher uses it only when
    // the resource exists
    public static final char[] cmccEnterName = "cmcc_enter_name".toCharArray();
}
