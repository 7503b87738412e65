/*
 * Turns an edit text into a picker. setItems stores a list of Listable items with their labels in
 * a parallel array and installs a click handler that opens an AlertDialog listing those labels,
 * titled with the hint captured at construction. Choosing a row writes its label into the field,
 * records its index and notifies the optional OnItemSelectedListener; setSelectedItemIndex does
 * the same from code. selectedIndex stays at -1 while nothing is chosen, and getSelectedItem maps
 * it back to the item or to null.
 */
package com.peltario.fuengirola.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Listable;

import java.util.List;

public class ClickToSelectEditText<T extends Listable> extends AppCompatEditText {

    public interface OnItemSelectedListener<T> {
        void onItemSelectedListener(T item, int selectedIndex);
    }

    OnItemSelectedListener<T> onItemSelectedListener;
    List<T> mItems;
    CharSequence mHint;
    String[] mListableItems;
    /**
     * -1 means no selection, and getSelectedItem returns null for it.
     */
    Integer selectedIndex = -1;

    public ClickToSelectEditText(Context context) {
        super(context);
        // The hint from XML is read once here and reused as the dialog title.
        mHint=this.getHint();
    }

    public ClickToSelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHint=this.getHint();
    }

    public ClickToSelectEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHint=this.getHint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeping the field unfocusable stops the keyboard from opening, so a tap reaches the
        // click listener instead of starting text editing.
        this.setFocusable(false);
        this.setClickable(true);
    }

    public void setItems(List<T> items) {
        mItems = items;
        // Each label is stored at the same index as its item, so a row index from the dialog can
        // be used on mItems directly.
        mListableItems = new String[mItems.size()];
        int x = 0;
        for (T item : mItems) {
            mListableItems[x] = item.getLabel();
            x++;
        }
        configureOnClickListener();
    }

    private void configureOnClickListener() {
        // The index is reset because an index from an earlier list could point at a different item
        // in the new list, or past its end.
        selectedIndex = -1;
        this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(v.getContext());
                    mBuilder.setTitle(mHint);
                    mBuilder.setItems(mListableItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int index) {
                            setText(mListableItems[index]);
                            selectedIndex = index;
                            if (onItemSelectedListener != null)
                                onItemSelectedListener.onItemSelectedListener(mItems.get(index), index);
                        }
                    });

                    // With a null listener the button only dismisses the dialog, and the previous
                    // selection is kept.
                    mBuilder.setPositiveButton(R.string.cancelar, null);

                    AlertDialog mDialog = mBuilder.create();
                    mDialog.show();
                }
            }
        );
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener){
        onItemSelectedListener = listener;
    }

    public boolean setSelectedItemIndex(int index){
        boolean ret = false;

        // setItems must have been called first. With three items, for example, index 3 or -1
        // returns false and changes nothing.
        if (index>=0 && index<mItems.size()) {
            ret = true;
            selectedIndex = index;
            this.setText(mListableItems[selectedIndex]);
            if (this.onItemSelectedListener != null)
                this.onItemSelectedListener.onItemSelectedListener(mItems.get(selectedIndex), selectedIndex);
        }
        return ret;
    }

    public T getSelectedItem(){

        if (selectedIndex >= 0 && selectedIndex < mItems.size()){
            return (mItems.get(selectedIndex));
        } else
            return null;

    }


}
