/*
 * Displays an array of strings as a RecyclerView list, one itemlist_colectivo row per string, with
 * the row count equal to the array length.
 */
package com.peltario.fuengirola.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;

public class ColectivosAdapter extends RecyclerView.Adapter<ColectivosAdapter.TagsViewHolder>
{
    /**
     * Held by reference, not copied.
     */
    String[] arrayList;

    public ColectivosAdapter(String[] arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public TagsViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_colectivo, parent, false);
        return new TagsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TagsViewHolder holder, int position) {
        // The holder only keeps its TextView, so binding just replaces its text and a recycled row
        // never keeps the previous string.
        holder.tagText.setText(arrayList[position]);
    }

    @Override
    public int getItemCount() {
        return arrayList.length;
    }

    public class TagsViewHolder  extends RecyclerView.ViewHolder
    {
        public TextView tagText;

        public TagsViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.txt_colectivo);
        }
    }
}
