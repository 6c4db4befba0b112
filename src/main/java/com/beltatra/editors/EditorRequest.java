/*
 * Fetches the editor lists for the current user and reports the result once through an
 * EditorsLoadCallback. load stores the callback before sending the GET request, and onResponse
 * later builds EditorChoices from the parsed JSON.
 */
package com.beltatra.editors;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.util.Map;

public class EditorRequest implements ResponseCallback {
    private EditorsLoadCallback listener;

    public EditorRequest() {

    }

    /**
     * The listener must be stored before the request is sent, because onResponse reports only
     * through this field.
     */
    public void load(EditorsLoadCallback listener){
        this.listener = listener;
        UserAccount user = UserManager.getInstance().getCurrentUser();
        String url = ApiHelper.buildUrl("editors", user.userId);
        PropertyBag headers = ApiHelper.buildHeaders(user.userId);
        HttpRequests.get(url, headers, "application/json", false, false, this);
    }

	@Override
	public void onResponse(HttpResponse response, boolean silent) {
		// onSuccess is called only for a successful response whose body has no "error" field.
		// Every other outcome calls onFailure. This includes an error field, a parse failure, or
		// an exception thrown while building EditorChoices or inside onSuccess itself.
		if (response.isSuccess()) {
            PropertyBag apiResponse;
            try {
                apiResponse = response.parseJsonMap();
                String error = apiResponse.getString("error");
                if (error == null) {
                    listener.onSuccess(new EditorChoices(apiResponse));
                } else {
                    listener.onFailure();
                }
            } catch (Exception e) {
                listener.onFailure();
            }
        } else {
            listener.onFailure();
        }
    }


    public interface EditorsLoadCallback {
        void onSuccess(EditorChoices choices);
        void onFailure();
    }
}
