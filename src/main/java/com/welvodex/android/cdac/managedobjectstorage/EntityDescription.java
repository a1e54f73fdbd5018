/*
 * Holds the column layout of one ManagedObject subclass. Properties are added through
 * registerProperty until closeRegistration locks the set. After that, the description generates
 * the CREATE, DROP and DELETE statements for a table named after the class, and turns cursor rows
 * back into instances. Properties are keyed by column name, and callers only ever receive a copy
 * of that map, so the registered set changes only through registerProperty.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EntityDescription {

    /**
     * The corresponding class associated with this description
     */
    private final Class<? extends ManagedObject> mClass;

    /**
     * Our properties (a.k.a columns)
     */
    private final Map<String, EntityProperty<?>> mProperties = new HashMap<String, EntityProperty<?>>();

    /**
     * A flag indicating whether or not we can accept new properties
     */
    private boolean mClosedRegistration = false;

    public EntityDescription(Class< ? extends ManagedObject> aClass) {
        mClass = aClass;
    }

    public String getTableName() {
        // The table name is the unqualified class name, so a class com.x.Foo maps to table `Foo`.
        return mClass.getSimpleName();
    }

    public final void closeRegistration() {
        mClosedRegistration = true;
    }

    /**
     * Needs a no-argument constructor, and each registered property reads its own column from the
     * cursor's current row. The result is null only if instantiation throws; a later exception is
     * logged and leaves a partly filled entity, and a property whose field could not be set keeps
     * the field's initial value.
     */
    public ManagedObject createEntityFromCursor(Cursor cursor) {
        ManagedObject entity = null;
        try {
            entity = mClass.newInstance();
            for (Map.Entry<String, EntityProperty<?>> entry : getProperties().entrySet())
            {
                EntityProperty<?> eProp = entry.getValue();
                eProp.set(entity, cursor);
           }

        } catch (Exception e) {
            MOSLog.log(
                    Log.ERROR,
                    this.getClass(),
                    "getEntityFromCursor()",
                    "",
                    e
            );
        }
        return entity;
    }

    public Map<String, EntityProperty<?>> getProperties() {
        // Returns a copy, so callers can iterate or look up entries without touching the
        // registered set.
        return new HashMap<String, EntityProperty<?>>( mProperties );
    }

    public void registerProperty(EntityProperty<?> property) {
        if(true == mClosedRegistration) {
            throw new IllegalStateException("Properties can only be registered while the entity is being registered!");
        }
        // Keyed by column name, so registering a second property with the same column replaces the
        // first.
        mProperties.put( property.getColumnName(), property);
    }


    public String getCreateQuery() {
        ArrayList<String> definitions = new ArrayList<String>();
        ArrayList<String> keys = new ArrayList<String>();
        // Iteration follows HashMap order, so column order in the DDL need not match registration
        // order. For example, a key Integer `id` and a String `name` give `id` INTEGER, `name`
        // TEXT and PRIMARY KEY (`id`).
        for(Map.Entry<String, EntityProperty<?>> entry : mProperties.entrySet()) {
            definitions.add(
                    String.format("\t`%s` %s", entry.getValue().getColumnName(), entry.getValue().getSQLiteType()
            ));

            if(true == entry.getValue().isKey()) {
                keys.add(String.format("`%s`", entry.getValue().getColumnName()));
            }
        }

        // A table without key properties gets no PRIMARY KEY clause, and several key properties
        // form one composite key.
        if(false == keys.isEmpty()) {
            definitions.add(String.format("\tPRIMARY KEY (%s)", TextUtils.join(", ", keys)));
        }
        String query = "";
        query += String.format("CREATE TABLE `%s` (\n", getTableName());
        query += TextUtils.join(",\n", definitions);
        query += String.format("\n);");
        MOSLog.log(
                Log.DEBUG,
                this.getClass(),
                "getCreateQuery()",
                "CreateQuery:" + query
        );

        return query;
    }

    public String getDropQuery() {
        return String.format("DROP TABLE `%s`;", getTableName());
    }

    public String getDeleteAllQuery() {
        return String.format("delete from `%s`;", getTableName());
    }
}
