/*
 * Fetches the signed-in user's download balance with a JSON GET and passes the balance and refresh
 * date to the callback given to requestBalance. The callback is kept in a field, so each instance
 * serves one request at a time. Error fields, parse exceptions and HTTP failures are reported
 * through ApiHelper under the downloadbalance name, and in those cases the callback is not called.
 */
package com.beltatra.studio.project.download;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

/**
 * Class for requesting the current download balance from the server.  
 */
public class BalanceDownloader implements ResponseCallback
{
  private BalanceCallback callback;
  
  public static interface BalanceCallback
  {
    public void onBalanceLoaded(int count, String refreshDate);
  }
  
  @Override
  public void onResponse(HttpResponse resp, boolean fromCache)
  {
    // An error string in a successful response is reported instead of calling back, and an
    // exception while parsing lands in the catch.
    if  (resp.isSuccess())
    {
      try
      {
        PropertyBag bag = resp.parseJsonMap();
        String err = bag.getString("error");
        
        if (err == null)
        {
          String refreshDate = bag.getString("refreshDate");
          int count = bag.getInt("balance");
          callback.onBalanceLoaded(count, refreshDate);
        }
        else
        {
          ApiHelper.reportError("downloadbalance", err);
        }
      }
      catch (Exception ex)
      {
        ApiHelper.reportException("downloadbalance", ex);
      }
    }
    else
    {
      ApiHelper.reportHttpFailure("downloadbalance", resp);
    }
  }
  
  public void requestBalance(BalanceCallback cb)
  {
    // Stored before the request is sent, because onResponse reads it.
    this.callback = cb;
       
    UserAccount user = UserManager.getInstance().getCurrentUser();
    Log2.logIf(user != null, "Cannot get download balance for null user."); 

    String url = ApiHelper.buildUrl("downloadbalance", user.userId);
    HttpRequests.get(url, ApiHelper.buildHeaders(user.userId), "application/json", false, false, this);
  }
}
