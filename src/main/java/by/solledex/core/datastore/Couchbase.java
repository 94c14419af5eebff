/*
 * Wraps a Couchbase Lite database as a lazily created singleton that stores named documents
 * holding maps or expiring lists. The private constructor opens the manager and database into
 * static fields that every other method reads, so getDbInstance must run before any other use.
 * Lists are saved as a map of an expiry key and the list, and are read back through getMap. The
 * deletion helpers purge documents, optionally sparing credential and image documents, then
 * compact the database.
 */
package by.solledex.core.datastore;

import by.solledex.core.BaseApp;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.QueryOptions;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Couchbase implements Database {
	
	private static final String TAG = Couchbase.class.getSimpleName();
	/**
	 * Read once at class initialisation, so BaseApp must already have its instance when this class
	 * is first touched.
	 */
	private static final String DB_NAME = BaseApp.getInstance().getDatabaseName();
	private static Manager manager;
	private static com.couchbase.lite.Database db;

	private static Couchbase instance;
	private Couchbase() {
		try {
			Manager.enableLogging(TAG, 2);
			manager = new Manager(new AndroidContext(BaseApp.getInstance()), Manager.DEFAULT_OPTIONS);
			db = manager.getDatabase(DB_NAME);
			Log.d(TAG, "Database is open: " + db.isOpen() + " Document count: " + db.getDocumentCount() +
							 " Last seq number: " + db.getLastSequenceNumber() + " Attachment store path: " + db.getAttachmentStore().getPath());
			Log.d(TAG, "Total data size: " + db.totalDataSize());
			// Full debug builds log every document; other builds log only the OAuth id and the
			// customer data map.
			if (BaseApp.getInstance().getBuildMode() == BaseApp.BuildMode.DEBUG_FULL) logDbData(false);
			else logCustomerData();
		} catch (CouchbaseLiteException | ExceptionInInitializerError e) {
			Log.e(TAG, "Error getting couchbase instance. " + Util.getStackTrace(e));
			BaseApp.getInstance().restartApp(false);
		} catch (IOException ioe){
			Log.e(TAG, "Error getting couchbase instance. " + Util.getStackTrace(ioe));
		}
	}

	public static Couchbase getDbInstance() {
		if (instance == null) {
			instance = new Couchbase();
		}

		return instance;
	}

	public boolean storeList(String docName, final ExpiringList list){
		List<Long> expiry = new ArrayList<>();
		// The expiry is wrapped in a one-element list so the map holds only lists; getLongValue
		// later strips the brackets from its string form.
		expiry.add(list.getExpiry());
		HashMap<String, List> map = new HashMap<>();
		map.put("expires_##@*)(*@##", expiry);
		map.put("list", list.getList());
		return storeMap(docName, map);
	}

	public ExpiringList<String> getList(String docName){
		Map<String, Object> doc = getMap(docName);

		final ExpiringList<String> list;
		if (doc == null) list = null;
		else {
			// Example: a stored [1500] prints as "[1500]", becomes "1500" and parses to 1500; a
			// bare number parses directly.
			long expiry = getLongValue(doc.get("expires_##@*)(*@##"));
			// The generic cast is unchecked at runtime, so element types are only checked when
			// entries are used.
			ArrayList<JSONObject> docList = (ArrayList<JSONObject>) doc.get("list");
			list = new ExpiringList<>(expiry, docList);
		}

		return list;
	}

	public boolean storeMap(String docName, Map map){
		Log.d(TAG, "Storing properties for doc: " + docName);
		Set<String> keys = map.keySet();
		for (String key : keys) {
			if (BaseApp.getInstance().getBuildMode() == BaseApp.BuildMode.DEBUG_FULL) Log.d(TAG, key + " : " + map.get(key));
		}

		// Final copy lets the anonymous updater capture the map.
		final Map map1 = map;
		boolean success;
		try {
			com.couchbase.lite.Document document = db.getDocument(docName);
			// The updater replaces all user properties with the map; returning true tells
			// Couchbase to save the new revision.
			document.update(new com.couchbase.lite.Document.DocumentUpdater() {
				@Override
				public boolean update(UnsavedRevision newRevision) {
					newRevision.setUserProperties(map1);
					return true;
				}
			});
			success = true;
		} catch (CouchbaseLiteException cbe){
			Log.e(TAG, "Failed to save ID " + map.keySet().iterator().next() + "\n" + Util.getStackTrace(cbe));
			success = false;
		}

		return success;
	}
	
	public long getLongValue(Object initialObject) {
		String expiryString = String.valueOf(initialObject);
		if (expiryString.startsWith("[")) expiryString = expiryString.substring(1, expiryString.length() - 1);
		// Throws NumberFormatException when the value, once brackets are removed, is not a plain
		// long, including a null value, which prints as "null".
		long returnVal = Long.parseLong(expiryString);
		return returnVal;
	}
	
	public Map<String, Object> getMap(String docName){
		// getExistingDocument returns null for an absent id instead of creating a document, so
		// missing docs read as null.
		Document doc = db.getExistingDocument(docName);
		return doc != null ? doc.getUserProperties() : null;
	}
	
	private boolean deleteDocument(String docName) throws CouchbaseLiteException {
		Document doc = db.getExistingDocument(docName);
		// Purge removes the document and its history; the method returns true even when no such
		// document existed.
		if (doc != null) doc.purge();
		Log.d(TAG, "Deleted: " + docName);
		return true;
	}

	public boolean deleteDoc(String docName){
		boolean success = false;
		try {
			success = deleteDocument(docName);
		} catch (CouchbaseLiteException cbe){
			Log.e(TAG, "Failed to delete ID: " + docName + "\n" + Util.getStackTrace(cbe));
		}
		return success;
	}

	public void cleanUp(){
		try {
			db.compact();
		} catch (CouchbaseLiteException cbe){
			Log.e(TAG, "Failed to compact database." + Util.getStackTrace(cbe));
		}

		Log.d(TAG, "Compacted database: " + db.getName());
		Log.d(TAG, "Couchbase Size: " + db.totalDataSize());
	}

	//Clears cache but not credentials (OAuth, Customer Data, App Data)
	protected void clearCache() {
		deleteAllDbData(false);
	}

	//Deletes all documents including credentials; cached images are kept
	protected void deleteAllDbData(){
		deleteAllDbData(true);
	}

	/**
	 * Walks the "rows" entry of getAllDocs and only logs any other entries. The database is
	 * compacted at the end even when a purge throws.
	 */
	private void deleteAllDbData(boolean alsoDeleteCredentials) {
		try {
			Map<String, Object> map = db.getAllDocs(new QueryOptions());
			Set<String> keys = map.keySet();

			for (String key : keys) {
				if (key.equals("rows")) {
					ArrayList<QueryRow> innerMap = (ArrayList<QueryRow>) map.get(key);

					for (QueryRow row : innerMap) {
						String documentId = row.getDocumentId();
						boolean isImage = documentId.contains("cloudfront.net");
						// Image documents are always kept; when alsoDeleteCredentials is false,
						// the app data, OAuth and two customer documents are kept too.
						if (!alsoDeleteCredentials && (    documentId.equals("APP_DATA") || documentId.equals("OAUTH")
								|| documentId.equals("v4/customer") || documentId.equals("v1/customer/app-screen") || isImage)
						    || isImage) {
							//NOOP
						} else {
							Log.d(TAG, "DELETING DOCUMENT: " + documentId);
							deleteDocument(documentId);
						}
					}

				} else Log.d(TAG, "db: " + key + " - " + map.get(key).toString());
			}
		} catch (CouchbaseLiteException cbe){
			Log.d(TAG, "Failure: " + Util.getStackTrace(cbe));
		}
		cleanUp();
	}

	private void logDbData(boolean allContent){
		try {
			Map<String, Object> map = db.getAllDocs(new QueryOptions());
			Set<String> keys = map.keySet();

			for (String key : keys) {
				if (key.equals("rows")) {
					ArrayList<QueryRow> innerMap = (ArrayList<QueryRow>) map.get(key);

					for (QueryRow row : innerMap) {
						if (row == null) continue;

						Document document = db.getExistingDocument(row.getDocumentId());
						if (document == null) continue;

						Map finalMap = document.getUserProperties();
						Set<String> finalKeys = finalMap.keySet();

						Log.d(TAG, "DOCUMENT: " + row.getDocumentId());
						for (String finalKey : finalKeys) {
							String contents = finalMap.get(finalKey).toString();
							// Without allContent, or for values of 4000 chars or fewer, a "list"
							// value logs only its length and other values log in full.
							if (contents.length() > 4000 && allContent) {
								// Example: 9500 chars give linesOfContent 2, logging chars 0-3999
								// and 4000-7999 in the loop, then 8000 onward as the end.
								int linesOfContent = contents.length() / 4000;
								int linesIndex = 0;
								Log.d(TAG, "lines of content: " + linesOfContent + "  total chars: " + contents.length());
								while (linesOfContent > 0) {
									Log.d(TAG, "contents " + linesOfContent + ": " + contents.substring(linesIndex, linesIndex + 4000));
									linesIndex+=4000;
									linesOfContent--;
								}
								Log.d(TAG, "contents end: " + contents.substring(linesIndex));
							} else  {Log.d(TAG, "contents: " + finalKey + " - " + (finalKey.equals("list") ? "length = " +contents.length() : contents));}
						}
					}
				} else Log.d(TAG, "db: " + key + " - " + map.get(key).toString());
			}
		} catch (CouchbaseLiteException cbe){
			Log.e(TAG, "Failure: " + Util.getStackTrace(cbe));
		} catch (NullPointerException npe){
			Log.e(TAG, "Failure: " + Util.getStackTrace(npe));
		}
	}

	private void logCustomerData(){
		// Logs the ids of the OAuth and customer documents, and the customer map's contents when
		// that document exists.
		Log.d(TAG, EndpointDefs.OAUTH_MAP().getId());
		Map<String, Object> dataMap = getMap(EndpointDefs.CUSTOMER_DATA_MAP_V4().getId());
		Log.d(TAG, EndpointDefs.CUSTOMER_DATA_MAP_V4().getId());
		if (dataMap != null) Util.logMapContents(TAG, dataMap);
	}

}
