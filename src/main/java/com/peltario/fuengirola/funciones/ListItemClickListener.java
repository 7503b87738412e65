/*
 * Callback that receives a clicked view and an int for the clicked item.
 */
package com.peltario.fuengirola.funciones;

import android.view.View;

public interface ListItemClickListener {
    void onItemClick(View view, int clickedItem);
}
