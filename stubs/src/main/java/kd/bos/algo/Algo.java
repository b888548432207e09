/* Stand-in for the platform (kd.bos): the data-set engine entry; keeps cached data sets by id. */
package kd.bos.algo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Algo {
    static final Map<String, CachedDataSet> CACHE = new ConcurrentHashMap<>();

    private Algo() {
    }

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }

    public static CachedDataSet getCacheDataSet(String cacheId) {
        CachedDataSet ds = CACHE.get(cacheId);
        if (ds == null || ds.expired()) {
            CACHE.remove(cacheId);
            throw new AlgoException("Cached data set " + cacheId + " is unknown or expired");
        }
        return ds;
    }
}
