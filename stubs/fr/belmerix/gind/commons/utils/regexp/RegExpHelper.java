package fr.belmerix.gind.commons.utils.regexp;

/** Stand-in for the platform's regular-expression helpers. */
public class RegExpHelper {

    /** Each character that is not a letter, a digit or "_" becomes "_". */
    public static String toRegexFriendlyName(String name) {
        return name.replaceAll("\\W", "_");
    }
}
