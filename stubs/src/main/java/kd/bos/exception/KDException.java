/* Stand-in for the platform (kd.bos): a platform exception with an error code. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(String message) {
        super(message);
        this.errorCode = null;
    }

    /** The code's message pattern, formatted with the arguments ("%s"); without a pattern, the arguments. */
    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String pattern = errorCode == null ? null : errorCode.getMessage();
        if (pattern == null || pattern.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Object arg : args) {
                sb.append(arg);
            }
            return sb.toString();
        }
        return args.length == 0 ? pattern : String.format(pattern, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
