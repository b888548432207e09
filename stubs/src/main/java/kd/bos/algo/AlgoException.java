/* Stand-in for the platform (kd.bos): an error of a data-set operation (e.g. an unknown or expired cache). */
package kd.bos.algo;

public class AlgoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AlgoException(String message) {
        super(message);
    }
}
