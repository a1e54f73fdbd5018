package com.welvodex.incrowd.android.framework.form.item;

import android.content.Context;
import android.net.Uri;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Json form parser.
 * 
 * Returns the parsed form or null on failure
 */
public class JsonFormParser{
	final static String TAG = "JsonFormParser";
	
	Context mContext = null;
	
	public JsonFormParser(Context context){
		// Only the application context is kept, so the parser does not hold on to a shorter-lived
		// context.
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Parses the indicated form
	 * @param formUri The uri of the form. May be an http: / https: url, assets: path or file: path
	 * @return A nullable SectionFormItem. A null object indicates that an exception occurred during parsing 
	 */
	public SectionFormItem parseForm(Uri formUri){
		SectionFormItem form = null;
		
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jsonFactory = mapper.getFactory();
		JsonParser jsonParser = null;
		InputStream jsonInputStream = null;
		
		try{
			jsonInputStream = createJsonInputStream(formUri);
			jsonParser = jsonFactory.createParser(jsonInputStream);
			
			// Create the form, parsing is fully handled by Jackson
			form = jsonParser.readValueAs(SectionFormItem.class);
			// Links parents and then bindings. A failure here, such as an unresolved binding
			// source, lands in the catch below and yields null.
			form.postParseInitialize();
			
		}catch(IOException e){
			DLog.e(TAG, this.getClass().getSimpleName() + ".doInBackground() parsing failed", e);
			form = null;
		} catch(Exception e){
			DLog.e(TAG, this.getClass().getSimpleName() + ".doInBackground() parsing failed", e);
			form = null;
		} finally {
			// Both resources are closed on every path, whether parsing succeeded or not.
			IOUtils.closeSilently(jsonInputStream);
			IOUtils.closeSilently(jsonParser);
		}
		return form;
	}
	
	/**
	 * Creates an input stream for the resource
	 * @param formUri The resource url
	 * @return An open input stream. MUST be closed by the caller
	 * @throws IOException On failure to retrieve the stream for the resource 
	 */
	protected InputStream createJsonInputStream(Uri formUri) throws IOException{
		// Schemes are matched case-insensitively and by prefix, so "http" and "https" both take
		// the internet branch.
		String scheme = formUri.getScheme().toLowerCase();
		InputStream stream = null;
		if(scheme.startsWith("http")){
			stream = streamFromInternet(formUri);
		}else if(scheme.startsWith("assets")){
			stream = streamFromAssets(formUri);
		}else if(scheme.startsWith("file")){
			stream = streamFromFile(formUri);
		}else{
			// Any other scheme throws UnsupportedOperationException rather than IOException.
			stream = streamFromUnkown(formUri);
		}
		return stream;
	}
	
	protected InputStream streamFromInternet(Uri formUri) throws IOException {
		return HttpRequest.get(formUri.toString()).responseStream();
	}
	
	protected InputStream streamFromAssets(Uri formUri) throws IOException {
		String fullPath = formUri.getHost() + formUri.getPath();
		return mContext.getAssets().open(fullPath);
	}
	
	protected InputStream streamFromFile(Uri formUri) throws IOException {
		return new FileInputStream(formUri.getPath());
	}
	
	protected InputStream streamFromUnkown(Uri formUri) throws IOException {
		throw new UnsupportedOperationException("not yet implemented");
	}
}
