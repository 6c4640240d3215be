/*
 * Task whose a() passes the owner's c and b fields to a FlurryAgent accessor.
 */
package com.flurry.android;

final class s extends bk
{
  private a O;

  s(a owner)
  {
    this.O = owner;
  }

  @Override
  public final void a()
  {
    FlurryAgent.access$7000(this.O.c, this.O.b);
  }
}
