/*
 * Callbacks for an item click and for reaching the last loaded item.
 */
package com.lordatra.freezone.interfaces;

import com.lordatra.freezone.model.AppModel;

public interface ItemClickListener {

    void onItemClick(AppModel data);

    void onLastItemLoaded(int start, boolean isForward);
}
