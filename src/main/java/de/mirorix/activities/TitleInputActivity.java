/*
 * Hosts a title input dialog and returns the entered title to the caller as the "title" result
 * extra. Intent extras are copied into the dialog arguments, each with a default. Saving sets an
 * OK result and finishes, while cancelling only finishes.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityResults;
import de.mirorix.fragments.TitleInputDialog;
import de.mirorix.fragments.TitleInputListener;

public class TitleInputActivity extends BaseActivity implements TitleInputListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Missing extras fall back to defaults: cancelable, the title string as both title and hint,
    // the save and cancel strings as buttons, and zero for the rest.
    Bundle args = new Bundle();
    args.putBoolean("cancelable",
        getIntent().getBooleanExtra("cancelable", true));
    args.putInt("title_id",
        getIntent().getIntExtra("title_id", R.string.Titel));
    args.putInt("hint_id",
        getIntent().getIntExtra("hint_id", R.string.Titel));
    args.putInt("reject_message_id",
        getIntent().getIntExtra("reject_message_id", 0));
    args.putString("edit_text",
        getIntent().getStringExtra("edit_text"));
    args.putInt("ime_options",
        getIntent().getIntExtra("ime_options", 0));
    args.putInt("ime_options",
        getIntent().getIntExtra("ime_options", 0));
    args.putFloat("text_size",
        getIntent().getFloatExtra("text_size", 0));
    args.putInt("text_size_unit",
        getIntent().getIntExtra("text_size_unit", 0));
    args.putInt("confirm_text",
        getIntent().getIntExtra("confirm_text", R.string.Speichern));
    args.putInt("cancel_text",
        getIntent().getIntExtra("cancel_text", R.string.Abbrechen));

    TitleInputDialog titleInputDialog = new TitleInputDialog();
    titleInputDialog.setArguments(args);
    titleInputDialog.show(getSupportFragmentManager(), TitleInputDialog.class.getName());
  }

  @Override
  public void onTitleSaved(String title) {
    Intent data = new Intent();
    data.putExtra("title", title);
    // The OK result with the title is set before finishing.
    ActivityResults.setOkResultWithDataIfCalled(this, data);
    finish();
  }

  @Override
  public boolean isTitleAccepted(String title) {
    // Every title is accepted, so the dialog never shows its reject message.
    return true;
  }

  @Override
  public void onDialogCancelled() {
    // No result is set here, so the caller sees the default result.
    finish();
  }
}
