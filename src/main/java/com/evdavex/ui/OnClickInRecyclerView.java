/*
 * Single-method callback that hands a clicked object to its implementer.
 */
package com.evdavex.ui;

public interface OnClickInRecyclerView {
    void onClickInRecyclerView(Object object);
}
