// Stand-in for com.google.android.gms.wearable.PutDataMapRequest (play-services-wearable, not
// served): a DataMap being filled in for a path, then turned into a PutDataRequest.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        // The request shares this DataMap, so edits made before putDataItem still go in, while the
        // library fixes the contents here.
        return new PutDataRequest(path, dataMap);
    }
}
