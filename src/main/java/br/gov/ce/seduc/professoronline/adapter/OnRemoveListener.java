/*
 * Callback receiving the item a user asked to remove.
 */
package br.gov.ce.seduc.professoronline.adapter;

public interface OnRemoveListener<T> {
    void onRemove(T item);
}
