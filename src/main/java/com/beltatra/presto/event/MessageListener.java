/*
 * Callback that receives a message id and two untyped arguments.
 */
package com.beltatra.presto.event;

public interface MessageListener
{
  void listenToMessage(int messageId, Object arg1, Object arg2);
}
