/* Stand-in for the platform (kd.bos): a transaction scope; the in-memory store has no rollback. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
