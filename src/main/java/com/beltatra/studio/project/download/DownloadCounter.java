/*
 * Debits the signed-in user's download balance by POSTing a JSON body that holds the numeric user
 * id, then passes the remaining balance and refresh date to the stored callback. Response handling
 * matches BalanceDownloader: an error field, a parse exception or an HTTP failure is reported
 * under the downloadcount name, and the callback is not called.
 */
package com.beltatra.studio.project.download;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

/**
 * Class for debiting the download balance on the server.  
 */
public class DownloadCounter implements ResponseCallback
{
  private CountCallback callback;
  
  public static interface CountCallback
  {
    public void onDebited(int count, String refreshDate);
  }
  
  @Override
  public void onResponse(HttpResponse resp, boolean fromCache)
  {
    if (resp.isSuccess())
    {
      try
      {
        PropertyBag bag = resp.parseJsonMap();
        String err = bag.getString("error");
        
        if (err == null)
        {
          String refreshDate = bag.getString("refreshDate");
          int count = bag.getInt("balance");
          callback.onDebited(count, refreshDate);
        }
        else
        {
          ApiHelper.reportError("downloadcount", err);
        }
      }
      catch (Exception ex)
      {
        ApiHelper.reportException("downloadcount", ex);
      }
    }
    else
    {
      ApiHelper.reportHttpFailure("downloadcount", resp);
    }
  }
  
  public void debitBalance(CountCallback cb)
  {
    // Stored before posting, because onResponse reads it once the reply arrives.
    this.callback = cb;       
    UserAccount user = UserManager.getInstance().getCurrentUser();
    Log2.logIf(user != null, "Cannot debit download balance for null user."); 

    PropertyBag bag = new PropertyBag();
    // Integer.parseInt throws NumberFormatException before any request is made if the user id
    // string is not a decimal integer.
    bag.putInt("userId", Integer.parseInt(user.userId));
    
    String jsonStr = Json.toJson(bag);
    String url = ApiHelper.apiUrl("downloadcount");

    // Headers are built from the JSON body here, whereas the balance request builds them from the
    // user id.
    HttpRequests.post(url, "application/json", 
      jsonStr, "application/json", ApiHelper.buildHeaders(jsonStr), false, this);
  }
}
