/*
 * Contract for selector handlers: registerWith attaches the handler to a Selector, then handleKey
 * processes each key it reports as ready.
 */
package com.lordatra.smi.net2;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface SelectionHandler
{
  void handleKey(SelectionKey key);

  void registerWith(Selector selector);
}
