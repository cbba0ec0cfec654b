/*
 * Supplies the int key that draw-order sorting compares.
 */
package jp.co.calvotor.puyotsu.locallibrary.draw.sort;

public interface Sortable {
    int getSortKey();
}
