/*
 * Declares one callback that receives a channel and an integer event.
 */
package com.galvonex.update;

public abstract interface UpdateCallback
{
  public abstract void onCheckResult(String channel, int event);
}
