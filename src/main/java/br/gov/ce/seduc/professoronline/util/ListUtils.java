/*
 * Null-safe emptiness check: a null collection counts as empty, so callers skip a separate null
 * test.
 */
package br.gov.ce.seduc.professoronline.util;

import java.util.Collection;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
