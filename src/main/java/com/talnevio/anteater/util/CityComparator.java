/*
 * Sorts CityModel objects by their sortLetters string in natural order, except that entries whose
 * sortLetters is exactly "#" always go last.
 */
package com.talnevio.anteater.util;

import com.talnevio.anteater.model.CityModel;

import java.util.Comparator;

/**
 * Orders cities by sortLetters, with "#" after every letter.
 */
public class CityComparator implements Comparator<CityModel> {

    @Override
    public int compare(CityModel o1, CityModel o2) {
        boolean other1 = "#".equals(o1.sortLetters);
        boolean other2 = "#".equals(o2.sortLetters);
        if (other1 || other2) {
            // Two "#" entries compare equal. A "#" on the left returns 1, so it goes after the
            // other entry.
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return o1.sortLetters.compareTo(o2.sortLetters);
    }
}
