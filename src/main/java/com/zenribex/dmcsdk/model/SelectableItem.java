/*
 * Serializable base class that adds a public, mutable selected flag, which is false by default.
 */
package com.zenribex.dmcsdk.model;

import java.io.Serializable;

public abstract class SelectableItem implements Serializable{

  public boolean selected = false;
}
