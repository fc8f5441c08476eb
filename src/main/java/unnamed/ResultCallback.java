/*
 * Receives either one success value, or one error with a code, message and details.
 */
package unnamed;

public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);
}
