package co.lorrefen.study.trend1.players.exo.model;

/**
 * Null checks used across the app before a value is read or shown.
 */
public class ObjectUtil {

    /**
     * False for null and for an empty string; any other object passes.
     */
    public static boolean notNull(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof String) {
            return !((String) object).isEmpty();
        }
        return true;
    }

    /**
     * Like notNull, but also fails on the text "null", which is what JSONObject.getString returns
     * for a JSON null.
     */
    public static boolean jsonStringNotNull(String value) {
        return notNull(value) && !value.equals("null");
    }
}
