// Stand-in for the Facebook SDK: Graph API requests. No connection is opened: /me answers with the
// account kept in the access token, and any other request answers with an empty response. Answers
// arrive on the main looper, as the SDK's do.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String TAG = "GraphRequest";

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private GraphJSONObjectCallback meCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback)
    {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
    {
        GraphRequest request = new GraphRequest(accessToken, "me", null, null, null);
        request.meCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters)
    {
        this.parameters = parameters;
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i(TAG, (httpMethod == null ? "GET" : httpMethod) + " " + graphPath);
                if (meCallback != null)
                {
                    meCallback.onCompleted(readMe(), new GraphResponse());
                }
                else
                {
                    callback.onCompleted(new GraphResponse());
                }
            }
        });
    }

    /**
     * The account of the request's token (the current one when none was given), limited to the
     * "fields" parameter when it is set. Fields the account lacks (a null email) are left out;
     * without a token there is no object.
     */
    private JSONObject readMe()
    {
        AccessToken token = accessToken != null ? accessToken : AccessToken.getCurrentAccessToken();
        if (token == null)
        {
            return null;
        }
        try
        {
            JSONObject account = new JSONObject();
            account.put("id", token.userId);
            account.put("email", token.email);
            account.put("first_name", token.firstName);
            account.put("last_name", token.lastName);
            account.put("name", (token.firstName + " " + token.lastName).trim());
            String fields = parameters != null ? parameters.getString("fields") : null;
            if (fields == null)
            {
                return account;
            }
            JSONObject object = new JSONObject();
            for (String field : fields.split(","))
            {
                if (account.has(field.trim()))
                {
                    object.put(field.trim(), account.get(field.trim()));
                }
            }
            return object;
        }
        catch (JSONException ex)
        {
            throw new FacebookException(ex.getMessage());
        }
    }
}
