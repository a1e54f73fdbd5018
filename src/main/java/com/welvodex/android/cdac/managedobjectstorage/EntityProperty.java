/*
 * Describes how one field of a ManagedObject subclass maps to a table column. The Java wrapper
 * type is reduced to an ISA code that decides three things: the SQLite column type, how a value is
 * bound to a Statement on write, and which Cursor getter is used on read. Field access goes
 * through reflection by variable name, searching the object's class and then its superclasses, so
 * the field may be private or inherited. Instances come from the buildProperty factories and are
 * registered on an EntityDescription, which calls getColumnName, getSQLiteType and isKey when
 * building the table definition.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Date;

public class EntityProperty<T> {
    /**
     * Bit flag within the options mask; isKey tests only this bit.
     */
    public final static int OPTION_PRIMARY_KEY = 0x00000001;

    /**
     * Represents the supported Internal Storage Class of
     * the property
     */
    public final static int ISA_INVALID  = 0x00000000;
    /**
     * Shares the value 0 with ISA_INVALID, so getSQLiteType reports BLOB for any class that getISA
     * does not recognise.
     */
    public final static int ISA_BLOB     = 0x00000000;
    public final static int ISA_INTEGER  = 0x00000002;
    public final static int ISA_DOUBLE   = 0x00000003;
    public final static int ISA_FLOAT    = 0x00000004;
    public final static int ISA_TEXT     = 0x00000005;
    public final static int ISA_DATETIME = 0x00000006;
    public final static int ISA_BOOLEAN  = 0x00000007;
    public final static int ISA_LONG  = 0x00000008;

    /**
     * The NULL option (which is used when the value is, well.. NULL
     */
    public final static int ISA_NULL     = ISA_INVALID;

    /**
     * Internal ISA type
     */
    private final int mIsa;

    /**
     * The column name
     */
    private final String mColumnName;

    /**
     * The variable name on the ManagedObject sub-class
     */
    private final String mVariableName;

    /**
     * The default value of the field/column
     */
    private final T mDefaultValue;

    /**
     * The bitmasked options
     *
     * @see EntityProperty#OPTION_PRIMARY_KEY
     */
    private final int mOptions;

    public EntityProperty(String variableName, Class<T> classType, T defaultValue, String columnName, int options) {
        mVariableName = variableName;
        // A null or empty column name falls back to the variable name, so a property for variable
        // "title" with no column name is stored in column `title`.
        if (true == TextUtils.isEmpty(columnName)) {
            mColumnName = variableName;
        } else {
            mColumnName = columnName;
        }
        mDefaultValue = defaultValue;
        mOptions = options;
        // The ISA is fixed here from the declared class, whereas bindValueToStatement decides by
        // the runtime class of each value.
        mIsa = getISA( classType );
    }


    public T getDefaultValue() {
        return mDefaultValue;
    }

    public int getOptions() {
        return mOptions;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public String getVariableName() {
        return mVariableName;
    }

    /**
     * Maps a Java type to its ISA code.
     */
    private static int getISA(Class<?> aClass) {
        // Only the exact wrapper classes match; primitive classes such as int.class, subclasses
        // such as java.sql.Date, and any other type become ISA_INVALID.
        int isa;
        if(Integer.class.equals(aClass)) {
            isa = ISA_INTEGER;
        }
        else if(Long.class.equals(aClass)) {
          isa = ISA_LONG;
        }
        else if(Boolean.class.equals(aClass)) {
            isa = ISA_BOOLEAN;
        }
        else if(Double.class.equals(aClass)) {
            isa = ISA_DOUBLE;
        }
        else if(Float.class.equals(aClass)) {
            isa = ISA_FLOAT;
        }
        else if(String.class.equals(aClass)) {
            isa = ISA_TEXT;
        }
        else if(Date.class.equals(aClass)) {
            isa = ISA_DATETIME;
        }
        else {
            isa = ISA_INVALID;
        }
        return isa;
    }


    public String getSQLiteType() {
        String t = null;
        switch(mIsa) {
            case ISA_BLOB     : t = "BLOB"; break;
            // Integer and Long share the INTEGER type; Double and Float share REAL.
            case ISA_INTEGER  : case ISA_LONG :t = "INTEGER"; break;
            case ISA_DOUBLE   : case ISA_FLOAT :t = "REAL"; break;
            case ISA_TEXT     : t = "TEXT"; break;
            // Dates are declared REAL, while bindValueToStatement writes them as epoch
            // milliseconds through bindLong and set reads them back with getLong.
            case ISA_DATETIME : t = "REAL"; break;
            // Every code that getISA can return is covered, so a property built through the
            // constructor never yields a null type.
            case ISA_BOOLEAN  : t = "BOOLEAN"; break;
        }
        return t;
    }

    /**
     * Binds at the 1-based position idx chosen by the caller, which counts up across its property
     * list. The branch is chosen by the value's runtime class; a value of any other class is only
     * logged, and its slot is left unbound.
     */
    protected void bindValueToStatement(ManagedObject entity, Statement stmt, int idx) {
        T value = get(entity);
        if(value == null) {
            stmt.bindNull(idx);
        } else {
            Class<T> classType = (Class<T>) value.getClass();
            if(classType==null) {
                stmt.bindNull(idx);
            } else if(Integer.class.equals(classType)) {
                stmt.bindLong(idx, (Integer) value);
            }else if(Long.class.equals(classType)) {
                stmt.bindLong(idx, (Long) value);
            } else if(Boolean.class.equals(classType)) {
                // Booleans are stored as 1 or 0, matching the 1 == getLong test used when reading
                // back.
                stmt.bindLong(idx, true==(Boolean)value ? 1 : 0 );
            }  else if(Double.class.equals(classType)) {
                stmt.bindDouble(idx, (Double) value );
            } else if(Float.class.equals(classType)) {
                stmt.bindDouble(idx, (Float) value );
            } else if(String.class.equals(classType)) {
                stmt.bindString(idx, (String) value );
            } else if(Date.class.equals(classType)) {
                // Dates become milliseconds since the epoch, so new Date(1000) binds 1000.
                stmt.bindLong(idx, ((Date) value).getTime() );
            } else {
                MOSLog.log(
                        Log.WARN,
                        this.getClass(),
                        "bindValueOfObjectToStatement()",
                        "unknown type :" + classType.getSimpleName()
                );
            }
        }
    }

    public boolean isKey() {
        // Masks the options with OPTION_PRIMARY_KEY, so options 0x3 give 0x1 and count as a key,
        // while options 0 do not.
        return 0x01 == (getOptions() & OPTION_PRIMARY_KEY);
    }

    /**
     * Reads this property's column from the cursor's current row and assigns it to the field. It
     * returns false when the column is missing from the result set, when the ISA has no reader
     * here (the shared 0 code), or when the field cannot be assigned.
     */
    protected boolean set(ManagedObject obj, Cursor cursor) {
        boolean success = false;
        String column = getColumnName();
        String variable = getVariableName();
        int colIdx = cursor.getColumnIndex(column);
        if (-1 == colIdx) {
            // Column name did not exist in the result set...
            MOSLog.log(
                    Log.WARN,
                    getClass(),
                    "set()",
                    String.format("column %s does not exist!", column)
            );
        } else if (true == cursor.isNull(colIdx)) {
            // A SQL NULL assigns the default value, which is null for properties built without
            // one.
            success = set(obj, variable, getDefaultValue() );
        } else {
            switch (mIsa) {
                case ISA_INTEGER:
                    // Each getter yields a primitive that is boxed before reflection assigns it,
                    // so the field must accept that wrapper or its primitive.
                    success = set(obj, variable, cursor.getInt(colIdx));
                    break;
                case ISA_DOUBLE:
                    success = set(obj, variable, cursor.getDouble(colIdx));
                    break;
                case ISA_FLOAT:
                    success = set(obj, variable, cursor.getFloat(colIdx));
                    break;
                case ISA_TEXT:
                    success = set(obj, variable, cursor.getString(colIdx));
                    break;
                case ISA_DATETIME:
                    success = set(obj, variable, new Date(cursor.getLong(colIdx)));
                    break;
                case ISA_BOOLEAN:
                    // Any stored value other than 1 reads back as false.
                    success = set(obj, variable, 1 == cursor.getLong(colIdx));
                    break;
                case ISA_LONG:
                    success = set(obj, variable, cursor.getLong(colIdx));
                    break;
            }
        }
        return success;
    }

    /**
     * Walks from the runtime class up through every superclass, including ManagedObject and
     * Object, until a declared field with that name is found. A field redeclared in a subclass
     * therefore wins over the superclass one.
     */
    private static boolean set(ManagedObject obj, String fieldName, Object fieldValue)
    {
        boolean success = false;

        Class<?> clazz = obj.getClass();
        while(clazz!=null)
        {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                final boolean oldAccessibleFlag = field.isAccessible();
                field.setAccessible(true);
                field.set(obj, fieldValue);
                field.setAccessible(oldAccessibleFlag);
                success = true;
                return success;
            } catch( NoSuchFieldException nsfe ) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                // Any other reflection failure, such as a value the field's type cannot hold, is
                // logged and ends the search with false instead of trying superclasses.
                MOSLog.log(
                        Log.ERROR,
                        EntityProperty.class,
                        "EntityDescription.set()",
                        String.format("Unable to assign field %s on %s", fieldName, obj.getClass().getSimpleName()),
                        e
                );
                return success;
            }
        }
        return success;
    }

    /**
     * Uses the same lookup as the static set but stops before ManagedObject itself, so a field
     * declared on ManagedObject is never read. A field missing from the whole chain is logged and
     * yields null, which callers bind as NULL.
     */
    protected T get(ManagedObject obj)
    {
        T value = null;
        Class<?> clazz = obj.getClass();
        String fieldName = getVariableName();
        while(clazz!=null && false == ManagedObject.class.equals(clazz))
        {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                final boolean oldAccessibleFlag = field.isAccessible();
                field.setAccessible(true);
                value = (T) field.get(obj);
                field.setAccessible(oldAccessibleFlag);
                return value;
            } catch( NoSuchFieldException nsfe )
            {
                clazz = clazz.getSuperclass();
            } catch (Exception e)
            {
                MOSLog.log(
                        Log.ERROR,
                        this.getClass(),
                        "get()",
                        String.format("Unable to retrieve %s value from %s due to:", fieldName, obj.getClass().getSimpleName()),
                        e
                );
                return null;
            }
        }
        MOSLog.log(
                Log.WARN,
                this.getClass(),
                "get()",
                String.format("Unable to find %s on class %s", fieldName, obj.getClass().getSimpleName())
        );

        return value;
    }

    /**
     * The shorter overloads pass the variable name as the column name, options 0 (not a key) and a
     * null default unless one is given.
     */
    public static <T2> EntityProperty<T2> buildProperty(String variableName, Class<T2> classType) {
        return buildProperty(variableName, classType, null, variableName, 0);
    }

    public static <T2> EntityProperty<T2> buildProperty(String variableName, Class<T2> classType, T2 defaultValue) {
        return buildProperty(variableName, classType, defaultValue, variableName, 0);
    }
    /**
     * A key property is built as buildProperty("id", Long.class, OPTION_PRIMARY_KEY).
     */
    public static <T2> EntityProperty<T2> buildProperty(String variableName, Class<T2> classType, int options) {
        return buildProperty(variableName, classType, null, variableName, options);
    }

    public static <T2> EntityProperty<T2> buildProperty(String variableName, Class<T2> classType, T2 defaultValue, String columnName, int options) {
        EntityProperty<T2> property = new EntityProperty<T2>(variableName, classType, defaultValue, columnName, options);
        return property;
    }
}
