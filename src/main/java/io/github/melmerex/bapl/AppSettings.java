package io.github.melmerex.bapl;

import java.util.ArrayList;

/**
 * Shared static state read by the list adapter to pick layouts and row highlighting.
 */
public class AppSettings {
    /**
     * The lists start null and must be filled before any flag that reads them is set.
     */
    public static ArrayList<String> recentPackages;
    public static ArrayList<String> favoritePackages;
    public static ArrayList<String> blacklistPackages;
    public static ArrayList<String> whitelistPackages;
    public static ArrayList<String> systemPackages;
    public static int selectedCount;
    public static boolean useWhitelist;
    public static boolean useBlacklist;
    public static boolean useSystemList;
    /**
     * Selects the banner and TV row layout in the adapter.
     */
    public static boolean isTvDevice;



    public static boolean isEnabled;
}
