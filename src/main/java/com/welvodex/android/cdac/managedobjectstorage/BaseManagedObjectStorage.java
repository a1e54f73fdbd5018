package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implements common database functionality, like management of entity descriptions, upgrading,
 * rebuilding, reading and writing
 */
abstract class BaseManagedObjectStorage implements PersistentStorage.PersistentStorageListener {


    private PersistentStorage mPersistentStorage = null;

    /**
     * The read-write lock ensures no more than one thread is editing the database at once, or
     * deleting it, or rebuilding it...
     */
    private final ReentrantReadWriteLock mReadWriteCombinedLock = new ReentrantReadWriteLock();
    private final Lock mReadLock = mReadWriteCombinedLock.readLock();
    private final Lock mWriteLock = mReadWriteCombinedLock.writeLock();

    /**
     * Our array of entity descriptions
     */
    private final Map<Class<? extends ManagedObject>, EntityDescription> mEntityDescriptions = new HashMap<Class<? extends ManagedObject>, EntityDescription>();

    /**
     * onConstruction runs before openStorage because it registers entities, and
     * createStorageEntities only creates tables for what is in mEntityDescriptions at that point.
     * The listener is set first so the callbacks from opening reach this object. onConstruction
     * also runs before any subclass constructor body or field initializer, so an override must not
     * rely on subclass fields.
     */
    BaseManagedObjectStorage(PersistentStorage storage) {
        mPersistentStorage = storage;
        mPersistentStorage.setListener(this);
        onConstruction();
        mPersistentStorage.openStorage();
        MOSLog.log(2, this.getClass(), "constructor()", "Storage opened:" + mPersistentStorage.isOpen());
    }

