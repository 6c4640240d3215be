/*
 * Task whose a() calls one owner accessor only when another returns true.
 */
package com.flurry.android;

final class g extends bk
{
  private ac n;

  g(ac owner)
  {
    this.n = owner;
  }

  @Override
  public final void a()
  {
    if (ac.access$6200(this.n))
      ac.access$6800(this.n);
  }
}
