/*
 * SQLite storage classes used as the declared type of each generated table column.
 */
package com.zenvotec.droid.core.db;

public enum ColumnType {
    INTEGER, TEXT, NULL, REAL, BLOB
}
