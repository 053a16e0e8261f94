/*
 * Hands every caller the same single Logger.
 */
package core;

public class LogManager {
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }
}
