/*
 * Wraps the app's REST server. Most public methods build a path with query values and call a
 * blocking helper. The helper prepends the server URL from Global, sends the stored token as a
 * Base64 bearer header and returns the body text. Where a result is wanted, that JSON becomes a
 * data type through one shared Gson. A reply other than 200 surfaces as an ApiException carrying
 * the error body. addFavorites differs: it posts through a Volley queue and reports back through
 * an ApiCallback instead of returning or throwing.
 */
package sylarex.com.bible;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import sylarex.com.bible.DataTypes.ApiError;
import sylarex.com.bible.DataTypes.FavoriteInfo;
import sylarex.com.bible.DataTypes.LikeInfo;
import sylarex.com.bible.DataTypes.TokenInfo;
import sylarex.com.bible.DataTypes.VerseOfTheDay;
import sylarex.com.bible.Database.DatabaseManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;

public class RestApiManager {

    /**
     * Dates are read and written as local date-time text with no zone or fractional seconds. The
     * same instance also serializes the POST body in addFavorites.
     */
    private static final Gson GSON=new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    /**
     * A TypeToken subclass keeps the generic element type at runtime, so Gson builds FavoriteInfo
     * objects rather than a list of maps.
     */
    private static final TypeToken<ArrayList<FavoriteInfo>> FAVORITE_LIST =
            new TypeToken<ArrayList<FavoriteInfo>>() {
            };

    private static final TypeToken<TokenInfo> TOKEN_INFO =
            new TypeToken<TokenInfo>() {
            };

    private static final TypeToken<VerseOfTheDay> VERSE_OF_THE_DAY =
            new TypeToken<VerseOfTheDay>() {
            };

    private static final TypeToken<LikeInfo> LIKE_INFO =
            new TypeToken<LikeInfo>() {
            };

    /**
     * The token is URL-encoded because it travels in the query string. The reply body is
     * discarded, so success means only that the server answered 200.
     */
    public void sendPushToken(String pushToken) throws Exception {
        makeJsonGet("/push?token=" + URLEncoder.encode(pushToken));
    }

    public TokenInfo getToken(Context context) throws Exception {
        // A fresh random UUID after a fixed prefix, so every call reports a new identity. UUID
        // text is hex digits and hyphens, which need no URL encoding.
        String randomUUID = "ikbwiezeugacublwdzsu_" + UUID.randomUUID().toString();
        String model = Build.MANUFACTURER + " " + Build.MODEL;

        TimeZone tz = new GregorianCalendar().getTimeZone();
        String country = Utils.getUserCountry(context);
        // This is the raw offset in whole minutes and ignores daylight saving. For example,
        // UTC+5:30 gives 19800000 ms, then 19800 s, then 330 min; zones west of UTC give negative
        // values.
        int minutesOffset = tz.getRawOffset() / 1000 / 60;
        // The database is opened with the application context; the context passed in is used only
        // for the country lookup.
        DatabaseManager manager = new DatabaseManager(Bible.getAppContext());
        int biblId = manager.getBibleId();

        // Gives the three-letter ISO 639-2 code of the system locale, for example eng, not of any
        // locale the app sets for itself.
        String language = Resources.getSystem().getConfiguration().locale.getISO3Language();
        // Only the model is encoded, since manufacturer and model text can contain spaces;
        // topicSubscribed is always 1. An empty country from getUserCountry is sent as country=
        // with no value.
        String json = makeJsonGet("/token?" +
                "uuid=" + randomUUID +
                "&model=" + URLEncoder.encode(model) +
                "&utcOffsetMinutes=" + minutesOffset +
                "&bibleId=" + biblId +
                "&lang=" + language +
                "&country=" + country +
                "&topicSubscribed=" + 1
        );

        TokenInfo token = GSON.fromJson(json, TOKEN_INFO.getType());
        return token;
    }

    public ArrayList<FavoriteInfo> getFavorites() throws Exception {
        String json = makeJsonGet("/favorites");
        ArrayList<FavoriteInfo> list = GSON.fromJson(json, FAVORITE_LIST.getType());
        return list;
    }

    public void migrateToTopics() throws Exception {
        makeJsonGet("/push/migrateToTopics");
    }

    /**
     * Sends the verse id and value as query parameters over GET; a non-200 status throws.
     */
    public void setLike(int svId, int val) throws Exception {
        String json = makeJsonGet("/favorites/addLike" +
                "?svId=" + svId +
                "&val=" + val);
    }

    public LikeInfo getLikeInfo(int favoriteId) throws Exception {
        String json = makeJsonGet("/favorites/likes/" + favoriteId);

        LikeInfo info = GSON.fromJson(json, LIKE_INFO.getType());
        return info;
    }

    public void setNotificationHour(int hour) throws Exception {
        makeJsonGet("/push/notificationHour" +
                "?hour=" + hour);
    }

    public VerseOfTheDay getVerseOfTheDay() throws Exception {
        String json = makeJsonGet("/favorites/verseOfTheDay");
        VerseOfTheDay vod = GSON.fromJson(json, VERSE_OF_THE_DAY.getType());
        return vod;
    }

    public void deleteFavorite(int favoriteId) throws Exception {
        makeJsonDelete("/favorites/" + favoriteId);
    }

    /**
     * Returns as soon as the request is queued, and the outcome arrives later through callback.
     * The request body is the favorite serialized to JSON.
     */
    public void addFavorites(Context context, FavoriteInfo info, ApiCallback callback) throws Exception {
        String infoComplete = GSON.toJson(info);
        makePostRequest(context, "/favorites", infoComplete, callback);
    }

