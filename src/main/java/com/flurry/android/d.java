/*
 * Task whose a() calls the agent's b with the stored context unless the agent's aN flag is set,
 * then hands the context and forceStart flag to an agent accessor.
 */
package com.flurry.android;

import android.content.Context;

final class d extends bk
{
  private FlurryAgent c;
  private Context b;
  private boolean f;

  d(FlurryAgent agent, Context context, boolean forceStart)
  {
    this.c = agent;
    this.b = context;
    this.f = forceStart;
  }

  @Override
  public final void a()
  {
    if (!this.c.aN)
      this.c.b(this.b);
    FlurryAgent.access$6500(this.c, this.b, this.f);
  }
}
