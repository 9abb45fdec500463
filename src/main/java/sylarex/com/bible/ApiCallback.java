/*
 * Callback for API calls: success gets the raw string, failure an ApiError.
 */
package sylarex.com.bible;

import android.content.Context;

import sylarex.com.bible.DataTypes.ApiError;

public interface ApiCallback {
    void onSuccess(Context context, String result);

    void onError(Context context, ApiError error);
}