    /**
     * Blocks on the network, so it must run off the main thread, where Android rejects network
     * calls. The connect timeout (5 s) and read timeout (10 s) end in an exception. Any status
     * other than 200, including other 2xx codes, throws ApiException with the error body.
     */
    private String makeJsonGet(String urlAddress) throws Exception {
        URL url;
        HttpURLConnection urlConnection = null;
        String resp = "";

        try {
            url = new URL(Global.getInstance().getServerUrl() + urlAddress);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("GET");
            String sendString = MyPreferences.getToken();
            byte[] sendData = sendString.getBytes();
            // URL_SAFE swaps + and / for - and _ but keeps the default line wrapping and trailing
            // newline. Removing newlines keeps the header on one line.
            String sendBase64 =
                    Base64.encodeToString(sendData, Base64.URL_SAFE).replace("\n", "");

            urlConnection.addRequestProperty(Constants.HEADER_AUTHORIZATION, Constants.BEARER + " " + sendBase64);
            // Reading the status sends the request, so the header has to be added before this
            // line.
            int statusCode = urlConnection.getResponseCode();

            /* 200 represents HTTP OK */
            if (statusCode != 200) {
                BufferedInputStream bis = new BufferedInputStream(urlConnection.getErrorStream());
                String response = readStream(bis);
                throw new ApiException(response);
            }

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            resp = readStream(in);
        } finally {
            // Runs both on success and after a thrown ApiException, so the connection is released
            // either way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return resp;
    }

    /**
     * Same steps as makeJsonGet, using the DELETE method.
     */
    private String makeJsonDelete(String urlAddress) throws Exception {
        URL url;
        HttpURLConnection urlConnection = null;
        String resp = "";

        try {
            url = new URL(Global.getInstance().getServerUrl() + urlAddress);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("DELETE");
            String sendString = MyPreferences.getToken();
            byte[] sendData = sendString.getBytes();
            String sendBase64 =
                    Base64.encodeToString(sendData, Base64.URL_SAFE).replace("\n", "");

            urlConnection.addRequestProperty(Constants.HEADER_AUTHORIZATION, Constants.BEARER + " " + sendBase64);
            int statusCode = urlConnection.getResponseCode();

            /* 200 represents HTTP OK */
            if (statusCode != 200) {
                BufferedInputStream bis = new BufferedInputStream(urlConnection.getErrorStream());
                String response = readStream(bis);
                throw new ApiException(response);
            }

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            resp = readStream(in);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return resp;
    }

    /**
     * Same GET flow as makeJsonGet, but without an Authorization header.
     */
    private String makeRequestNoAuth(String urlAddress) throws Exception {
        URL url;
        HttpURLConnection urlConnection = null;
        String resp = "";

        try {
            url = new URL(Global.getInstance().getServerUrl() + urlAddress);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("GET");
            int statusCode = urlConnection.getResponseCode();

            /* 200 represents HTTP OK */
            if (statusCode != 200) {
                BufferedInputStream bis = new BufferedInputStream(urlConnection.getErrorStream());
                String response = readStream(bis);
                throw new ApiException(response);
            }

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            resp = readStream(in);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return resp;
    }

    /**
     * Builds a POST whose headers, body and content type come from the overrides below. Volley
     * delivers the response or error on the main thread to apiCallback, which must not be null.
     */
    private void makePostRequest(Context c, String endpoint, final String requestBody, final ApiCallback
            apiCallback) {
        // Each post creates a new queue with its own worker threads.
        RequestQueue queue = Volley.newRequestQueue(c);
        String url = Global.getInstance().getServerUrl() + endpoint;

        final Context context = c;

        // Request a string response from the provided URL.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                (Response.Listener<String>) response -> {
                    Log.i("VOLLEY", response);
                    apiCallback.onSuccess(context, response);
                }, new Response.ErrorListener() {
            // If ApiError cannot parse the error, onError still gets it, with the Volley error's
            // text as its message, so callers always hear back.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    Log.e("VOLLEY", error.toString());
                }

                ApiError apiError = new ApiError();
                try {
                    apiError.parseVolleyError(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiCallback.onError(context, apiError);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body sends no content. Otherwise the JSON goes out as UTF-8, matching
                    // the content type below.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley passes only 2xx replies here. The body is always decoded as UTF-8 rather
                // than the charset in the headers, and an empty string is used if decoding fails.
                String responseString = "";
                if (response != null) {
                    try {
                        responseString = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, so the token is read at that
                // moment and encoded as in makeJsonGet.
                Map<String, String> params = new HashMap<String, String>();

                String sendString = MyPreferences.getToken();

                byte[] sendData = sendString.getBytes();
                String sendBase64 =
                        Base64.encodeToString(sendData, Base64.URL_SAFE).replace("\n", "");
                params.put(Constants.HEADER_AUTHORIZATION, Constants.BEARER + " " + sendBase64);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Adding the request to the queue starts it; this method returns without waiting.
        queue.add(request);
    }

    /**
     * Reads to the end one byte at a time, which the buffered wrappers keep cheap, and decodes
     * with the platform default charset. An IOException drops any partial data and returns an
     * empty string. The stream is released by disconnect in the callers.
     */
    private String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString();
        } catch (IOException e) {
            return "";
        }
    }
}
