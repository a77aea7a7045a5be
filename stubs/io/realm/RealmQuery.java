// Stand-in for Realm Java (io.realm.RealmQuery): the native Realm library is Android-only.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A query over the objects of one class that a Realm holds in memory. */
public class RealmQuery<E extends RealmObject> {
    private List<E> results;

    RealmQuery(List<E> results) {
        this.results = results;
    }

    /** Keeps the objects whose String, list or byte[] field is neither null nor empty. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        List<E> kept = new ArrayList<>();
        for (E object : results) {
            Object value = Realm.fieldValue(object, fieldName);
            // Fields of other types are dropped here, where Realm throws for them.
            if (value instanceof String ? ((String) value).length() > 0
                    : value instanceof Collection ? !((Collection<?>) value).isEmpty()
                    : value instanceof byte[] && ((byte[]) value).length > 0)
                kept.add(object);
        }
        results = kept;
        return this;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }
}
