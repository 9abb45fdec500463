/*
 * Sends the push token given as the first execute argument to the server off the UI thread. Any
 * failure is kept in a field, so onPostExecute, running on the UI thread, can decide whether to
 * store the token.
 */
package sylarex.com.bible;

import android.os.AsyncTask;

public class SendPushTokenAsync extends AsyncTask {
    private String token;
    private Exception exception;

    public SendPushTokenAsync() {
        token = "";
    }

    @Override
    protected Void doInBackground(Object[] objects) {
        token = objects[0].toString();

        RestApiManager api = new RestApiManager();
        try {
            api.sendPushToken(token);
        } catch (Exception e) {
            exception = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // remember the token only once the server has accepted it
        if(exception == null) {
            MyPreferences.setPushToken(token);
        }
    }
}
