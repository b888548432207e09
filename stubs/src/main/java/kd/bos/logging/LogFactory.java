/* Stand-in for the platform (kd.bos): loggers that write to standard error ("{}" takes the next argument). */
package kd.bos.logging;

/**
 * Loggers in this stub print to standard error, unlike the platform's, which go through its
 * configured logging.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new StdErrLog(type.getSimpleName());
    }

    private static final class StdErrLog implements Log {
        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        private void write(String level, String message) {
            System.err.println(level + " " + name + " - " + message);
        }

        public void info(String message) {
            write("INFO", message);
        }

        public void info(String format, Object... args) {
            write("INFO", format(format, args));
        }

        public void error(String format, Object... args) {
            write("ERROR", format(format, args));
        }

        private static String format(String format, Object... args) {
            StringBuilder sb = new StringBuilder();
            int arg = 0;
            int from = 0;
            int at;
            while ((at = format.indexOf("{}", from)) >= 0) {
                sb.append(format, from, at).append(arg < args.length ? args[arg++] : "{}");
                from = at + 2;
            }
            sb.append(format.substring(from));
            for (; arg < args.length; arg++) {
                sb.append(' ').append(args[arg]);
            }
            return sb.toString();
        }

        public void error(String message) {
            write("ERROR", message);
        }

        public void error(String message, Throwable e) {
            write("ERROR", message + ": " + e);
        }

        public void error(Throwable e) {
            write("ERROR", String.valueOf(e));
        }
    }
}
