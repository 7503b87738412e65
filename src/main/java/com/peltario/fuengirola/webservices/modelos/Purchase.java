/*
 * Shopping cart for one ambito and metodoPago. Items are added or removed, and importeTotal is
 * recomputed after each change, so it always matches the current list.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Purchase {

    public class itemPurchase {
        public String id;
        public String tipo;
        public String detalles;
        public int cantidad;
        public BigDecimal precio;

        /**
         * cantidad is always 1 for new items, and calculaTotal adds precio once per item without
         * multiplying by cantidad.
         */
        public itemPurchase(String id, String tipo, BigDecimal precio) {
            this.id = id;
            this.tipo = tipo;
            this.cantidad = 1;
            this.precio = precio;
        }
    }

    public String ambito;
    public String metodoPago;
    public ArrayList<itemPurchase> items;
    public BigDecimal importeTotal;

    public Purchase(String ambito, String metodoPago) {
        this.ambito = ambito;
        this.metodoPago = metodoPago;
        this.items = new ArrayList<>();
        this.importeTotal = new BigDecimal(0);
    }

    public void addCarrito(String id, String tipo, BigDecimal precio) {
        itemPurchase item = new itemPurchase(id, tipo, precio);
        items.add(item);
        calculaTotal();
    }

    public void removeCarrito(int index) {
        // An index out of range throws IndexOutOfBoundsException before the total is recomputed,
        // so importeTotal keeps its previous value.
        items.remove(index);
        calculaTotal();
    }

    /**
     * Rebuilds the sum from zero on each call, so stale totals never carry over. For example,
     * items at 2.50 and 1.25 give 3.75. An item with a null precio makes add throw
     * NullPointerException.
     */
    public BigDecimal calculaTotal() {
        this.importeTotal = new BigDecimal(0);
        for (itemPurchase i : items) {
            importeTotal = importeTotal.add(i.precio);
        }
        return importeTotal;
    }

}
