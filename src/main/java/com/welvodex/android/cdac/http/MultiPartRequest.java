package com.welvodex.android.cdac.http;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class MultiPartRequest extends HttpRequest
{
	/** Constants for HTTP headers */
	private static final String CONTENT_DISPOSITION = "Content-Disposition";

	private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data; boundary=";  

	/** Line separator required by multipart/form-data.  */
	private static final String CRLF = "\r\n";

	/** The boundary that will mark different content parts */
	private String mBoundary = null;

	/** Whether or not this is a multipart form */
	private boolean isMultiPart = Boolean.FALSE;
	/** Whether or not we've written the final boundary token */
	private boolean isFinalBoundaryWritten = Boolean.FALSE;

	/**
	 * Creates a new MultiPartRequest object with the url string
	 * @param url		The Url to create a request for
	 */
	public MultiPartRequest(String url) {
		super(url, HttpMethod.POST);
	}

	/**
	 * Set the boundary for this multipart request.  The boundary is replaced by an automatic 
	 * one when the first part is started.
	 * 
	 * @param boundary		The new boundary string
	 * @return				The formatter object for chaining multipart data
	 */
	public MultiPartRequest setBoundary(String boundary) {
		mBoundary = boundary;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvodex.android.cdac.http.HttpRequest#closeOutput()
	 */
	@Override
	protected void closeOutput() {
		if (Boolean.TRUE == isMultiPart && !isFinalBoundaryWritten) {
			write(CRLF + "--" + mBoundary + "--" + CRLF);
			isFinalBoundaryWritten = Boolean.TRUE;
		}
		super.closeOutput();
	}

	/**
	 *Indicates to the request that a multipart token needs to be written  . . . 
	 *auto-boundary support is initiated and "Content-Type" : "multipart/form-data; " 
	 *header option is added.
	 *
	 * @throws IOException				If writing the output stream throws an exception 
	 */
	protected void startPart() throws IOException
	{
		if (false == isMultiPart) {
			isMultiPart = Boolean.TRUE;
			setBoundary("boundary-" + System.currentTimeMillis());  
			requestHeader("Content-Type", CONTENT_TYPE_MULTIPART + mBoundary);
			// opening output stream
			openOutput();
			write("--" + mBoundary + CRLF);
		}
		else {
			write(CRLF + "--" + mBoundary + CRLF);
		}
	}

	/**
	 *Writes the headers for a new multipart form for name only (with no file or content-type headers)
	 * @param name					The name of the form part to send
	 * @return						The formatter object for chaining multipart data
	 */
	protected MultiPartRequest writePartHeaders(String name)
	{
		return writePartHeaders(name, null, null);
	}

	/**
	 * Write the headers for a new multipart form part
	 * 
	 * @param name					The name of the form part to send
	 * @param filename				The filename to submit with a form part or null if not providing a filename
	 * @param contentType			the content type to label the multi part value
	 * @return						The formatter object for chaining multipart data
	 */
	protected MultiPartRequest writePartHeaders(String name, String filename, String contentType)
	{
		// setup the contentDisposition
		String contentDisposition = "form-data; name=\"" + name + "\"";
		if (false == TextUtils.isEmpty(filename)) {
			contentDisposition += "; filename=\"" + filename + "\"";
		}
		write(CONTENT_DISPOSITION + ": " + contentDisposition + CRLF);

		// If a content type is passed in write it.
		if (false == TextUtils.isEmpty(contentType)) {
			write("Content-Type: " + contentType + CRLF);
		}   

		return write(CRLF); // empty line so server knows you've ended the headers & are sending contents
	}

	/**
	 * Writes a text multipart value as a Multi part server request
	 * 
	 * @param name		The multipart name
	 * @param value		The multipart value
	 * @return			The current MultiPartRequest chain which then has the added form data
	 * @throws HttpRequestException See {@link #multiPart(String, String, String)}
	 */
	public MultiPartRequest multiPart(final String name, final String value) throws HttpRequestException
	{
	    return multiPart(name, value, null);
	}
	
	/**
	 * Writes a text multipart value as a Multi part server request
	 * 
	 * @param name			The multipart name
	 * @param value			The multipart value
	 * @param contentType	The multipart value's content type
	 * @return				The current MultiPartRequest chain which then has the added form data
	 * @throws HttpRequestException If the call throws an IOException
	 */
	public MultiPartRequest multiPart(final String name, final String value, final String contentType)
			throws HttpRequestException
	{
		try {
			startPart();
			writePartHeaders(name, null, contentType);
			write(value); 
		} catch(IOException ex) {
			throw new HttpRequestException(ex);
		}
		return this;
	}

	/**
	 * Writes out a file multipart value to the server request
	 * 
	 * @param name					The multipart form name
	 * @param valueFile				The file object to transfer in the request
	 * @return						The formatter object for chaining multipart data
	 * @throws HttpRequestException See {@link #multiPart(String, InputStream, String, String)}
	 */
	public MultiPartRequest multiPart(final String name, final File valueFile)
			throws HttpRequestException
	{
		final String contentType = URLConnection.guessContentTypeFromName(valueFile.getName());
		final String filename = valueFile.getName();
		return multiPart(name, valueFile, contentType, filename);
	}

	/**
	 * Transmit a target File object as one of the multipart request parts
	 * 
	 * @param name					The multipart form name
	 * @param valueFile				The file object to transfer in the request
	 * @param contentType			The file's content type
	 * @param filename				The filename of the local file object
	 * @return						The formatter object for chaining multipart data
	 * @throws HttpRequestException	If the file cannot be found or writing the part fails
	 */
	public MultiPartRequest multiPart(final String name, final File valueFile, final String contentType, final String filename)
			throws HttpRequestException
	{

		InputStream input = null;
		MultiPartRequest request = null;
		try {
			input = new BufferedInputStream(new FileInputStream(valueFile));
			request = multiPart(name, input, contentType, filename);
		}
		catch(FileNotFoundException ex) {
			throw new HttpRequestException(ex);
		}
		finally {
			IOUtils.closeSilently(input);
		}

		return request;
	}

	/**
	 *Writes an input stream as a multi part request value.
	 *
	 * @param name					The multipart form name
	 * @param value					The multipart value as a stream of bytes
	 * @param contentType			The stream's content-type
	 * @param filename				The filename to use when sending off the stream value.
	 * @return						The formatter object for chaining multipart data
	 * @throws HttpRequestException	If the call throws an IOException
	 */
	public MultiPartRequest multiPart(final String name, final InputStream value,
			final String contentType, final String filename)
					throws HttpRequestException
					{
		try {

			startPart();
			writePartHeaders(name, filename, contentType);
			write(value);

		} catch(IOException ex) {
			throw new HttpRequestException(ex);
		}

		return this;
					}

	/**
	 * Writes a string value to the current multipart chain
	 * @param value		The string value to write for the multipart chain
	 * @return			The current chain of the multipart request
	 * @throws HttpRequestException				If an IOException is thrown
	 */
	public MultiPartRequest write(String value) throws HttpRequestException
	{
        ByteArrayInputStream inStream = null;
        try {
	        inStream = new ByteArrayInputStream(value.getBytes());
	        return write(inStream);
        }
        finally {
            IOUtils.closeSilently(inStream);
        }
	}

	/**
	 * Writes an input stream value to the current multipart chain
	 * @param inStream		The input stream value to write for the multipart chain
	 * @return				The current chain of the multipart request
	 * @throws HttpRequestException					If an IOException is thrown
	 */
	public MultiPartRequest write(InputStream inStream) throws HttpRequestException
	{
		writeBody(inStream);
		return this;
	}

}
