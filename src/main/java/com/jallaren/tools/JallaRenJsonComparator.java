/*
 * Orders JSON objects by the string value of one named field, compared lexically. A missing field
 * reads as "" and sorts first, and numbers sort as text, so "10" comes before "9".
 */
package com.jallaren.tools;

import java.util.Comparator;

import org.json.JSONObject;

public class JallaRenJsonComparator implements Comparator<JSONObject> {
    String dateName;

    @Override
    public int compare(JSONObject obj1, JSONObject obj2) {
        String str1 = obj1.optString(dateName);
        String str2 = obj2.optString(dateName);
        if (str1.compareTo(str2) < 0) {
            return -1;
        } else if (str1.compareTo(str2) > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    JallaRenJsonComparator(String date) {
        dateName = date;
    }
}
