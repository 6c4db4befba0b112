/*
 * Delivers an int message with two untyped arguments to every registered listener, calling them
 * from the last one added to the first. A dispatch requested from inside a listener callback is
 * queued and sent after the running loop ends. The dispatching flag and dispatchIndex are shared
 * with removeListener so that removing a listener mid-loop neither skips nor repeats the others.
 */
package com.beltatra.presto.event;

import com.beltatra.presto.util.ObjectList;

public class MessageDispatcher
{
  private ObjectList<MessageListener> listeners;
  private ObjectList<QueuedMessage> pendingMessages = new ObjectList<QueuedMessage>(20);
  /**
   * True only while the listener loop runs; dispatch queues instead of delivering while it is set.
   */
  private boolean dispatching;
  /**
   * Index of the listener currently being called; removeListener lowers it when an earlier slot
   * disappears.
   */
  private int dispatchIndex;
  
  public MessageDispatcher()
  {
    listeners = new ObjectList<MessageListener>(5);
  }
  
  public MessageDispatcher(int initialSize)
  {
    listeners = new ObjectList<MessageListener>(initialSize);
  }
  
  /**
   * Matches by identity (==), not equals, and returns -1 when the listener is absent.
   */
  private int indexOfListener(MessageListener listener)
  {
    int count = listeners.size();

    for (int i=0; i < count; i++)
    {
      if (listeners.get(i) == listener)
      {
        return i;
      }
    }

    return -1;
  }
  
  // Messages sent while a dispatch is running are queued and sent
  // once that dispatch has finished.
  public void dispatch(int messageId, Object arg1, Object arg2)
  {
    if (dispatching)
    {
      QueuedMessage message = new QueuedMessage(messageId, arg1, arg2);
      pendingMessages.add(message);
    }
    else
    {
      dispatching = true;
      dispatchIndex = listeners.size();
      
      // Post-decrement visits indexes size-1 down to 0, e.g. 2, 1, 0 for three listeners. A
      // listener added during the loop lands past the current index and is not called until the
      // next dispatch.
      while (dispatchIndex-- > 0)
      {
        MessageListener listener = listeners.get(dispatchIndex);
        listener.listenToMessage(messageId, arg1, arg2);
      }
      
      // Cleared before draining, so the recursive dispatch calls below deliver their messages
      // instead of queuing them again.
      dispatching = false;
      
      while (pendingMessages.size() > 0)
      {
        // Takes from the end, so queued messages go out newest first: A then B queued sends B,
        // then A.
        int index = pendingMessages.size() - 1;
        QueuedMessage message = pendingMessages.get(index);
        // Removed before dispatching so the recursive call does not find and resend it.
        pendingMessages.removeAt(index);
        dispatch(message.what, message.arg1, message.arg2);
      }
    }
  }
  
  public void addListener(MessageListener listener)
  {
    // Don't add the same listener twice.
    if (indexOfListener(listener) == -1)
    {
      listeners.add(listener);
    }
  }
  
  public void removeListener(MessageListener listener)
  {
    int index = indexOfListener(listener);
    
    if (index != -1)
    {
      // Keep a running dispatch loop in step with the shifted indexes.
      if (dispatching)
      {
        // At dispatchIndex 3, removing index 1 shifts the current listener down to 2. Lowering
        // dispatchIndex to 2 makes the loop's next step visit 1, which holds the old slot 2. Slots
        // at or above the current index were already visited.
        if (index < dispatchIndex)
        {
          dispatchIndex -= 1;
        }
      }
      
      listeners.removeAt(index);
    }
  }
  
  private class QueuedMessage
  {
    public int what;
    
    public Object arg1;
    
    public Object arg2;
    
    public QueuedMessage(int what, Object arg1, Object arg2)
    {
      this.what = what;
      this.arg1 = arg1;
      this.arg2 = arg2;
    }
  }
}
