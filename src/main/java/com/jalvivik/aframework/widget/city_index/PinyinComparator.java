/*
 * Orders city models by their topc string, with "@" before every other value and "#" after every
 * other value. Other values use String's natural ordering.
 */
package com.jalvivik.aframework.widget.city_index;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityIndexModel> {

    @Override
    public int compare(CityIndexModel o1, CityIndexModel o2) {
        if (o1.getTopc().equals(o2.getTopc())) {
            return 0;
        } else if (o1.getTopc().equals("@") || o2.getTopc().equals("#")) {
            return  -1;
        } else if (o1.getTopc().equals("#") || o2.getTopc().equals("@")) {
            return 1;
        } else {
            return o1.getTopc().compareTo(o2.getTopc());
        }
    }
}
