/*
 * Static, process-wide state read and written across the app: lists of user and system package
 * names, three selection lists that the list adapter matches against selectToCloseMode,
 * whitelistMode and pinMode, a TV flag and close-related values. Nothing here initializes the
 * lists.
 */
package io.github.melmerex.bapl;

import java.util.ArrayList;

public class AppSettings {
    public static ArrayList<String> userapps;
    public static ArrayList<String> systemapps;
    public static ArrayList<String> seluapp;
    public static ArrayList<String> uapp;
    public static ArrayList<String> selsuapp;
    public static int closeSequence;
    public static boolean selectToCloseMode;
    public static boolean whitelistMode;
    public static boolean pinMode;
    public static boolean isTv;



    public static boolean closingApp;
}
