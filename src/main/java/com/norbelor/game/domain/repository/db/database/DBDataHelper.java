/*
 * Holds a DBHelper field left null; the private constructor stops any other class from creating
 * instances.
 */
package com.norbelor.game.domain.repository.db.database;

public final class DBDataHelper {
    private DBHelper dbHelper = null;

    private DBDataHelper () {}
}
