/*
 * Shows a submenu whose navigation tree comes from the "navigationMenu" intent extra, using the
 * submenu layout and the submenu layout configuration. When the intent has a "showVersionInfo"
 * extra, the toolbar offers a version info item instead of the inherited menu. That item opens a
 * dialog with id 1, and the dialog's negative button copies the support text to the clipboard.
 */
package de.mirorix.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayoutConfig;
import de.mirorix.application.VersionInfo;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.framework.DialogAction;
import de.mirorix.navigation.NavigationItem;

public class SubmenuNavigationActivity extends NavigationBaseActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is adjusted to the current configuration once the base class has set up the
    // screen.
    updateLayout(getResources().getConfiguration());
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.submenu_navigation_activity;
  }

  @Override
  protected MenuLayoutConfig getAppSettings() {
    return AppConfig2.getStorageProvider().getSubmenuConfig();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    boolean result;
    // Only the presence of the extra is checked, not its value, and the inherited menu is not
    // built in that case.
    if (getIntent().hasExtra("showVersionInfo")) {
      getMenuInflater().inflate(R.menu.versioninfo_menu, menu);
      result = true;
    } else {
      result = super.onCreateOptionsMenu(menu);
    }
    return result;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean result;
    switch (item.getItemId()) {

      case R.id.versioninfo_menu_item:
        showVersionInfo();
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  protected NavigationItem getNavigationRoot() {
    // Callers have to put a NavigationItem under this key; the parcelable is cast directly.
    return (NavigationItem) getIntent().getParcelableExtra("navigationMenu");
  }

  @Override
  public boolean onDialogAction(int id, DialogAction action, Intent data) {
    boolean result;
    switch (id) {
      case 1:
        // The negative button is the copy button set in showVersionInfo, and the version info is
        // built fresh for the copy. The OK button only closes the dialog, yet id 1 is always
        // reported as handled.
        if (action == DialogAction.NEGATIVE) {
          VersionInfo versionInfo = new VersionInfo(this);
          copyToClipboard(versionInfo.getSupportInfo());
        }
        result = true;
        break;
      default:
        result = super.onDialogAction(id, action, data);
        break;
    }
    return result;
  }

  private void showVersionInfo() {
    VersionInfo versionInfo = new VersionInfo(this);
    // Id 1 ties this dialog to the case in onDialogAction.
    showCustomDialog(1, AlertDialogFragment.builder()
        .setTitleId(R.string.Versionsinformation)
        .setMessage(versionInfo.getSupportInfo())
        .setPositiveButtonId(R.string.ok)
        .setNegativeButtonId(R.string.In_Zwischenablage_kopieren)
        .setCancelable(true)
        .setFullscreen(true));
  }

  private void copyToClipboard(final String text) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // The text is copied as plain text with a fixed label, and a long toast confirms it.
    ClipData clip = ClipData.newPlainText("Copied Text", text);
    clipboard.setPrimaryClip(clip);
    Toast.makeText(this, R.string.Der_Text_wurde_in_die_Zwischenablage_kopiert_, Toast.LENGTH_LONG).show();
  }
}
