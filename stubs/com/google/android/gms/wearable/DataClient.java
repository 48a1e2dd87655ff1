// Stand-in for com.google.android.gms.wearable.DataClient (play-services-wearable, not served):
// the data layer shared with the watch. Here the layer is this object, and the watch side reads
// it with getDataMap(path).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DataClient {
    private final Map<String, DataMap> items = new HashMap<String, DataMap>();

    DataClient() {
    }

    /** Keeps a copy of the request's DataMap under its path, replacing any earlier item. */
    public Task<Void> putDataItem(PutDataRequest request) {
        synchronized (items) {
            // Unlike the library, the item stays in this process and reaches no other node.
            items.put(request.getPath(), new DataMap(request.getDataMap()));
        }
        return Tasks.forResult(null);
    }

    /** The watch side: the DataMap last put under path, or null when none was. */
    public DataMap getDataMap(String path) {
        synchronized (items) {
            return items.get(path);
        }
    }
}
