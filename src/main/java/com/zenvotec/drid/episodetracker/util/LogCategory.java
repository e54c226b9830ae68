/*
 * Category strings passed as the first argument of LogService.logEvent to group analytics events.
 */
package com.zenvotec.drid.episodetracker.util;

public class LogCategory {
    public static final String SHOW_ADD = "Add show";
    public static final String SHOW_REMOVE = "Remove show";
    public static final String EPISODE_MARK = "Episode mark";
    public static final String UNEXPECTED_INCOME = "Unexpected";
}
