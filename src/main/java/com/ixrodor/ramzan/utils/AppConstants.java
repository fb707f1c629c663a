/*
 * Holds shared constants: swipe directions, snackbar lengths, sound and location-mode names, the
 * Places key and base URL, and language codes in Lang.
 */
package com.ixrodor.ramzan.utils;

public class AppConstants {

    /**
     * The two directions use opposite signs, so one value can flip the other.
     */
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = -1;

    public static final short IMMEDIATE_SNACK = 1000;
    public static final short MEDUIM_SNACK = 2000;

    public static final String SOUND1="SOUND1";
    public static final String SOUND2="SOUND2";
    public static final String SOUND3="SOUND3";
    public static final String SOUND4="SOUND4";
    public static final String SOUND5="SOUND5";

    /**
     * These are the sound choices shown to the user, kept separate from the SOUND1 to SOUND5 keys
     * above.
     */
    public static final String DefaultSound="Default Sound";
    public static final String Azan="Azan";
    public static final String Beep="Beep";
    public static final String Vibrate="Vibrate";
    public static final String Silent="Silent";


    public static final String LOCATEME="LOCATEME";//locate me;
    public static final String MANUALSEARCH="MANUALSEARCH";//manual search;

    public static final String PLA_KEY="YOUR_PLACES_API_KEY";
    /**
     * The base ends with a slash, so a relative path such as "json" is resolved beneath it rather
     * than replacing its last segment.
     */
    public static final String BASE_URL_PROD = "https://maps.googleapis.com/maps/api/place/nearbysearch/";

    /**
     * These are two-letter ISO 639-1 language codes. The private constructor stops anyone from
     * creating an instance of this holder.
     */
    public class Lang {
        public static final String ENGLISH = "en";
        public static final String HINDI = "hi";
        public static final String TELUGU="te";
        public static final String TAMIL="ta";
        public static final String MALAYALAM="ml";
        public static final String URDU="ur";
        private Lang() {
            // not meant to be instantiated
        }
    }
}
