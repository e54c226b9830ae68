/*
 * Persistence contract for CachableObject types: save, lookup by ID or raw query, delete, clear
 * and count, plus the table name and the CREATE TABLE statement that sets the table up.
 */
package com.zenvotec.droid.core.db;

import com.zenvotec.droid.core.object.CachableObject;

import java.util.List;

public interface BaseDao<T extends CachableObject> {

    public Long save(T object);

    public T findOne(Long id);

    public void delete(T object);

    public List<T> findAll();

    public List<T> find(String rawQuery, String... args);

    public void clear();

    public long count();

    public String getTableName();

    public String buildCreateQuery();

}
