// Stand-in for the outside JSON package: hands every call on to org.json.
package JSON;

/**
 * A checked exception, as the code treats it: calls that can fail are wrapped in
 * try/catch (JSONException) or declare it, while the no-argument constructors,
 * length() and toString() are called freely.
 */
public class JSONException extends Exception {

    JSONException(org.json.JSONException cause) {
        super(cause.getMessage(), cause);
    }
}
