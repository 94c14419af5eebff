/*
 * Runs one HTTP or HTTPS request described by a Request's Endpoint and wraps the outcome in a
 * Response. getNetworkData validates the URL, opens and configures the connection, writes any
 * body, then checks for a network before sending. It accepts the expected status or a 301/302, and
 * then stores an image stream, reads the text body, or reads a capped error body. Retries happen
 * only while no network is available. The shared singleton holds no per-request state, but each
 * call resets process-wide static connection defaults.
 */
package by.solledex.core.internet;

import by.solledex.core.BaseApp;
import by.solledex.core.datastore.BinaryStore;
import by.solledex.core.datastore.Couchbase;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.ExpiringBinary;
import by.solledex.core.internet.InternetResponse.RESPONSE;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class Internet
{
	private static final String TAG = Internet.class.getSimpleName();

	/**
	 * Eagerly built singleton; getInternet always returns this one instance.
	 */
	private static final Internet inet = new Internet();
	private Couchbase couchbase;
	/**
	 * Connect timeout in milliseconds (15 s); the read timeout comes from each endpoint instead.
	 */
	private static final int CONNECTION_TIMEOUT = 15000;

	public enum STATUS
	{
		/**
		 * HTTP status codes plus two negative local codes for a rejected URL and no network; 302
		 * is listed twice, as FOUND and MOVED_TEMPORARILY.
		 */
		OK(200), NO_CONTENT(204), FOUND(302), NOT_MODIFIED(304), TEMP_REDIRECT(307), MOVED(301), MOVED_TEMPORARILY(302), BAD_REQUEST(400), UNAUTH(401), FORBIDDEN(403), NOT_FOUND(404), UNAVAILABLE(503), MULTIPLE(300), BAD_GATEWAY(502), SERVER_ERROR(
				500), SERVER_TIMEOUT(408), FAIL(303), INVALID_URL(-2), NOT_CONNECTED(-1);

		private STATUS(int value)
		{
			this.statusval = value;
		}

		private final int statusval;

		public int getValue()
		{
			return statusval;
		}

		/**
		 * Linear scan returning the first match, so 302 maps to FOUND, not MOVED_TEMPORARILY; any
		 * unlisted code, e.g. 418, maps to FAIL, which is also the status for 303.
		 */
		public static STATUS getStatus(int value)
		{
			for (STATUS s : STATUS.values())
				if (value == s.getValue()) return s;
			return FAIL;
		}
	}

	public enum REQ_METHOD
	{
		GET, DELETE, POST, PUT
	}

	/**
	 * Each constant's toString returns its MIME type string, e.g. JSON gives "application/json".
	 */
	public enum CONTENT_TYPE
	{
		JSON
		{
			public String toString()
			{
				return "application/json";
			}
		},
		TEXT
		{
			public String toString()
			{
				return "text/plain";
			}
		},
		FORM
		{
			public String toString()
			{
				return "application/x-www-form-urlencoded";
			}
		},
		PNG
		{
			public String toString()
			{
				return "image/x-png";
			}
		},
		IMAGE
		{
			public String toString()
			{
				return "image";
			}
		}
	}

	private Internet()
	{
		couchbase = Couchbase.getDbInstance();
	}

	public static Internet getInternet()
	{
		return inet;
	}

	/**
	 * Returns SUCCESS for the expected status, a 301/302 redirect or 304; FAILED for 404, an
	 * invalid URL, no network or an exception; ERROR for other unexpected codes. The body comes
	 * back as a char array when the length is known, else as a StringBuilder.
	 */
	public InternetResponse getNetworkData(Request request)
	{
		Endpoint endPt = request.getEndpoint();

		long startRequest = 0;

		Log.d(TAG, request.getRequestId() + " Begin request for urlString: " + endPt.getUrl());
		// A malformed URL is rejected here before any connection object or network check.
		if (!UtilsInternet.isValidUrl(endPt.getUrl()))
		{
			return new Response(request, RESPONSE.FAILED, new StringBuilder(), STATUS.INVALID_URL, "NO_CONTENT");
		}

		String contentType = "";
		STATUS status = STATUS.FAIL;
		StringBuilder content = new StringBuilder();
		char[] contentArray = new char[0];
		// These static setters change the default SSL factory and redirect policy for every
		// connection in the process, not just this one.
		HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
		HttpsURLConnection.setFollowRedirects(true);
		HttpURLConnection conn = null;
		HttpURLConnection.setFollowRedirects(true);
		boolean sendArray = false;

		RESPONSE retCode;

		try
		{
			if (endPt.isUseTls()) conn = (HttpsURLConnection) new URL(endPt.getUrl()).openConnection();
			else conn = (HttpURLConnection) new URL(endPt.getUrl()).openConnection();

			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(endPt.getDlTimeoutMs());
			conn.setUseCaches(!endPt.isUseAuth()); // no caching on authenticated requests
			conn.setInstanceFollowRedirects(true);

			REQ_METHOD reqMethod = endPt.getRequestMethod();
			Log.d(TAG, request.getRequestId() + " Request method: " + reqMethod.name());
			
			conn.setRequestMethod(reqMethod.name());
			// POST, PUT and DELETE enable output so a body can be written; GET only enables input.
			if (reqMethod == REQ_METHOD.POST || reqMethod == REQ_METHOD.PUT || reqMethod == REQ_METHOD.DELETE) conn.setDoOutput(true);
			else conn.setDoInput(true);

			Map<String, String> headers = endPt.getHeaders();
			if (headers != null && !headers.isEmpty())
			{
				for (String key : headers.keySet())
					conn.setRequestProperty(key, headers.get(key));

				Log.d(TAG, request.getRequestId() + " Headers: " + headers);
			}
			// The raw body is written once, before the retry loop, as UTF-8 bytes; getOutputStream
			// also opens the connection.
			if (endPt.getBodyString() != null) conn.getOutputStream().write(endPt.getBodyString().getBytes("UTF8"));

			// Only the no-network branch falls through to the sleep and retry; every path that
			// reaches the server breaks out.
			for (int attempts = 0;; attempts++)
				// attempt max of N times because of suspected lost networks
				// connection events
			{
				if (!UtilsInternet.getInternetConnectionType().equals((UtilsInternet.CONNECTION_TYPE.NONE)))
				{
					String jsonContent = endPt.getJsonContent(); 
					// A non-empty JSON array takes precedence over the JSON object content.
					if (!endPt.getJsonArray().isEmpty()) jsonContent = endPt.getJsonArray();

					if (BaseApp.getInstance().isDebugMode() == true)
					{
						Log.d(TAG, request.getRequestId() + " Executing request method: " + conn.getRequestMethod() + " Do input: " + conn.getDoInput() + " Do output: " + conn.getDoOutput());
						
						String headerList = "";
	
						if (headers != null && headers.size() > 0)
						{
							StringBuilder headerString = new StringBuilder();
							Set keys = headers.keySet();
							for (Object k : keys)
							{
								String headerVal = String.valueOf(headers.get(k));
	
								if (headerVal.contains("gzip") == false) // Do
																			// not
																			// display
																			// gzip
								{
									headerString.append(" -H \"" + k + ": " + String.valueOf(headers.get(k)) + "\"");
								}
							}
							headerList = headerString.toString();
						}
	
						// Removes empty-key pairs such as "":"" together with an adjacent comma;
						// since jsonContent is reused below, this stripped text is also what gets
						// sent, but only in debug mode.
						if (jsonContent.contains("\"\":\"\""))
						{
							jsonContent = jsonContent.replace("\"\":\"\",", "");
							jsonContent = jsonContent.replace(",\"\":\"\"", "");
							jsonContent = jsonContent.replace("\"\":\"\"", "");
						}
						Log.d(TAG, request.getRequestId() + " JSON: " + jsonContent);
	
						String escapedJson = "";
						String curlJsonArgs = "";
						if (jsonContent.length() > 0)
						{
							escapedJson = jsonContent;
							// Quotes are escaped only so the logged curl command can be pasted
							// into a shell.
							escapedJson = escapedJson.replace("\"", "\\\"");
							curlJsonArgs = " -H \"Content-Type: application/json\" -d \"" + escapedJson + "\"";
						}
						else curlJsonArgs = "";
	
						String curlBodyArgs = "";
						// The body is left out of the curl log for OAUTH endpoints and for bodies
						// containing the URL-encoded text mask":true.
						if (endPt.getEND_TAG() != EndpointDefs.endptTags.OAUTH && endPt.getBodyString() != null && endPt.getBodyString().length() > 0 && endPt.getBodyString().contains("mask%22%3Atrue") == false)
							curlBodyArgs = " -d \"" + endPt.getBodyString() + "\"";
						else curlBodyArgs = "";
	
						if (BaseApp.getInstance().isDebugFullMode() == true) Log.d(TAG, request.getRequestId() + " TEMP TEMP TEMP DELETE DELETE DELETE Body: " + endPt.getBodyString());
						Log.d(TAG, request.getRequestId() + " curl \"" + endPt.getUrl() + "\" -v -X " + reqMethod + headerList + curlJsonArgs + curlBodyArgs + " | python -mjson.tool");
					}
					startRequest = Util.now();

					// JSON content is streamed with an explicit Content-Type; otherwise connect()
					// sends the request with whatever was written earlier.
					if (jsonContent.length() > 0)
					{
						Log.d(TAG, request.getRequestId() + " is JSON request.");
						conn.setRequestProperty("Content-Type", "application/json");
						OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
						outputStream.write(jsonContent);
						outputStream.flush();
					}
					else conn.connect();
					Log.d(TAG, request.getRequestId() + " connected / flushed.");
					int responseCode = conn.getResponseCode();
					status = STATUS.getStatus(responseCode);
					Log.d(TAG, request.getRequestId() + " response time: " + (Util.now() - startRequest) + " milliseconds " + " read timeout: " + conn.getReadTimeout() + " "
							+ " content type: " + conn.getContentType() + " " + " content length: " + conn.getContentLength() + " " + " content encoding: " + conn.getContentEncoding());

					// A 301 or 302 that reaches here is handled like the expected status and its
					// body is read.
					boolean redirect = conn != null && (responseCode == STATUS.MOVED.getValue() || responseCode == STATUS.MOVED_TEMPORARILY.getValue());

					if (conn != null && (responseCode == endPt.getExpectedStatus().getValue() || redirect))
					{
						contentType = conn.getContentType();

						if (BaseApp.getInstance().isDebugMode() == true)
						{
							Map<String, List<String>> headerMap = conn.getHeaderFields();
							List<String> keyVals;
	
							for (String key : headerMap.keySet())
							{
	
								keyVals = headerMap.get(key);
								for (int i = 0; i < keyVals.size(); i++)
									Log.d(TAG, request.getRequestId() + " Resp Header  " + key + " : " + keyVals.get(i));
	
							}
						}

						Log.d(TAG, request.getRequestId() + " Response: " + responseCode + " - " + conn.getResponseMessage());
						
						// When the endpoint expects 404, getting it counts as success and the body
						// is not read.
						if (request.getEndpoint().getExpectedStatus().equals(STATUS.NOT_FOUND))
						{
							retCode = RESPONSE.SUCCESS;
							break;
						}
						
						InputStream in = null;
						// The body is gunzipped only when the server declares gzip
						// Content-Encoding.
						if (conn.getContentEncoding() != null && conn.getContentEncoding().equals("gzip"))
						{
							in = new GZIPInputStream(conn.getInputStream());
						}
						else
							in = conn.getInputStream();

						// Image responses are handed to the binary store as a stream keyed by URL,
						// expiring 18 hours later (3600000 × 18 = 64,800,000 ms), and no text is
						// returned.
						if (responseCode != STATUS.NO_CONTENT.getValue() && contentType != null && contentType.startsWith("image/"))
						{
							Log.d(TAG, request.getRequestId() + " Store stream: " + contentType);
							BinaryStore.getStore().storeDrawable(new ExpiringBinary<InputStream>(endPt.getUrl(), in, Util.now() + 3600000l * 18));
							in.close();
							retCode = RESPONSE.SUCCESS;
							break;

						}

						InputStreamReader reader = new InputStreamReader(in, "UTF-8");
						// STRING endpoints size the read buffer to the Content-Length; if that is
						// -1 (unknown), the endpoint's BUFFER_SIZE is used.
						int bufferSize = ((endPt.getDataType().equals(EndpointDefs.dataType.STRING)) ? conn.getContentLength() : endPt.getBUFFER_SIZE());
						if (bufferSize < 0) bufferSize = endPt.getBUFFER_SIZE();

						char[] buffer = new char[bufferSize];
						int len = conn.getContentLength();

						if (len > -1) // known length: chunks are copied into a fixed array in order
						{
							sendArray = true;
							content = new StringBuilder(len);

							int charsRead;
							contentArray = new char[len];
							// Copies chunks into contentArray until len chars are filled or the
							// reader returns no data; characters past len are dropped.
							for (int i = 0; i < len && (charsRead = reader.read(buffer)) > 0;)
								for (int j = 0; j < charsRead && i < len; contentArray[i] = buffer[j], i++, j++);

							// Leading and trailing NUL chars become spaces, e.g. [0,0,'a',0]
							// becomes "  a "; the leading loop stops before the last slot, so an
							// all-NUL array keeps its final char for the trailing check.
							if (contentArray.length > 0 && contentArray[0] == 0)
							{
								int i = 0;
								for (; i < contentArray.length - 1 && contentArray[i] == 0; i++)
									contentArray[i] = 0x20;
								Log.d(TAG, endPt.getUrl() + " : removing one or more NULL characters from start of received content stream. Notify Engine.");
							}

							if (contentArray.length > 0 && contentArray[contentArray.length - 1] == 0)
							{
								Log.d(TAG, endPt.getUrl() + " : removing one or more NULL characters from end of received content stream. Notify Engine.");

								int i = contentArray.length - 1;
								for (; i > 0 && contentArray[i] == 0; i--)
									contentArray[i] = 0x20;
							}
						}
						else
						{
							// With unknown length, the whole stream is appended to content in
							// chunks.
							int charsRead;
							while ((charsRead = reader.read(buffer)) > 0)
							{
								content.append(buffer, 0, charsRead);
							}
						}

						if (in != null)
						{
							reader.close();
							in.close();
						}
						Log.d(TAG, request.getRequestId() + " stream read time: " + (Util.now() - startRequest) + " milliseconds.");
						retCode = RESPONSE.SUCCESS;
						break;

					}
					else
					{
						if (conn != null)
						{
							// 304 is reported as success with NOT_MODIFIED and an empty body.
							if (responseCode == STATUS.NOT_MODIFIED.getValue())
							{
								Log.d(TAG, request.getRequestId() + " " + STATUS.NOT_MODIFIED.name());
								retCode = RESPONSE.SUCCESS;
								status = STATUS.NOT_MODIFIED;
								break;
							}
							else
							{
								// 404 is FAILED and any other unexpected code is ERROR, so callers
								// can tell a missing resource from a server fault.
								if (responseCode == STATUS.NOT_FOUND.getValue())
									retCode = RESPONSE.FAILED;
								else retCode = RESPONSE.ERROR;

								Log.e(TAG, request.getRequestId() + " " + status.name() + ":  Response code: " + responseCode + " - " + conn.getResponseMessage());

								InputStream in = conn.getErrorStream();

								// The check runs after each append, so with BUFFER_SIZE 1024
								// reading stops once content exceeds 2048, keeping at most 3072
								// chars.
								if (in != null)
								{
									InputStreamReader reader = new InputStreamReader(in, "UTF-8");
									char[] buffer = new char[endPt.getBUFFER_SIZE()];
									int charsRead;

									// read at most about twice the buffer size of the error body
									do
									{
										charsRead = reader.read(buffer);
										if (charsRead <= 0) break;
										content.append(buffer, 0, charsRead);
									}
									while (content.length() <= endPt.getBUFFER_SIZE() * 2);

									reader.close();
									in.close();
								}
								Log.e(TAG, request.getRequestId() + " Error: " + content.toString());
								break;
							}
						}
						else
						{
							retCode = RESPONSE.FAILED;
							status = STATUS.FAIL;
							break;
						}
					}

				}
				else
				{
					Log.i(TAG, request.getRequestId() + " No Connection Available");
				}
				// Reached only when no network was detected; the interrupt is swallowed and the
				// loop continues.
				try
				{
					Thread.sleep(751);
				}
				catch (InterruptedException e)
				{
				}

				// After three network checks, with 751 ms sleeps (2253 ms in all), the call gives
				// up with NOT_CONNECTED.
				if (attempts == 2)
					return new Response(request, RESPONSE.FAILED, new StringBuilder(), STATUS.NOT_CONNECTED, STATUS.NOT_CONNECTED.name());
			}

		}
		catch (MalformedURLException e)
		{
			Log.e(TAG, request.getRequestId() + " MalformedURLException: " + endPt.getUrl());
			retCode = RESPONSE.FAILED;
		}
		catch (NullPointerException e)
		{
			Log.e(TAG, request.getRequestId() + " " + Util.getStackTrace(e));
			retCode = RESPONSE.FAILED;
		}
		catch (IOException e)
		{
			Log.e(TAG, request.getRequestId() + " IOException for: " + endPt.getUrl() + "\n" + Util.getStackTrace(e));
			retCode = RESPONSE.FAILED;
		}
		finally
		{
			// Runs on every exit path, including the early NOT_CONNECTED return; startRequest is
			// still 0 if no send began.
			if (conn != null) conn.disconnect();
			Log.d(TAG, request.getRequestId() + " " + endPt.getId() + " request completed in " + (Util.now() - startRequest) + " milliseconds. Returned " + content.length() + " content chars or "
					+ contentArray.length + " content array chars.");
		}

		// sendArray is set only on the known-length path, which filled contentArray rather than
		// content.
		if (sendArray == true) return new Response(request, retCode, contentArray, status, contentType);
		else return new Response(request, retCode, content, status, contentType);
	}
}
