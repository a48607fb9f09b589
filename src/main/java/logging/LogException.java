package logging;

/**
 * Gives a logged failure a type and a stack trace; it is only ever passed to Debug.
 */
public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }
}
