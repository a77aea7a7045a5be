// Stand-in for Realm Java (io.realm.RealmObject): the native Realm library is Android-only.
package io.realm;

/** Base class of the stored models. */
public abstract class RealmObject {

    /** Removes this stored object from its Realm; needs a write transaction. */
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().delete(this);
    }
}
