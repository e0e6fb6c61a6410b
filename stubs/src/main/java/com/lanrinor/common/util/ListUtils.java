// Stand-in for the device-management platform's class of the same name: small collection helpers
// (union of two lists, paging).
package com.lanrinor.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /** The elements of both lists, first list first, each once. */
    public static List merge(List first, List second) {
        LinkedHashSet union = new LinkedHashSet();
        if (first != null) {
            union.addAll(first);
        }
        if (second != null) {
            union.addAll(second);
        }
        return new ArrayList(union);
    }

    /** The number of pages of pageSize elements needed for the collection. */
    public static int countPages(Collection items, int pageSize) {
        int size = items == null ? 0 : items.size();
        return (size + pageSize - 1) / pageSize;
    }

    /** Appends to target up to count elements of source, starting at position start. */
    public static void copy(Collection source, List target, int start, int count) {
        int index = 0;
        for (Iterator i = source.iterator(); i.hasNext() && index < start + count; index++) {
            Object item = i.next();
            if (index >= start) {
                target.add(item);
            }
        }
    }
}
