/* Stand-in for the platform (kd.bos): how a data set is cached (id and timeout in milliseconds, 0 = none). */
package kd.bos.algo;

public class CacheHint {
    private long timeout;
    private String cacheId;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }
}
