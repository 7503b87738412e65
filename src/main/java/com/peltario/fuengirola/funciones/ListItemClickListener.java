package com.peltario.fuengirola.funciones;

import android.view.View;

public interface ListItemClickListener {
    void onRetryClick(View view, int clickedItemIndex);
}
