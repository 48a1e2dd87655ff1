// Stand-in for com.google.android.gms.wearable.DataMap (play-services-wearable, not served): the
// key/value payload of a data item, with the put and get calls the app and its watch use.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public DataMap() {
    }

    /** A copy of source, nested lists of maps included, so later changes to it do not show. */
    DataMap(DataMap source) {
        for (Map.Entry<String, Object> entry : source.values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof ArrayList) {
                ArrayList<DataMap> copies = new ArrayList<DataMap>();
                for (Object map : (ArrayList<?>) value) {
                    copies.add(new DataMap((DataMap) map));
                }
                value = copies;
            }
            values.put(entry.getKey(), value);
        }
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        values.put(key, value);
    }

    /** 0 when the key is absent or holds something else. */
    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** 0 when the key is absent or holds something else. */
    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    /** null when the key is absent or holds something else. */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** null when the key is absent or holds something else. */
    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        Object value = values.get(key);
        return value instanceof ArrayList ? (ArrayList<DataMap>) value : null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
