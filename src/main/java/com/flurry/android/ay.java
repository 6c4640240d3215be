/*
 * Runnable that, when a static check on its owner passes, posts the owner's ar runnable through
 * the owner.
 */
package com.flurry.android;

final class ay
  implements Runnable
{
  private ac n;

  ay(ac owner)
  {
    this.n = owner;
  }

  @Override
  public final void run()
  {
    if (ac.access$6200(this.n))
    {
      ac handler = this.n;
      handler.post(this.n.ar);
    }
  }
}