    /**
     * Used to initialize the underlying persistent storage
     *
     * @param storage the persistent storage abstraction
     */
    @Override
    public void onCreate(PersistentStorage storage) {
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "onCreate()",
                "start initializing entities on " + storage
        );
        createStorageEntities();
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "onCreate()",
                "entities created on " + storage
        );
    }

    /**
     * Used to initialize the underlying persistent storage. By default, it removes the storage
     * entities and them recreates them.
     *
     * @param storage     the underlying storage abstraction
     */
    @Override
    public void onUpgrade(PersistentStorage storage, int oldVersion, int newVersion) {
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "onUpgrade()",
                String.format("upgrading storage from %d to %d", oldVersion, newVersion)
        );
        // An upgrade drops every registered table and creates it again, so all stored rows are
        // lost whatever the two versions are.
        clearStorageEntities();
        this.onCreate(storage);
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "onUpgrade()",
                "storage upgrade finished"
        );
    }

    /**
     * Used to open the underlying persistent storage. Currently, this method only logs, and is
     * the default implementation used. You can override this to add opening actions to your
     * storage, or factor this out if you implement PersistentStorageListener yourself for you
     * own concrete ManagedObjectStorage.
     *
     * @param storage the persistent storage abstraction
     */
    @Override
    public void onOpen(PersistentStorage storage) {
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "onOpen()",
                "opening storage"
        );
    }

    /**
     * Closes the storage, but does not delete it! Persistence should still be available when
     * next opened.
     */
    public void closeStorage() {
        // The write lock waits for running reads and transactions to finish, so storage is not
        // closed under them.
        mWriteLock.lock();
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "closeStorage()",
                "closing storage"
        );
        mPersistentStorage.closeStorage();
        MOSLog.log(
                Log.VERBOSE,
                this.getClass(),
                "closeStorage()",
                "closed storage"
        );
        mWriteLock.unlock();
    }

    /**
     * Delete the storage.
     */
    public void deleteStorage() {
        // Holding the write lock keeps reads and transactions out while the storage is removed.
        mWriteLock.lock();
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "deleteStorage()",
                "delete storage"
        );
        mPersistentStorage.deleteStorage();
        MOSLog.log(
                Log.VERBOSE,
                this.getClass(),
                "deleteStorage()",
                "deleted storage"
        );
        mWriteLock.unlock();
    }

    /**
     * Creates all entities on the database
     */
    protected void createStorageEntities() {
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "createStorageEntities()",
                "start creating entities on persistent storage"
        );
        // A failure on any table skips setTransactionSuccessful and is only logged, so the caller
        // never sees it.
        try {
            beginTransaction();
            for (EntityDescription ed : mEntityDescriptions.values()) {
                mPersistentStorage.execSQL(ed.getCreateQuery());
                MOSLog.log(
                        Log.VERBOSE,
                        this.getClass(),
                        "createStorageEntities()",
                        "created " + ed.getTableName()
                );
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            MOSLog.log(
                    Log.ERROR,
                    this.getClass(),
                    "createStorageEntities() ",
                    null,
                    e
            );
        } finally {
            endTransaction();
        }
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "createStorageEntities()",
                "start clearing entities from persistent storage."
        );
    }

    /**
     * Removes all entities from the storage. Usually used just prior to recreating the entities
     * again, such as when upgrading.
     */
    protected void clearStorageEntities() {
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "clearStorageEntities()",
                "start removing entities from persistent storage."
        );
        // Each drop has its own try because DROP TABLE fails on a missing table. That happens, for
        // example, for an entity registered after the storage was first created, and it must not
        // stop the other drops.
        beginTransaction();
        for (EntityDescription ed : mEntityDescriptions.values()) {
            try {
                mPersistentStorage.execSQL(ed.getDropQuery());
            } catch (Exception e) {
                MOSLog.log(
                        Log.DEBUG,
                        this.getClass(),
                        "clearTables() Table did not exist before?!",
                        null,
                        e
                );
            }
        }
        setTransactionSuccessful();
        endTransaction();
        MOSLog.log(
                Log.INFO,
                this.getClass(),
                "clearStorageEntities()",
                "entities removed from persistent storage."
        );
    }

    /**
     * Drops and recreates all tables in the underlying SQLite base
     */
    public void resetStorage() {
        try {
            // This outer transaction holds the write lock across the drop and the create. The
            // nested begin/end calls in the two helpers re-enter the same lock, and no reader can
            // run while the tables are missing.
            beginTransaction();
            clearStorageEntities();
            createStorageEntities();
            setTransactionSuccessful();
        } catch (Exception e) {
            MOSLog.log(
                    Log.ERROR,
                    this.getClass(),
                    "resetStorage()",
                    null,
                    e
            );
        } finally {
            endTransaction();
        }
    }


    /**
     * An unregistered class gives a null description; the resulting exception is caught and only
     * logged.
     */
    public void deleteAll(Class< ? extends ManagedObject> clazz) {
        try {
            beginTransaction();
            EntityDescription ed = getEntityDescription(clazz);
            mPersistentStorage.execSQL(ed.getDeleteAllQuery());
            setTransactionSuccessful();
        } catch (Exception e) {
            MOSLog.log(
                    Log.ERROR,
                    this.getClass(),
                    "resetStorage()",
                    null,
                    e
            );
        } finally {
            endTransaction();
        }
    }

    /**
     * This is the same as iterating over the list of managed objects and calling save(ManagedObject) on them.
     * It sets up and closes only one transaction for all items on the list.
     * @param managedObjects A list of ManagedObjects. Can be of mixed type. Can be empty. Can not be null.
     */
    public <T extends ManagedObject> void save(List<T> managedObjects) {
        // writableQuery rethrows, so one failing item stops the loop, skips
        // setTransactionSuccessful and reaches the caller after endTransaction.
        try {
            beginTransaction();
            for (T mo : managedObjects) {
                saveInternal(mo);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }

    }

    /**
     * Inserts or updates the given object in the database
     */
    public void save(ManagedObject mo) {

        try {
            beginTransaction();
            saveInternal(mo);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * This is the same as iterating over the list of managed objects and calling delete(ManagedObject) on them.
     * It sets up and closes only one transaction for all items on the list.
     * @param managedObjects A list of ManagedObjects. Can be of mixed type. Can be empty. Can not be null.
     */
    public <T extends ManagedObject> void delete(List<T> managedObjects) {
        try {
            beginTransaction();
            for (T object : managedObjects) {
                deleteInternal(object);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Deletes the given object from the database
     */
    public void delete(ManagedObject mo) {
        try {
            beginTransaction();
            deleteInternal(mo);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }


    /**
     * The description is looked up by the exact runtime class, so only instances of a registered
     * class itself can be deleted.
     */
    private void deleteInternal(ManagedObject mo) {
        // Fetch the entity description and create the query
        EntityDescription ed = mEntityDescriptions.get(mo.getClass());
        List<String> primaryKeys = new ArrayList<String>();
        List<EntityProperty<?>> properties = new ArrayList<EntityProperty<?>>();

        // if a property is a key, add it to the key array list
        for (EntityProperty<?> p : ed.getProperties().values()) {
            // A null key is matched with IS NULL and gets no placeholder, so properties holds only
            // the bound keys, in placeholder order. Example: a=5, b=null gives "DELETE FROM `T`
            // WHERE `a` = ? AND `b` IS NULL", binding only a.
            if (true == p.isKey()) {
                if (null == p.get(mo)) {
                    primaryKeys.add(String.format("`%s` IS NULL", p.getColumnName()));
                } else {
                    primaryKeys.add(String.format("`%s` = ?", p.getColumnName()));
                    properties.add(p);
                }
            }
        }
        // At least one key property is needed; with none the WHERE clause is empty and the
        // statement fails in writableQuery.
        String primKeysString = TextUtils.join(" AND ", primaryKeys);
        String query = String.format("DELETE FROM `%s` WHERE %s", ed.getTableName(), primKeysString);
        writableQuery(mo, query, properties);
    }

    /**
     * INSERT OR REPLACE replaces the row with the same primary key, so save is an upsert. Without
     * a key, every save adds a row.
     */
    private void saveInternal(ManagedObject mo) {
        // Get the entity property descrption
        EntityDescription ed = mEntityDescriptions.get(mo.getClass());

        // make the question mark string
        String[] qMarks = new String[ed.getProperties().size()];
        Arrays.fill(qMarks, "?");

        // build the column name and bind value list
        List<EntityProperty<?>> properties = new ArrayList<EntityProperty<?>>(ed.getProperties().values());
        // Columns and bind values come from the same list, so their orders match. Example: id,
        // name gives "INSERT OR REPLACE INTO `T` (id,name) VALUES (?,?)".
        List<String> columns = new ArrayList<String>(properties.size());
        for (EntityProperty<?> p : properties) {
            columns.add(p.getColumnName());
        }
        // create the query string
        String query = String.format("INSERT OR REPLACE INTO `%s` (%s) VALUES (%s)", ed.getTableName(), TextUtils.join(",", columns), TextUtils.join(",", qMarks));
        writableQuery(mo, query, properties);
    }


    /**
     * Errors are logged and rethrown wrapped, so save and delete fail loudly, unlike table
     * creation. The statement is always closed; errors on close are ignored.
     */
    protected void writableQuery(ManagedObject obj, String query, List<EntityProperty<?>> properties) {
        Statement stmt = null;
        try {
            // create the statement
            stmt = mPersistentStorage.compileStatement(query);

            // bind the parameters
            int i = 1;
            for (EntityProperty<?> p : properties) {
                p.bindValueToStatement(obj, stmt, i);
                i++;
            }

            // execute the query
            stmt.execute();
        } catch (Exception exc) {
            MOSLog.log(
                    Log.ERROR,
                    this.getClass(),
                    "writableQuery()",
                    null,
                    exc
            );
            throw new RuntimeException(exc);
        } finally {
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception e) {
                }
        }
    }

    /**
     * Several readers may hold the read lock at once, but none while a transaction holds the write
     * lock. Returns null when the storage is not open or the query throws.
     */
    protected Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        boolean locked = false;
        try {
            mReadLock.lockInterruptibly();
            locked = true;
            if (true == mPersistentStorage.isOpen()) {
                cursor = mPersistentStorage.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            } else {
                MOSLog.log(
                        Log.WARN,
                        this.getClass(),
                        "query()",
                        "internal storage unavailable!"
                );
            }
        } catch (Exception exc) {
            MOSLog.log(
                    Log.ERROR,
                    getClass(),
                    "query()",
                    null,
                    exc
            );
        } finally {
            if (locked) {
                mReadLock.unlock();
            }
        }
        return cursor;
    }

    public void beginTransaction() {
        // The lock is taken before the storage transaction starts. endTransaction releases it only
        // after the transaction ends, so no other thread can start a transaction in between. Every
        // call must be paired with exactly one endTransaction on the same thread. Because the lock
        // is reentrant, callers may wrap several saves in one transaction.
        mWriteLock.lock();
        mPersistentStorage.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mPersistentStorage.setTransactionSuccessful();
    }

    public void endTransaction() {
        mPersistentStorage.endTransaction();
        mWriteLock.unlock();
    }

    /**
     * Gives you the entity description registered for the given class
     */
    protected EntityDescription getEntityDescription(Class<? extends ManagedObject> clazz) {
        return mEntityDescriptions.get(clazz);
    }

    /**
     * Returns null when the class is not registered or cannot be instantiated; newInstance needs
     * an accessible no-argument constructor.
     */
    public <T extends ManagedObject> T getEntityInstance(Class<T> clazz) {
        T entity = null;
        EntityDescription ed = getEntityDescription(clazz);
        if (null != ed) {
            try {
                entity = clazz.newInstance();
                entity.setEntityDescription(ed);
            } catch (Exception e) {
                MOSLog.log(
                        Log.ERROR,
                        this.getClass(),
                        "getEntityInstance()",
                        "entity instantiation failed:" + clazz.getSimpleName(),
                        e
                );
            }
        } else {
            MOSLog.log(
                    Log.INFO,
                    this.getClass(),
                    "getEntityInstance()",
                    "Entity not registered:" + clazz.getSimpleName()
            );
        }
        return entity;
    }

    /**
     * Registers the entity on the managed object storage in order to use them.
     */
    protected final void registerEntity(Class<? extends ManagedObject> aClass) {

        // The map is a plain HashMap, so registration should finish before other threads use the
        // storage, for example inside onConstruction.
        EntityDescription ed = new EntityDescription(aClass);

        Class<? extends ManagedObject> clazz = aClass;
        while (null != clazz && false == ManagedObject.class.equals(clazz)) {
            try {
                Method m = clazz.getMethod("registerProperties", EntityDescription.class);
                // registerProperties must be public and static: it is found with getMethod and
                // invoked with a null receiver.
                m.invoke(null, ed);
                clazz = (Class<? extends ManagedObject>) clazz.getSuperclass();
            } catch (Exception e) {
                // Any failure returns before the description is stored, so the class stays
                // unregistered.
                MOSLog.log(
                        Log.ERROR,
                        this.getClass(),
                        "registerEntity()",
                        "entity registration failed",
                        e
                );
                // abort registration as something went wrong
                return;
            }
        }
        // Closing first makes later registerProperty calls on this description throw
        // IllegalStateException.
        ed.closeRegistration();
        mEntityDescriptions.put(aClass, ed);
    }

    /**
     * Called from the constructor before the storage is opened.
     */
    protected abstract void onConstruction();

}
