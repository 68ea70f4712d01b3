/*
 * Lets a caller set an activity's ActivityObserver.
 */
package com.renratia.activity;

public interface ObservableActivity
{
    public void setActivityObserver (ActivityObserver observer);
}
