/*
 * Serializable data holder for one Agenda item and its AgendaCategoria, plus a shared DiffUtil
 * callback that list adapters can use to tell which items changed between two lists.
 */
package com.peltario.fuengirola.webservices.modelos;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Agenda  implements Serializable {
    public Integer id;
    public String titulo;
    public String texto;
    public AgendaCategoria categoria;
    public String imagen;
    public String enlace;
    public Date fecha;

    public static DiffUtil.ItemCallback<Agenda> DIFF_CALLBACK = new DiffUtil.ItemCallback<Agenda>() {
        @Override
        public boolean areItemsTheSame(@NonNull Agenda oldItem, @NonNull Agenda newItem) {
            // Matching by id with Objects.equals treats two null ids as the same item.
            return Objects.equals(oldItem.id, newItem.id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull Agenda oldItem, @NonNull Agenda newItem) {
            // Agenda does not override equals, so this compares references: a new object with
            // identical fields counts as changed.
            return oldItem.equals(newItem);
        }
    };
}
