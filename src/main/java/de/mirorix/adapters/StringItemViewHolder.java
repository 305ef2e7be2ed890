/*
 * Plain text row holder. The text colour is set once from the theme's list colour states, and each
 * bind sets the text and a background resource that AppConfig2 picks by row position.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;

/**
 * View holder for objects of type {@link String}.
 */
class StringItemViewHolder extends BaseViewHolder<String> {
  private TextView textView;

  public StringItemViewHolder(Context context, ViewGroup parent) {
    super(R.layout.default_list_item, context, parent);
    textView = (TextView) getLayoutHolder().findView(R.id.TextViewItem);
    textView.setTextColor(AppConfig2.getThemeProvider().getListTextColorStateList());
  }

  @Override
  public void bind(String item, int position) {
    textView.setText(item);
    textView.setBackgroundResource(AppConfig2.getRowColor(position));
  }

}
