/*
 * Wraps HttpURLConnection for a form-encoded POST with a body, a POST without a body, and a GET
 * whose response is parsed into an XML DOM. Each call opens its own connection with a two-second
 * connect timeout and a fixed User-Agent. The POST methods read the whole response into a string
 * and signal failure by throwing, both for a non-200 status and for a body of exactly "0". The GET
 * method catches every failure and returns null instead.
 */
package com.android.bartender;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class HttpHelper {
	
	/**
	 * DataOutputStream.writeBytes keeps only the low byte of each char, so postString must already
	 * be form-encoded ASCII. The reply is read one byte at a time and each byte widened to a char,
	 * so multi-byte text comes back as separate single-byte characters.
	 */
	public static String httpPost(String urlString, String postString) throws Exception {
        try {
            final URL url = new URL(urlString);
            final HttpURLConnection urlconn = (HttpURLConnection)url.openConnection();
            urlconn.setConnectTimeout(2000);
            urlconn.setRequestMethod("POST");
            urlconn.setDoInput(true);
            urlconn.setDoOutput(true);
            urlconn.setRequestProperty("User-Agent", "android_bartender");
            urlconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlconn.connect();
            final DataOutputStream dos = new DataOutputStream(urlconn.getOutputStream());
            dos.writeBytes(postString);
            dos.flush();
            // A non-200 status throws an Exception with no message, while a 200 with body "0"
            // throws one carrying a message; callers can tell the two apart only by the message.
            if (urlconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream is = urlconn.getInputStream();
                int ch;
                final StringBuffer b = new StringBuffer();
                while( ( ch = is.read() ) != -1 )
                    b.append( (char)ch );
                final String responseString = b.toString();
                urlconn.disconnect();
                
                if( "0".equals(responseString) )
                	throw new Exception("Received response 0");

                return responseString;
            } else {
                urlconn.disconnect();
                throw new Exception();
            }
       } catch (Exception e) {
    	   throw e;
       }
	}
	
	/**
	 * Same reading and failure rules as httpPost, but no body is written, so any request data must
	 * already be in urlString.
	 */
	public static String httpPostNoContent(String urlString) throws Exception {
        try {
            final URL url = new URL(urlString);
            final HttpURLConnection urlconn = (HttpURLConnection)url.openConnection();
            urlconn.setConnectTimeout(2000);
            urlconn.setRequestMethod("POST");
            urlconn.setDoInput(true);
            urlconn.setRequestProperty("User-Agent", "android_bartender");
            urlconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlconn.connect();
            if (urlconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream is = urlconn.getInputStream();
                int ch;
                final StringBuffer b = new StringBuffer();
                while( ( ch = is.read() ) != -1 )
                    b.append( (char)ch );
                final String responseString = b.toString();
                urlconn.disconnect();
                
                if( "0".equals(responseString) )
                	throw new Exception("Received response 0");

                return responseString;
            } else {
                urlconn.disconnect();
                throw new Exception();
            }
       } catch (Exception e) {
    	   throw e;
       }
	}

	/**
	 * Returns null on a non-200 status or on any exception, such as a malformed URL, connection
	 * failure or parse error, so callers must check for null.
	 */
	public static Document httpGetXml(String urlString)	{
		// Parse the return xml into a document object
		Document document = null;
		try {
			URL url = new URL(urlString);
			final HttpURLConnection urlconn = (HttpURLConnection)url.openConnection();
	        urlconn.setConnectTimeout(2000);
            urlconn.setRequestProperty("User-Agent", "android_bartender");
            urlconn.connect();
            if (urlconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        	// Coalescing merges CDATA sections into the surrounding text nodes.
	        	dbf.setCoalescing(true);
	        	dbf.setIgnoringElementContentWhitespace(true);
	        	try {
	        		// Turns off external general and parameter entities; a parser that rejects
	        		// either feature throws ParserConfigurationException, which is caught so
	        		// parsing goes on with its default entity handling.
	        		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        	} catch (ParserConfigurationException e) {
	        		// Parser does not support these features
	        	}
	        	DocumentBuilder db = dbf.newDocumentBuilder();
	        	document = db.parse(urlconn.getInputStream());
	            urlconn.disconnect();
            }
            else {
                urlconn.disconnect();
            }
		}
		catch(Exception e) {
		}
            
		return document;
	}
}
