// Stand-in for Couchbase Lite 1.x Database: a persistent, thread-safe id -> properties store. All
// documents are kept as one JSON file "<name>.cblite.json" in the files dir, rewritten atomically on
// every change; lists come back as ArrayList, maps as HashMap, integral numbers as Integer/Long.
package com.couchbase.lite;

import android.util.AtomicFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Database {

    private final String name;
    private final File dir;
    private final AtomicFile file;
    private final TreeMap<String, JSONObject> docs = new TreeMap<>();
    private long lastSequence;

    Database(File dir, String name) throws CouchbaseLiteException {
        this.name = name;
        this.dir = dir;
        file = new AtomicFile(new File(dir, name + ".cblite.json"));
        try {
            JSONObject saved = new JSONObject(new String(file.readFully(), "UTF-8"));
            lastSequence = saved.getLong("seq");
            JSONObject savedDocs = saved.getJSONObject("docs");
            for (Iterator<String> ids = savedDocs.keys(); ids.hasNext(); ) {
                String id = ids.next();
                docs.put(id, savedDocs.getJSONObject(id));
            }
        } catch (FileNotFoundException e) {
            // a new database
        } catch (IOException | JSONException e) {
            throw new CouchbaseLiteException(e);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isOpen() {
        // Fixed to true in this stub; Couchbase Lite gives false once the database has been
        // closed.
        return true;
    }

    public synchronized int getDocumentCount() {
        return docs.size();
    }

    public synchronized long getLastSequenceNumber() {
        return lastSequence;
    }

    public BlobStore getAttachmentStore() {
        return new BlobStore(new File(dir, name + " attachments").getPath());
    }

    public synchronized long totalDataSize() {
        // Counts only the JSON file and no attachments, unlike Couchbase Lite, which adds the size
        // of the attachment store.
        return file.getBaseFile().length();
    }

    /** The document with this id; it exists once a revision is saved. */
    public Document getDocument(String id) {
        return new Document(this, id);
    }

    public synchronized Document getExistingDocument(String id) {
        return docs.containsKey(id) ? new Document(this, id) : null;
    }

    /** Nothing to reclaim: no revision history is kept. */
    public void compact() throws CouchbaseLiteException {
    }

    /** All documents ordered by id: "rows" holds an ArrayList of QueryRow. */
    public synchronized Map<String, Object> getAllDocs(QueryOptions options) throws CouchbaseLiteException {
        // The options are ignored in this stub, so every document is listed and offset stays 0,
        // unlike Couchbase Lite, which applies the keys, skip and limit set in them.
        ArrayList<QueryRow> rows = new ArrayList<>();
        for (String id : docs.keySet()) rows.add(new QueryRow(id));
        Map<String, Object> result = new HashMap<>();
        result.put("rows", rows);
        result.put("total_rows", rows.size());
        result.put("offset", 0);
        return result;
    }

    synchronized Map<String, Object> read(String id) {
        JSONObject doc = docs.get(id);
        try {
            return doc == null ? null : toMap(doc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the properties under id, replacing what was there; null removes the document. */
    synchronized void write(String id, Map<String, Object> properties) throws CouchbaseLiteException {
        JSONObject old = docs.get(id);
        try {
            if (properties == null) {
                if (old == null) return;
                docs.remove(id);
            } else {
                for (String key : properties.keySet()) {
                    if (key.startsWith("_")) throw new CouchbaseLiteException("Invalid top-level key '" + key + "'");
                }
                // Stored as it reads back after a restart.
                docs.put(id, new JSONObject(new JSONObject(properties).toString()));
                lastSequence++;
            }
            save();
        } catch (JSONException | IOException | RuntimeException e) {
            if (old == null) docs.remove(id);
            else docs.put(id, old);
            throw new CouchbaseLiteException(e);
        }
    }

    private void save() throws JSONException, IOException {
        JSONObject all = new JSONObject();
        all.put("seq", lastSequence);
        all.put("docs", new JSONObject(docs));
        FileOutputStream out = file.startWrite();
        try {
            out.write(all.toString().getBytes("UTF-8"));
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw e;
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
