/*
 * Jackson helpers built around one lazily created ObjectMapper whose date format is the ISO 8601
 * pattern from DateTimeUtils, used for both reading and writing. Two functions bind a single
 * object, or a run of objects, from a parser the caller has already positioned.
 */
package com.welvodex.incrowd.android.framework.utils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class JsonParseUtils
{

    private static ObjectMapper sObjectMapper = null;

    public static ObjectMapper getSharedObjectMapper()
    {
        if (sObjectMapper == null)
        {
            sObjectMapper = new ObjectMapper();

            final SimpleDateFormat dateFormat = DateTimeUtils.ISO8601DateFormat;

            sObjectMapper.setDateFormat(dateFormat);

        }
        return sObjectMapper;
    }
    
    /**
     * Parses a collection of objects from an initialized parser.
     */
    public static <T> List<T> parseCollection(JsonParser parser, ObjectMapper objectMapper,
            TypeReference<T> typeReference) throws JsonParseException, IOException
    {
        final List<T> result;
        result = new ArrayList<T>();
        JsonToken token;
        // Reading stops at the first token that does not start an object. With the parser on the
        // START_ARRAY of [{..},{..}], two objects are read and the loop ends at END_ARRAY; an
        // empty array yields an empty list.
        while ((token = parser.nextToken()) == JsonToken.START_OBJECT)
        {
            final T object = objectMapper.readValue(parser, typeReference);
            result.add(object);
        }
        return result;
    }

    /**
     * Parses an object from an initialized parser.
     */
    public static <T> T parseObject(JsonParser parser, ObjectMapper objectMapper, TypeReference<T> typeReference)
            throws JsonParseException, IOException
    {

        final T result = objectMapper.readValue(parser, typeReference);

        return result;
    }
}
