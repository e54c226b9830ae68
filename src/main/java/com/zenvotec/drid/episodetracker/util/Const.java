/*
 * Shared constants for remote addresses, a JSON error key, a sync property key and a time span.
 */
package com.zenvotec.drid.episodetracker.util;

public class Const {
    public final static String SERVER_URL = "http://epguides.com/";

    public final static String REST_API_URL = "http://epguides.frecar.no/show/";

    public final static String JSON_ERROR = "error";

    //Properties
    public final static String PROP_LAST_SYNC = "last.sync";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
     */
    public final static int ONE_DAY_MILIS = 24 * 60 * 60 * 1000;
}
