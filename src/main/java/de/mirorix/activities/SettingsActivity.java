/*
 * Builds the settings screen, showing or hiding each group of switches according to the app's
 * feature configuration and binding every switch and button to a listener object that receives
 * this activity. Offline storage has two modes, a manual directory and a storage menu, and nearly
 * every storage method branches on the manual-directory preference. While offline functionality is
 * included, the screen measures the chosen storage folder with a FolderSizeMonitor and receives
 * the size through onEvict. That monitor is restarted on each resume or storage change and stopped
 * in onStop. A pending directory chooser is kept across recreation in the showDirPicker flag and
 * opened from onResume.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.DialogAction;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.saveoffline.DirectoryChooserFragment;
import de.mirorix.saveoffline.DirectorySelectionListener;
import de.mirorix.saveoffline.EvictionCallback;
import de.mirorix.saveoffline.FolderSizeMonitor;
import de.mirorix.saveoffline.OfflineStorageManager;
import de.mirorix.saveoffline.StorageMenuBuilder;
import de.mirorix.saveoffline.StorageTreeBuilder;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.AppBroadcastReceiver;
import de.mirorix.util.DebugLog;
import de.mirorix.util.DownloadProgressDialog;
import de.mirorix.views.SelectionButton;

import java.io.File;
import java.util.List;

public class SettingsActivity extends SingleFragmentActivity implements EvictionCallback, DirectorySelectionListener {
  /**
   * Registered only when offline functionality is included, so it stays null otherwise and
   * onDestroy has to check it.
   */
  private AppBroadcastReceiver broadcastReceiver;

  /**
   * At most one monitor is live at a time, because every replacement first stops the previous one.
   */
  private FolderSizeMonitor    folderSizeMonitor;

  StorageTreeBuilder  storageTreeBuilder;
  StorageMenuBuilder  storageMenuBuilder;

  SelectionButton     directoryButton;
  SelectionButton     entriesMapButton;
  SelectionButton     entriesOoiButton;
  /**
   * Saved in onSaveInstanceState and restored in onRestoreInstanceState, so a chooser request
   * survives recreation until showDirectoryChooser consumes it.
   */
  boolean showDirPicker;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentLayout(R.layout.activity_settings);

    // The compatibility dialog is shown only on a fresh start, not when the activity is recreated
    // from saved state, so it does not reappear after a rotation.
    if (savedInstanceState == null && Services.getOfflineStoragePreferences().isUseManualDirectory()) {
      OfflineStorageManager.showCompatDialogWithCallback(this, new SettingsCallback(this));
    }

    // The caller can override the default title with a "headerText" extra.
    CharSequence headerText = getString(R.string.Einstellungen);
    if (getIntent().hasExtra("headerText")) {
      headerText = getIntent().getStringExtra("headerText");
    }
    setToolbarTitle(headerText);

    Switch mobileSwitch = (Switch) findViewById(R.id.settings_sync_on_mobile_network);
    if (AppConfig2.hasCommunity()) {
      mobileSwitch.setChecked(Services.getCommunityPreferences().isAllowMobileSync());
      mobileSwitch.setOnCheckedChangeListener(new SettingsPreferenceListener(this));
    } else {
      mobileSwitch.setVisibility(View.GONE);
    }

    Switch offlineSwitch = (Switch) findViewById(R.id.settings_offline_mode_switch);
    if (AppConfig2.getOptionsProvider().isOfflineFunctionalityIncluded()) {
      offlineSwitch.setChecked(Services.getViewPreferences().isOfflineModeEnabled());
      offlineSwitch.setOnCheckedChangeListener(new SettingsInverseToggleListener(this));


    storageTreeBuilder = new StorageTreeBuilder(this);
    storageMenuBuilder = new StorageMenuBuilder(this);

    directoryButton = (SelectionButton) findViewById(R.id.settings_offline_directory_btn);
    directoryButton.setSubText(storageMenuBuilder.getStorageLabel());
    directoryButton.setOnClickListener(new DirectoryPickerClickListener(this));

    entriesMapButton = (SelectionButton) findViewById(R.id.settings_offline_entries_map_btn);
    entriesMapButton.setOnClickListener(new OfflineMapClickListener(this));
    // The map and OOI entry buttons are enabled only outside manual-directory mode, the same mode
    // in which updateOfflineCounts runs its count task.
    entriesMapButton.setEnabled(!Services.getOfflineStoragePreferences().isUseManualDirectory());

    entriesOoiButton = (SelectionButton) findViewById(R.id.settings_offline_entries_ooi_btn);
    entriesOoiButton.setOnClickListener(new OfflineOoiClickListener(this));
    entriesOoiButton.setEnabled(!Services.getOfflineStoragePreferences().isUseManualDirectory());

    broadcastReceiver = new SettingsValueListener(this);
    registerReceiver(broadcastReceiver, broadcastReceiver.createIntentFilter());
 } else {
    ((LinearLayout) findViewById(R.id.settings_offline_layout)).setVisibility(View.GONE);
    offlineSwitch.setVisibility(View.GONE);
  }
  // Checked after both switches are resolved, so the separator is hidden only when neither switch
  // is shown.
  if (offlineSwitch.getVisibility() == View.GONE && mobileSwitch.getVisibility() == View.GONE) {
    // After setting visibility of offline and mobile switch to GONE, we need to hide the separator
    findViewById(R.id.settings_mobile_network_separator).setVisibility(View.GONE);
  }


    // The map content section is hidden only when both of its features are off; otherwise each
    // switch inside is shown or hidden on its own.
    if (!AppConfig2.hasSeasonalCategories() && !AppConfig2.isMyMapShown()) {
      ((LinearLayout) findViewById(R.id.settings_map_content_layout)).setVisibility(View.GONE);
    } else {
      final Switch switchAdditionalContent = (Switch) findViewById(R.id.settings_map_content_show_additional_switch);
      if (AppConfig2.hasSeasonalCategories()) {
        switchAdditionalContent.setChecked(Services.getViewPreferences().isShowAdditionalMapContent());
        switchAdditionalContent.setOnCheckedChangeListener(new PreferenceToggleListener(this));
      } else {
        switchAdditionalContent.setVisibility(View.GONE);
      }

      final Switch switchMyMap = (Switch) findViewById(R.id.settings_map_content_show_my_map_switch);
      if (AppConfig2.isMyMapShown()) {
        switchMyMap.setChecked(Services.getViewPreferences().isShowMyMap());
        switchMyMap.setOnCheckedChangeListener(new PreferenceChangeListener(this));
      } else {
        switchMyMap.setVisibility(View.GONE);
      }
    }

    // Navigation settings appear only when navigation is included and at least one of speech
    // output or wearable vibration is enabled.
    if (!AppConfig2.isNavigationIncluded() || (!AppConfig2.isSpeechSynthesizerEnabled() && !AppConfig2.isWearableAndroidEnabled())) {
      ((LinearLayout) findViewById(R.id.settings_navigation_layout)).setVisibility(View.GONE);
    } else {
      final Switch switchTts = (Switch) findViewById(R.id.settings_navigation_tts_switch);
      if (AppConfig2.isSpeechSynthesizerEnabled()) {
        switchTts.setChecked(Services.getRouteGuidancePreferences().isTtsEnabled());
        switchTts.setOnCheckedChangeListener(new SettingsMapToggleListener(this));
      } else {
        switchTts.setVisibility(View.GONE);
      }

      final Switch switchVibrateWear = (Switch) findViewById(R.id.settings_navigation_vibrate_wear_switch);
      if (AppConfig2.isWearableAndroidEnabled()) {
        switchVibrateWear.setChecked(Services.getRouteGuidancePreferences().isVibrationWearEnabled());
        switchVibrateWear.setOnCheckedChangeListener(new SettingsOptionToggleListener(this));
      } else {
        switchVibrateWear.setVisibility(View.GONE);
      }
    }

    // The picture section with its save-to-gallery switch appears when any one of these five
    // features is enabled.
    if (!AppConfig2.canCreateTours() && !AppConfig2.canCreateCurrentConditions() && !AppConfig2.hasCommunity()
        && !AppConfig2.isShareWithFriendsEnabled() && !AppConfig2.hasConditions()) {
      ((LinearLayout) findViewById(R.id.settings_pictures_layout)).setVisibility(View.GONE);
    } else {
      final Switch switchSaveToGallery = (Switch) findViewById(R.id.settings_pictures_save_to_gallery_switch);
      switchSaveToGallery.setChecked(Services.getPicturePreferences().isSavePicturesToGallery());
      switchSaveToGallery.setOnCheckedChangeListener(new SettingsSwitchListener(this, switchSaveToGallery));
    }
  }

  @Override
  public void onDestroy() {
    if (broadcastReceiver != null) {
      unregisterReceiver(broadcastReceiver);
    }
    super.onDestroy();
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      showDirPicker = savedInstanceState.getBoolean("showDirPicker", false);
    }
  }


  @Override
  public void onResume() {
    super.onResume();
    if (AppConfig2.getOptionsProvider().isOfflineFunctionalityIncluded()) {
      refreshOfflineSize();
    }
    showDirectoryChooser();
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    outState.putBoolean("showDirPicker", showDirPicker);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (folderSizeMonitor != null) {
      folderSizeMonitor.stopWaiting();
    }
  }

  /**
   * Stores the count in the button's tag and picks the sub text by count: 0 gives the no-entries
   * string, 1 gives "1 " plus the singular string, and 7 gives "7 " plus the plural string.
   */
  void applyButtonCount(SelectionButton button, int count) {
    DebugLog.error(getClass(), "apply button count " + count);
    button.setTag(count);
    if (count == 0) {
      button.setSubText(getString(R.string.Noch_keine_Eintraege));
    } else if (count == 1) {
      button.setSubText(count + " " + getString(R.string.Eintrag));
    } else {
      button.setSubText(count + " " + getString(R.string.Eintraege));
    }
  }

  /**
   * Starts the entry count, then replaces any running size monitor with a new one for the folder
   * of the current mode. The new monitor gets this activity as its callback. With no folder,
   * onEvict(0) clears the size text instead.
   */
  final void refreshOfflineSize() {
    updateOfflineCounts();
    if (folderSizeMonitor != null) {
      folderSizeMonitor.stopWaiting();
    }
    File dir;
    if (Services.getOfflineStoragePreferences().isUseManualDirectory()) {
      dir = OfflineStorageManager.getInstance().getOfflineDir();
    } else {
      dir = storageMenuBuilder.getStorageDir();
    }
    if (dir != null) {
      folderSizeMonitor = new FolderSizeMonitor(this, dir);
      folderSizeMonitor.start();
    } else {
      onEvict(0);
    }
  }

  /**
   * In manual mode the extra-SD flag is cleared and the directory is stored as the manual one. In
   * menu mode the path is stored and selected as a storage menu entry. Both paths refresh the
   * button label and the folder size.
   */
  void setStorageDirectory(String rootDir) {
    if(Services.getOfflineStoragePreferences().isUseManualDirectory()) {
      Services.getOfflineStoragePreferences().setUseAdditionalSd(false);
      Services.getOfflineStoragePreferences().setUseManualDirectory(true);
      Services.getOfflineStoragePreferences().setAdditionalSdDirectory(rootDir);
      directoryButton.setSubText(storageTreeBuilder.getStorageLabel());
    }
    else {
      Services.getOfflineStoragePreferences().setAdditionalSdDirectory(rootDir);
      MenuTree selected = new MenuTree(rootDir, -2);
      storageMenuBuilder.selectStorage(selected);
      directoryButton.setSubText(storageMenuBuilder.getStorageLabel());
    }
    refreshOfflineSize();
  }

  /**
   * With a single choice there is no dialog. In manual mode one or zero storages passes null, and
   * in menu mode exactly one storage is used directly. Larger lists open a fullscreen, cancelable
   * selection dialog whose listener gets the same list.
   */
  final void pickStorageDirectory() {
    if(Services.getOfflineStoragePreferences().isUseManualDirectory()) {
      List<String> storages = storageTreeBuilder.listStorageDirs();
      if (storages.size() <= 1) {
        setStorageDirectory((String) null);
      } else {
        showDialogWithListener(
            AlertDialogFragment.builder()
                .setTitle(R.string.Externer_Speicher)
                .setCancelable(true)
                .setItems(storages)
                .setFullscreen(true),
            new SettingsFirstSelectionListener(this, storages));
      }
    }
    else {
      List<String> storages = storageMenuBuilder.listStorageDirs();
      if (storages.size() == 1) {
        setStorageDirectory(storages.get(0));
      }
      else {
        showDialogWithListener(
            AlertDialogFragment.builder()
                .setTitle(R.string.Externer_Speicher)
                        .setCancelable(true)
                        .setItems(storages)
                        .setFullscreen(true),
                new SettingsSecondSelectionListener(this, storages));
      }
    }
  }
  final void startUpdate() {
    // The update listener runs only through the storage permission request.
    requestStoragePermission(new SettingsUpdateCallback(this));
  }

  final void showDirectoryChooser() {
    // The flag is cleared before the fragment is shown, so a resume shows the chooser once. It is
    // left set while the activity is inactive, so a later resume can still show it.
    if (showDirPicker && isActive()) {
      showDirPicker = false;

      DirectoryChooserFragment directoryChooser;
      if (Services.getOfflineStoragePreferences().isUseManualDirectory()) {
        // In manual mode the chooser opens at the current manual directory; otherwise it starts
        // with its defaults.
        directoryChooser = DirectoryChooserFragment.newInstance(Services.getOfflineStoragePreferences().getManualDirectory());
      }
      else {
        directoryChooser = new DirectoryChooserFragment();
      }
      directoryChooser.setListener(this);
      directoryChooser.show(getSupportFragmentManager(), null);
    }
  }

  private void updateOfflineCounts() {
    if (!Services.getOfflineStoragePreferences().isUseManualDirectory()) {
      OfflineCountTask offlineCountTask = new OfflineCountTask(this);
      offlineCountTask.execute(new Void[0]);
    }
  }

  @Override
  public void onEvict(long size) {
    // Sizes above 512000 bytes (500 × 1024) are shown formatted; a size of 400000 shows an empty
    // value text.
    if (size > 500 * 1024) {
      directoryButton.setValueText(DownloadProgressDialog.formatBytes(size));
    } else {
      directoryButton.setValueText("");
    }
  }


  @Override
  public void onDirectorySelected(String directory) {
    // In manual mode the chosen path is added as a manual directory and shown as is. Otherwise it
    // becomes the selected storage menu entry and the button shows that entry's label.
    if (Services.getOfflineStoragePreferences().isUseManualDirectory()) {
      Services.getOfflineStoragePreferences().addManualDirectory(directory);
      directoryButton.setSubText(directory);
    }
    else {
      MenuTree selected = new MenuTree(directory, 1);
      storageMenuBuilder.selectStorage(selected);
      directoryButton.setSubText(storageMenuBuilder.getStorageLabel());
    }

    refreshOfflineSize();
  }


  @Override
  public boolean onDialogAction(int id, DialogAction action, Intent data) {
    boolean result = true;
    switch (id) {
      // The positive answer to dialog 245 opens GMapActivity; other ids fall through to the base
      // class, and this id always reports handled.
      case 245:
        if (action == DialogAction.POSITIVE) {
          startActivity(new Intent(this, GMapActivity.class));
        }
        break;
      default:
        result = super.onDialogAction(id, action, data);
    }
    return result;
  }

  @Override
  public boolean clearRoute() {
    // Reports whether the activity is currently active.
    return isActive();
  }

}
