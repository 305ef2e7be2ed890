/*
 * Adapts a BaseViewHolder to RecyclerView by using its layout's root view as the item view and
 * keeping the holder for binding.
 */
package de.mirorix.adapters;

import android.support.v7.widget.RecyclerView;

public class WrappedViewHolder<T> extends RecyclerView.ViewHolder {
    private BaseViewHolder<T> content;

    public WrappedViewHolder(BaseViewHolder<T> content) {
        super(content.getLayoutHolder().getView());
        this.content = content;
    }

    public BaseViewHolder<T> getContent() {
        return this.content;
    }
}
