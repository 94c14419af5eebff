/*
 * Holds one spend monitor alert: its id, type, status, alert text, creation time and the provider
 * account and transaction ids it refers to. fromJson builds one from a JSON object, turning
 * numeric type and status codes into the Type and Status enums. The short constructor makes a bare
 * spending alert.
 */
package by.solledex.core.other;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpendMonitorData {
    private final long id;
    /**
     * Not final, but no method in the class changes type or status.
     */
    private Type type;
    private Status status;
    private final String alertMessage;
    private final long createTime;
    private final long[] providerIds;
    private final long[] providerTransactionIds;

    public SpendMonitorData(long id, Type type, Status status, String alertMessage, long createTime,
                            long[] providerIds, long[] providerTransactionIds) {

        this.id = id;
        this.type = type;
        this.status = status;
        this.alertMessage = alertMessage;
        this.createTime = createTime;
        this.providerIds = providerIds;
        this.providerTransactionIds = providerTransactionIds;
    }

    /**
     * Gives id 0, type SPENDING and status UNKNOWN, and both id arrays are null, so callers of the
     * array getters must handle null.
     */
    public SpendMonitorData(String alertMessage, long createTime) {
        this(0, Type.SPENDING, Status.UNKNOWN, alertMessage, createTime, null, null);
    }

    public long getId() {
        return this.id;
    }

    public Type getType() {
        return this.type;
    }

    public Status getStatus() {
        return this.status;
    }

    public String getAlertMessage() {
        return this.alertMessage;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this object.
     */
    public long[] getProviderIds() {
        return this.providerIds;
    }

    public long[] getProviderTransactionIds() {
        return this.providerTransactionIds;
    }

    /**
     * Every key read here must be present, since org.json's get methods throw JSONException for a
     * missing or mistyped value. That exception propagates to the caller.
     */
    public static SpendMonitorData fromJson(JSONObject json) throws JSONException {
        long id = json.getLong("spendMonitorId");
        long createTime = json.getLong("createTime");

        // Only type id 4 maps to SUSPICIOUS; every other id becomes SPENDING.
        Type smType = json.getInt("spendMonitorTypeId") == 4 ? Type.SUSPICIOUS :
                Type.SPENDING;

        Status smStatus;
        // Codes 1 to 5 match each Status constant's rawValue, and 0 or any other number becomes
        // UNKNOWN.
        switch (json.getInt("status")) {
            case 1:
                smStatus = Status.NOT_ACKNOWLEDGED;
                break;
            case 2:
                smStatus = Status.ACKNOWLEDGED;
                break;
            case 3:
                smStatus = Status.DISAGREED;
                break;
            case 4:
                smStatus = Status.AGREED;
                break;
            case 5:
                smStatus = Status.RESOLVED;
                break;
            default:
                smStatus = Status.UNKNOWN;
        }

        JSONArray meta = json.getJSONArray("metadata");
        String alertMessage = "";
        // When several entries have key "alert", the last one wins; with none, the message stays
        // empty.
        for (int i = 0; i < meta.length(); i++) {
            JSONObject obj = meta.getJSONObject(i);
            String key = obj.getString("meta_key");
            if ("alert".equals(key)) {
                alertMessage = obj.getString("meta_value");
            }
        }

        // Ids are copied in array order, and an empty JSON array yields an empty long array rather
        // than null.
        JSONArray providerIds = json.getJSONArray("dataSourceProviderAccountIds");
        long[] pIds = new long[providerIds.length()];
        for (int i = 0; i < providerIds.length(); i++) {
            pIds[i] = providerIds.getLong(i);
        }

        JSONArray providerTxIds = json.getJSONArray("dataSourceProviderAccountTransactionIds");
        long[] pTxIds = new long[providerTxIds.length()];
        for (int i = 0; i < providerTxIds.length(); i++) {
            pTxIds[i] = providerTxIds.getLong(i);
        }

        return new SpendMonitorData(id, smType, smStatus, alertMessage, createTime, pIds, pTxIds);
    }

    public enum Type {
        SPENDING, SUSPICIOUS
    }

    public enum Status {
        NOT_ACKNOWLEDGED(1),
        ACKNOWLEDGED(2),
        DISAGREED(3),
        AGREED(4),
        RESOLVED(5),
        UNKNOWN(0);

        private int rawValue;
        private Status(int rawValue) {
            this.rawValue = rawValue;
        }

        public int getRawValue() {
            return rawValue;
        }
    }
}
