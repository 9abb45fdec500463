/*
 * Checked exception holding just a message; callers must catch or declare it.
 */
package sylarex.com.bible;

public class ApiException extends Exception {
    public  ApiException(String message)
    {
        super(message);
    }
}
