/*
 * Deprecated base for API jobs that stream-parse a JSON envelope and report an ApiJobResult.
 * handleResponseStream reads the top-level object field by field: a "result" flag is only logged,
 * the key from getObjectKey plus "-collection" is parsed as a list for handleCollection, the bare
 * key is parsed as one object for handleObject, and other keys are skipped. handleOutput
 * serialises getBody as a JSON object when a subclass supplies one. handleError turns an error
 * body into an IncrowdException. Subclasses supply the keys, type reference and handlers, and the
 * default handlers accept everything.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Base class for API jobs that parse the json coming from the Incrowd API.
 *
 * <p>The json top-level key for a collection must be the same
 * as the json key for object plus "-collection", so for instance "menu-collection"
 * and "menu".
 *
 * <p>When moving json -> dto:
 *
 * <li>Close your parsers after use
 * <li>Close your readers after use
 *
 * You can use JsonParseUtils for parsing collections and objects to get
 * the Closable hazards quickly sorted.
 *
 * @param <T>
 */
@Deprecated
public abstract class JsonApiJob<T> extends APIJob {

    public JsonApiJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    /**
     * For an object key of "menu" this gives "menu-collection".
     */
    private String getCollectionKey() {
        return getObjectKey() + "-collection";
    }

    protected abstract String getObjectKey();

    /**
     * Apply DTO objects to the entities.
     */
    protected ApiJobResult handleCollection(List<T> collection) {
        // The default accepts the list; a subclass that returns Error stops the parse loop after
        // this field.
        return ApiJobResult.Ok;
    }

    protected ApiJobResult handleObject(T object) {
        return ApiJobResult.Ok;
    }

    /**
     * Optional. This provides a way to write output to the request.
     */
    protected Map<String, ?> getBody() {
        return null;
    }

    protected TypeReference<T> getTypeReference() {
        return null;
    }

    protected ObjectMapper getObjectMapper() {
        return JsonParseUtils.getSharedObjectMapper();
    }

    protected JsonFactory getJsonFactory() {
        return getObjectMapper().getFactory();
    }

    @Override
    protected final ApiJobResult handleResponseStream(InputStream input) {
        Reader reader = new InputStreamReader(input);

        // Any parse or read failure is logged and becomes Error below; the reader is closed in
        // every case.
        try {
            return parseFromReader(reader);
        } catch (JsonParseException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".handleReader()", e);
        } catch (IOException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".handleReader()", e);
        } finally {
            IOUtils.closeSilently(reader);
        }

        return ApiJobResult.Error;
    }

    private ApiJobResult parseFromReader(Reader reader) throws JsonParseException, IOException {
        ApiJobResult result = ApiJobResult.Ok;
        JsonParser jp = null;

        ObjectMapper mapper = getObjectMapper();
        JsonFactory factory = getJsonFactory();
        jp = factory.createParser(reader);

        String fieldname = null;

        // START_OBJECT
        jp.nextToken();

        JsonToken token;
        // The loop ends at the closing brace of the top-level object, at end of input, or once a
        // handler has returned Error. The opening START_OBJECT was already consumed just above.
        while ((token = jp.nextToken()) != null && token != JsonToken.END_OBJECT && ApiJobResult.Error != result) {
            fieldname = jp.getCurrentName();
            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

            if (true == "result".equals(fieldname)) {
                // A false flag is only logged; result is left unchanged, so the job can still
                // finish Ok.
                boolean b = Boolean.parseBoolean(jp.getText());
                if (!b) {
                    DLog.d(TAG, getClass().getSimpleName() + ".parseFromReader() request FAILED! " + this);
                }
            } else {
                if (true == getCollectionKey().equals(fieldname)) {
                    // The parser sits on START_ARRAY here, so the whole array is consumed as one
                    // list.
                    List<T> collection = JsonParseUtils.parseCollection(jp, mapper, getTypeReference());
                    result = handleCollection(collection);
                } else if (true == getObjectKey().equals(fieldname)) {
                    T c = JsonParseUtils.parseObject(jp, mapper, getTypeReference());
                    result = handleObject(c);
                } else {
                    DLog.e(TAG, getClass().getSimpleName() + "unknown field: '" + fieldname + "'");
                    // Skips a nested object or array so that the next iteration lands on the next
                    // top-level field; for a scalar value it does nothing.
                    jp.skipChildren();
                    try {
                        throw new IllegalStateException("Unrecognized field '" + fieldname + "'!");
                    } catch (Exception e) {
                    }

                }
            }
        }

        IOUtils.closeSilently(jp);

        return result;
    }

    @Override
    protected ApiJobResult handleOutput(HttpRequest request) {
        Map<String, ?> body = getBody();
        // With no body, nothing is written and the request is left unchanged.
        if (body == null) {
            return ApiJobResult.Ok;
        }

        JsonFactory jf = new JsonFactory();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        JsonGenerator jg = null;
        try {
            jg = jf.createGenerator(baos);
            jg.writeStartObject();

            for (Map.Entry<String, ?> e : body.entrySet()) {
                // Each map entry becomes a field of one top-level object; for example, a single
                // entry name=x gives {"name":"x"}.
                jg.writeObjectField(e.getKey(), e.getValue());
            }

            jg.writeEndObject();

        } catch (IOException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".handleOutput()", e);
            return ApiJobResult.Error;
        } finally {
            // Closing the generator flushes its buffered output into baos, which has to happen
            // before the bytes are read below.
            IOUtils.closeSilently(jg);
        }

        request.writeBody(new ByteArrayInputStream(baos.toByteArray()));
        return ApiJobResult.Ok;
    }

    @Override
    protected void handleError(InputStream input) throws IncrowdException {

        Reader reader = new InputStreamReader(input);

        // Every path through this block throws: the server's own code and message when the body
        // carries them, or a fixed app code otherwise.
        try {
            ObjectMapper mapper = getObjectMapper();
            JsonFactory factory = getJsonFactory();
            JsonParser jp = factory.createParser(input);
            JsonObjects.ApiBaseResponse response = mapper.readValue(jp, new TypeReference<JsonObjects.ApiBaseResponse>(){});

            // An error body with no error object still throws, with the generic connection-issue
            // code.
            if (response == null ||
                response.error == null) {
                throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, "No error");
            }
            throw new IncrowdException(response.error.code, response.error.message);
        } catch (JsonParseException | JsonMappingException e) {
            throw new IncrowdException(ErrorCodes.APP_JSON_PARSE_ERROR, e);
        } catch (IOException ioe) {
            throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, ioe);
        } finally {
            IOUtils.closeSilently(reader);
        }
    }
}
