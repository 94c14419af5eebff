/*
 * Wraps one cached payload (a drawable, a byte array or an input stream) together with a URL that
 * also serves as its id, an expiry timestamp and access statistics. Each constructor picks the
 * payload kind and sets the matching dataType. Every data getter increments hitCount and stamps
 * lastAccess with Util.now(). getPropertiesMap flattens the metadata into string pairs, and
 * OLDExpiringBinary(Map, Drawable) reads the same key names back, so both methods must keep those
 * keys in step.
 */
package by.solledex.core.datastore;

import android.graphics.drawable.Drawable;

import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExpiringBinary<E> {
    private static final String TAG = ExpiringBinary.class.getSimpleName();
    public static enum dataType {
        IMAGE("IMAGE"),
        BYTES("BYTES"),
        STREAM("STREAM");

        private String type;

        dataType(String v) {
            type = v;
        }

        private String getValue() {
            return type;
        }

        /**
         * Matches against each constant's stored name, so "STREAM" gives STREAM, while an unknown
         * string or null falls back to BYTES.
         */
        public static dataType fromString(String value) {
            for(dataType type : dataType.values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return(BYTES);
        }

    }

    // Property keys
    private String url = "";
    private String id = "";
    private int hitCount = 0;
    private int dataSize = 0;
    private long lastAccess = 0l;
    /**
     * 18 * 60 * 60 * 1000 = 64,800,000 ms. The l suffix makes the product a long. Constructors
     * that take no expiry keep this value.
     */
    private long expiry = (Util.now() + 18 * 60 * 60 * 1000l);    // default to 18 hours

    private dataType type;
    private byte[] dataBytes = null;
    private InputStream dataStream = null;
    private Drawable dataDrawable;

    /**
     * A drawable is stored under type IMAGE, and dataSize stays 0.
     */
    public ExpiringBinary(String url, Drawable drawable, long expiry) {
        type = dataType.IMAGE;
        this.url = url;
        this.id = url;
        this.dataDrawable = drawable;
        this.expiry = expiry;
    }

    public ExpiringBinary(String url, InputStream data, long expiry) {
        setUp(url, data, expiry);
    }

    public ExpiringBinary(String url, byte[] data) {
        setUp(url, data);
    }

    public ExpiringBinary(String url, char[] data) {
        // The chars are encoded with the platform default charset, so dataSize counts encoded
        // bytes, which can exceed the char count for non-ASCII text.
        setUp(url, new String(data).getBytes());
    }


    /**
     * Copies metadata from a map shaped like getPropertiesMap output. Keys that are absent leave
     * the current field values untouched. Numeric values are parsed from their string form, so a
     * non-numeric value throws NumberFormatException.
     */
    public void OLDExpiringBinary(Map propertiesMap, Drawable object) {
            Log.d(TAG,"Creating " + TAG);

        dataDrawable = object;
        Set<String> keys = propertiesMap.keySet();
        for (String key : keys) {
            Log.d(TAG,"key: "
                    + key
                    + " value: "
                    + propertiesMap.get(key));
        }
        if (propertiesMap.containsKey("dataType")) {
            this.type = dataType.fromString(String.valueOf(propertiesMap.get("dataType")));
        }
        if (propertiesMap.containsKey("id")) {
            this.id = String.valueOf(propertiesMap.get("id"));
        }
        if (propertiesMap.containsKey("url")) {
            this.url = String.valueOf(propertiesMap.get("url"));
        }
        if (propertiesMap.containsKey("hitCount")) {
            this.hitCount = Integer.parseInt(String.valueOf(propertiesMap.get("hitCount")));
        }
        if (propertiesMap.containsKey("dataSize")) {
            this.dataSize = Integer.parseInt(String.valueOf(propertiesMap.get("dataSize")));
        }
        if (propertiesMap.containsKey("lastAccess")) {
            this.lastAccess = Long.parseLong(String.valueOf(propertiesMap.get("lastAccess")));
        }
        if (propertiesMap.containsKey("expires_##@*)(*@##")) {
            this.expiry = Long.parseLong(String.valueOf(propertiesMap.get("expires_##@*)(*@##")));
        }
    }

    /**
     * A null array leaves dataSize at 0 and stores null as the payload.
     */
    private void setUp(String url, byte[] bytes) {
        type = dataType.BYTES;
        this.url = url;
        this.id = url;
        if(bytes != null) {
            this.dataSize = bytes.length;
        }
        this.dataBytes = bytes;

        Log.d(TAG,"Set up with: " + this.dataSize + " bytes.");
    }


    /**
     * A stream's length is unknown here, so dataSize stays 0.
     */
    private void setUp(String url, InputStream stream, long expiry) {
        this.type = dataType.STREAM;
        this.url = url;
        this.id = url;
        this.expiry = expiry;

        Log.d(TAG,"Set up with stream.");
        this.dataStream = stream;
    }

    public void OLDExpiringBinary(dataType type, long timeToLive, Object object, String url) {
            Log.d(TAG,"Creating new ExpiringBinary");

        long now = Util.now();

        // Expiry is counted from the current time, so a timeToLive of 3,600,000 gives an expiry
        // one hour after this call.
        this.expiry = now + timeToLive;
        this.lastAccess = now;
        this.url = url;
        this.id = url;
        this.type = type;
    }


    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public dataType getType() {
        return type;
    }

    public Map<String,String> getPropertiesMap() {
        Map<String, String> returnMap = new HashMap<String, String>();

        // name() returns the same strings that fromString compares against, so dataType survives
        // the round trip through the map.
        returnMap.put("dataType", type.name());
        returnMap.put("id", id);
        returnMap.put("url", url);
        returnMap.put("hitCount", String.valueOf(hitCount));
        returnMap.put("dataSize", String.valueOf(dataSize));
        returnMap.put("lastAccess", String.valueOf(lastAccess));
        returnMap.put("expires_##@*)(*@##", String.valueOf(expiry));


        return returnMap;
    }

    public long getExpiry() {
        return this.expiry;
    }

    /**
     * Reading any payload counts as an access. This getter and the other two data getters both
     * bump the counter and refresh lastAccess.
     */
    public Drawable getDataDrawable() {
        this.hitCount++;
        this.lastAccess = Util.now();
        return dataDrawable;
    }

    public byte[] getDataBytes() {
        this.hitCount++;
        this.lastAccess = Util.now();
        return dataBytes;
    }

    public InputStream getDataStream() {
        this.hitCount++;
        this.lastAccess = Util.now();
        return dataStream;
    }

    public String getId() {
        // A null or empty id falls back to the url, and that value is kept for later calls.
        if (id == null || id.length() < 1) {
            id = url;
        }
        return id;
    }

    public String getUrl() {
        return this.url;
    }

    public int getHitCount() {
        return this.hitCount;
    }

    public int getDataSize() {
        return dataSize;
    }

    public long getLastAccess() {
        return this.lastAccess;
    }


}
