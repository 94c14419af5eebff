package by.solledex.core.datastore;

import by.solledex.core.other.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * A cached string with its expiry time; the string counterpart of ExpiringList and ExpiringBinary.
 */
public class ExpiringString {

    String value;
    private long expiry;

    /**
     * @param lifetime how long the string stays valid, in ms from now
     */
    public ExpiringString(long lifetime, String value) {
        this.value = value;
        // Fixed when the object is made; toMap does not push it further. A lifetime of 60000 ends
        // a minute after construction.
        this.expiry = Util.now() + lifetime;
    }

    /**
     * The database document: the string under "value" and the expiry under Datacache.EXPIRE_FLAG,
     * as the decimal text that Datacache reads back.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("value", value);
        map.put(Datacache.EXPIRE_FLAG, String.valueOf(expiry));
        return map;
    }
}
