package kd.bos.logging;

import org.slf4j.Logger;

/**
 * Stand-in for the platform's log: hands every call on to SLF4J.
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    /**
     * Each "{}" in the format takes the next argument.
     */
    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }
}
