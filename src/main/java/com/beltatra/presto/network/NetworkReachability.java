/*
 * Reports the current connection type from ConnectivityManager and turns each connectivity-change
 * broadcast into message 800 on its dispatcher. The constructor registers the receiver with the
 * application context. getInstance returns the instance held by the Presto application object, and
 * HttpRequestTask.send reads it before each request.
 */
package com.beltatra.presto.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltatra.presto.Presto;
import com.beltatra.presto.event.MessageDispatcher;

/**
 * Fires an event if the network connection status changes.
 */
public class NetworkReachability
{
  public static final int REACHABLE_VIA_WIFI_NETWORK = 1;
  public static final int REACHABLE_VIA_CARRIER_DATA_NETWORK = 2;
  public static final int REACHABLE_MACHINE_UNREACHABLE = 0;
  
  /**
   * Each connectivity broadcast dispatches message 800, with the receiver as arg1 and the boxed
   * network type as arg2.
   */
  private MessageDispatcher listeners;
  private ConnectivityManager connectivityManager;
  
  public NetworkReachability()
  {
    Context context = Presto.context();
    listeners = new MessageDispatcher(4);
    connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    
    context.registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        // The type is read fresh from ConnectivityManager when the broadcast arrives, not taken
        // from the intent.
        Integer networkType = getNetworkType();
        listeners.dispatch(800, this, networkType);
      }
    }, intentFilter);
  }
  
  public static NetworkReachability getInstance()
  {
    Presto app = Presto.get();
    return app.mReachability;
  }
  
  public int getNetworkType()
  {
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        
    // With no active network the result is null; a network that is neither connected nor
    // connecting also counts as unreachable.
    if ((networkInfo == null) || (!networkInfo.isConnectedOrConnecting()))
    {
      return REACHABLE_MACHINE_UNREACHABLE;
    }
    
    boolean isWifi = false;
    
    // Only TYPE_WIFI maps to Wi-Fi; any other connected type is reported as carrier data.
    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
    {
      isWifi = true;
    }
    
    if (isWifi)
    {
      return REACHABLE_VIA_WIFI_NETWORK;
    }
    
    return REACHABLE_VIA_CARRIER_DATA_NETWORK;    
  }
}
