package com.welvodex.incrowd.android.framework.form;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.welvodex.incrowd.android.framework.form.item.JsonFormParser;
import com.welvodex.incrowd.android.framework.form.item.SectionFormItem;

/**
 * Parses a JSON form from a Uri on a background thread and yields the root section item built by
 * JsonFormParser; the result is taken up outside this class, which defines no onPostExecute.
 */
public class ParseJsonFormTask extends AsyncTask<Uri, Void, SectionFormItem> 
{
	Context mContext;
	public ParseJsonFormTask(Context context) 
	{
		// Keeps the application context so the running task holds no reference to a short-lived
		// Activity.
		mContext = context.getApplicationContext();
	}

	@Override
	protected SectionFormItem doInBackground(Uri... uris) 
	{
		JsonFormParser jfp = new JsonFormParser(mContext);
		// Only the first Uri is parsed, so execute must be given at least one.
		return jfp.parseForm(uris[0]);		
	}
}
