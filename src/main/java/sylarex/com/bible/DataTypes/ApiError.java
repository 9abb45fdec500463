package sylarex.com.bible.DataTypes;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiError {
    public int code;
    public String message;

    /**
     * Fills code and message from the JSON body of the error response. A missing response or an
     * unparsable body is printed and leaves code unchanged and the Volley error's text as the
     * message. A body without "code" or "message" throws JSONException.
     */
    public void parseVolleyError(VolleyError error) throws JSONException {
        String json = null;
        JSONObject response = null;
        message = error.toString();
        try {
            json = new String(error.networkResponse.data, "UTF-8");
            response = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response!= null) {
            code = response.getInt("code");
            message = response.getString("message");
        }
    }
}
