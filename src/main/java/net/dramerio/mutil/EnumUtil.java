package net.dramerio.mutil;

import java.util.ArrayList;
import java.util.List;

public class EnumUtil {

    private EnumUtil() {
    }

    public static String getStringForEnum(Enum<?> anEnum) {
        if (anEnum != null) {
            return anEnum.toString();
        } else {
            return null;
        }
    }


    /**
     * Converts a string to an Enum value.
     *
     * @param <T>        The Type of enumClass.
     * @param enumClass  The Class of the Enum Object.
     * @param enumString The string value to convert.
     * @return The Enum that matches enumString.
     */
    public static <T extends Enum<T>> T getEnumForString(Class<T> enumClass, String enumString) {
        if (enumString != null) {
            for (T t : enumClass.getEnumConstants()) {
                // Matches on toString(), not name(), and is case-sensitive. A null string or no
                // match returns null.
                if (t.toString().equals(enumString)) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Converts an Enumeration of values to a List of Strings representing the names of the Enumerations.
     *
     * @param <T>       The Type if the enumClass.
     * @param enumClass The Class of the Enum Object.
     * @return A List of Strings equivelant to the values in T
     */
    public static <T> List<String> toList(Class<T> enumClass) {
        List<String> l = new ArrayList<String>();
        // enumClass must be an enum type. getEnumConstants returns null otherwise, and the loop
        // then throws.
        for (T t : enumClass.getEnumConstants()) {
            l.add(t.toString());
        }
        return l;
    }
}
