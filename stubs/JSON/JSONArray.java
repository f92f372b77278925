// Stand-in for the outside JSON package: hands every call on to org.json.
package JSON;

/**
 * Wraps an org.json.JSONArray, wrapping and unwrapping nested values as JSONObject does.
 */
public class JSONArray {

    final org.json.JSONArray inner;

    public JSONArray() {
        inner = new org.json.JSONArray();
    }

    public JSONArray(String source) throws JSONException {
        try {
            inner = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONArray(org.json.JSONArray inner) {
        this.inner = inner;
    }

    public JSONArray put(Object value) throws JSONException {
        try {
            inner.put(JSONObject.unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public Object get(int index) throws JSONException {
        try {
            return JSONObject.wrap(inner.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) throws JSONException {
        try {
            return inner.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            // Each call makes a new wrapper over the stored object, so repeated calls give results
            // that are not ==, unlike org.json, which returns the stored object.
            return new JSONObject(inner.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int length() {
        return inner.length();
    }

    @Override
    public String toString() {
        return inner.toString();
    }
}
