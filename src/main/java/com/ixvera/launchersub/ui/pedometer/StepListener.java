/*
 * Callback that a step source calls once for each detected step.
 */
package com.ixvera.launchersub.ui.pedometer;

public abstract interface StepListener
{
  public abstract void onStep();

  public abstract void passValue();
}
