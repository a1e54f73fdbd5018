package com.welvodex.incrowd.android.framework.fragment.extras.rows;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves {@link DetailRow}s. You can reimplement this class to supply
 * your own set of {@link DetailRow} implementations.
 * This resolver supports any type by including a {@link TextDetailRow} object for every type unbeknown.
 *
 */
public class DetailRowResolver {

    /**
     * Holds constants of all available types supported. See {@link ExtrasDefinition}.
     *
     */
    public static class RowTypes {

        /**
         * Compared against ExtrasDefinition.getType(). Only TYPE_UNKNOWN is registered by default;
         * the other types need register().
         */
        public static final String TYPE_HEADER = "header";
        public static final String TYPE_LOCATION = "lat_long";
        public static final String TYPE_PHONE = "phone";
        public static final String TYPE_STRING = "string";
        public static final String TYPE_TEXT = "text";
        public static final String TYPE_EMAIL = "email";
        public static final String TYPE_BOOL = "bool";
        public static final String TYPE_URL = "url";

        /** Type unknown, using a default {@link DetailRow} implemenation. */
        public static final String TYPE_UNKNOWN = "type_unknown";

        private RowTypes() {
            //hide constructor
        }
    }

    /** setup logging */
    protected static final String TAG = "DynamicDetailsResolver";

    /** Map of registere types */
    private Map<String, Class<? extends DetailRow>> mRowTypes = new HashMap<String, Class<? extends DetailRow>>();

    public DetailRowResolver() {
        // resolve uses this class for any type without its own entry. Registering TYPE_UNKNOWN
        // again replaces this fallback.
        register(RowTypes.TYPE_UNKNOWN, TextDetailRow.class);
    }

    /**
     *
     * @param type the type
     * @param rowClazz the corresponding class implementation
     */
    public void register(String type, Class<? extends DetailRow> rowClazz) {
        // A later registration for the same type replaces the earlier one.
        mRowTypes.put(type, rowClazz);
    }

    /**
     * Tries to resolve a {@link DetailRow} matching the {@link ExtrasDefinition#getType()}.
     *
     * @param definition
     * @return the resolved row object, or a {@link TextDetailRow} if it could not be instantiated.
     */
    public DetailRow resolve(ExtrasDefinition definition) {

        try {
            // A type with no entry, including a null type, falls back to the TYPE_UNKNOWN class.
            Class<? extends DetailRow> rowClass = mRowTypes.get(definition.getType());
            if (rowClass == null) {
                rowClass = mRowTypes.get(RowTypes.TYPE_UNKNOWN);
            }

            Constructor<? extends DetailRow> ctor;
            // Each registered class needs a constructor taking exactly one ExtrasDefinition. A
            // non-public one is found here, but newInstance then throws IllegalAccessException and
            // the fallback below is used.
            ctor = rowClass.getDeclaredConstructor(ExtrasDefinition.class);
            return ctor.newInstance(definition);
        } catch (InvocationTargetException e) {
            // Reflection failures, including an exception thrown inside the row's constructor, are
            // logged and end in the TextDetailRow fallback instead of propagating.
            DLog.e(TAG, getClass().getSimpleName() + ".resolve()", e);
        } catch (NoSuchMethodException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".resolve()", e);
        } catch (InstantiationException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".resolve()", e);
        } catch (IllegalAccessException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".resolve()", e);
        }

        // Reached only after a logged failure.
        return new TextDetailRow(definition);
    }

}
