package com.lordatra.smi.net2;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public abstract interface SelectionHandler
{
  public abstract void handleKey(SelectionKey paramSelectionKey);

  public abstract void registerWith(Selector paramSelector);
}
