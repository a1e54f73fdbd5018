/*
 * Builds and runs a query for one registered ManagedObject subclass. A Builder fills in an
 * optional selection with its bound arguments, a sort order and a row limit. fetch then passes
 * these to the storage's query and turns each cursor row into an entity through the class's
 * EntityDescription. The builder mutates the very request instance that build returns.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FetchRequest<T extends ManagedObject> {
    private final Class<T> mEntityClass;
    private final ManagedObjectStorage mMos;
    private int mFetchLimit = -1;
    private List<SortDescriptor> mSortDescriptors = null;
    private String mPredicateString = null;
    private String[] mPredicateArguments = null;

    private FetchRequest(Class<T> entityClass, ManagedObjectStorage mos) {
        mEntityClass = entityClass;
        mMos = mos;
    }

    /**
     * Returns null when the storage hands back no cursor, an empty list when no rows match, and
     * otherwise one entity per row, skipping rows whose entity could not be created. The entity
     * class must be registered, because its description supplies the table name.
     */
    public List<T> fetch() {
        List<T> r = null;
        EntityDescription ed = mMos.getEntityDescription(mEntityClass);
        // A limit of 0 or less sends no LIMIT; a limit of 20 is passed as "20".
        Cursor cursor = mMos.query(false, ed.getTableName(), null, mPredicateString, mPredicateArguments, null, null, getOrderByString(), mFetchLimit  > 0 ? String.valueOf(mFetchLimit) : null);
        if(null == cursor) {
            MOSLog.log(
                    Log.INFO,
                    getClass(),
                    "fetch()",
                    "No usable cursor returned!"
            );
        } else {
            List<T> entityList = new ArrayList<T>();
            if(cursor.getCount() > 0) {
                // Convert Cursors to Entity Instances
                cursor.moveToFirst();
                do {
                    T entity = (T) ed.createEntityFromCursor(cursor);
                    if (null != entity) {
                        entityList.add(entity);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            r = entityList;
        }
        return r;
    }

    private String getOrderByString() {
        String s;
        if( null == mSortDescriptors) {
            s = null;
        } else {
            EntityDescription ed = mMos.getEntityDescription(mEntityClass);
            List<String> sortStrings = new ArrayList<String>();
            for(SortDescriptor sd : mSortDescriptors) {
                // Descriptors are matched by column name, since the properties map is keyed that
                // way; unknown names are logged and dropped.
                EntityProperty<?> p = ed.getProperties().get(sd.mColumnName);
                if(null != p) {
                    String k = p.getColumnName();
                    sortStrings.add(String.format("%s %s", k, SortDescriptor.ASC == sd.mSort ?  "ASC" : "DESC"));
                } else {
                    MOSLog.log(
                            Log.INFO,
                            getClass(),
                            "getOrderByString()",
                            String.format("column %s not found in %s", sd.mColumnName, ed.getTableName() )
                    );
                }
            }
            // Descriptors ("name", ASC) and ("age", any other value) give "name ASC, age DESC". If
            // every descriptor is unknown, the result is an empty string rather than null.
            s = TextUtils.join(", ", sortStrings);
        }
        return s;
    }

    public static class Builder<T2 extends ManagedObject> {
        private final FetchRequest<T2> mFetchRequest;

        public Builder(Class<T2> entityClass, ManagedObjectStorage mos) {
            mFetchRequest = new FetchRequest<T2>(entityClass, mos);
        }

        public Builder<T2> setFetchLimit(int limit) {
            if(limit < 1) {
                // Zero or negative limits become -1, which fetch treats as no limit.
                limit = -1;
            }
            mFetchRequest.mFetchLimit = limit;
            return this;
        }

        public Builder<T2> addSortDescriptor(SortDescriptor sortDescriptor) {
            if(mFetchRequest.mSortDescriptors == null) {
                mFetchRequest.mSortDescriptors = new ArrayList<SortDescriptor>();
            }
            mFetchRequest.mSortDescriptors.add(sortDescriptor);
            return this;
        }

        public Builder<T2> setPredicate(String predicate, String... arguments) {
            // The predicate is a selection clause whose ? placeholders are filled from the
            // arguments in order, as in setPredicate("age > ?", "30").
            mFetchRequest.mPredicateArguments = arguments;
            mFetchRequest.mPredicateString = predicate;
            return this;
        }

        public FetchRequest<T2> build() {
            // Returns the builder's own instance, so later builder calls still change a request
            // that has already been built.
            return mFetchRequest;
        }
    }
}
