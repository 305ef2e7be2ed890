/*
 * Shared base for the app's activities. It shows alert, info and progress dialogs, runs runtime
 * permission requests, and clears focus and hides the keyboard when a tap lands outside a focused
 * text field. A permission request stores its callback in pendingPermissionCallback.
 * onRequestPermissionsResult or SettingsDialogCallback later reports the outcome and clears it.
 * Request codes -1 and -2 are answered in onDialogAction, and any other code returns false. The
 * resumed and destroyed flags follow the lifecycle and back isActivityResumed and isActive.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AlertDialogBuilder;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.MessageDialogFragment;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements DialogActionListener {
   /**
    * Package-private so SettingsDialogCallback can call and clear it. It holds one callback, so a
    * second request made before the first resolves replaces the first callback.
    */
   PermissionCallback pendingPermissionCallback;
   private boolean resumed;
   private boolean destroyed;

   // Opens the system settings page of this app.
   protected void onDialogCancelled() {
      Intent intent = new Intent();
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.setData(Uri.parse("package:" + this.getPackageName()));
      // These flags start settings as a separate task that leaves no history entry and stays out
      // of recents; SettingsDialogCallback calls this when the negative button is chosen.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      this.startActivity(intent);
   }

   /**
    * Depth-first walk that adds every focused EditText and every focused TextInputLayout below
    * layout; view groups are always descended into, so fields nested in any container are found.
    */
   private static void collectFocusedInputs(ViewGroup layout, ArrayList<View> l) {
      int ni = layout.getChildCount();

      for(int i = 0; i < ni; ++i) {
         View v = layout.getChildAt(i);
         if(v instanceof ViewGroup) {
            if(v instanceof TextInputLayout) {
               if(v.isFocused()) {
                  l.add(v);
               }
            }

            collectFocusedInputs((ViewGroup)v, l);
         } else if(v instanceof EditText &&
                 v.isFocused()) {
            l.add(v);
         }
      }

   }

   /**
    * Below API 23 the callback gets true at once; above, it gets true at once only if every
    * permission in the array is held. permissionCode must match a case in
    * onRequestPermissionsResult, and rationale is the message of the dialog shown when the
    * platform asks for a rationale.
    */
   private void requestPermission(String[] permissions, int permissionCode, int rationale, final PermissionCallback callback) {
      if(Build.VERSION.SDK_INT >= 23) {
         boolean granted = true;
         for(String permission : permissions) {
            // The &= keeps granted false once any permission is missing; e.g. storage with only
            // READ held gives true & false = false, so a request follows.
            granted &= PermissionUtils.hasPermission(this, permission);
         }
         if(granted) {
            callback.onPermissionResult(true);
         } else {
            this.pendingPermissionCallback = callback;
            // Only the first permission is checked for a rationale; for storage that is
            // READ_EXTERNAL_STORAGE.
            if(!this.shouldShowRequestPermissionRationale(permissions[0])) {
               this.requestPermissions(permissions, permissionCode);
            } else {
               // Shown once the user has declined before. In this dialog, positive reports denial
               // and negative opens the app settings; see SettingsDialogCallback.
               this.showDialogWithListener(AlertDialogFragment.builder().setTitleId(R.string.Berechtigung_erforderlich).setMessageId(rationale).setPositiveButtonId(R.string.ok).setNegativeButtonId(R.string.Einstellungen_oeffnen), new SettingsDialogCallback(this));
            }
         }
      } else {
         // Before API 23 permissions are granted at install time, so no check is made.
         callback.onPermissionResult(true);
      }

   }

   // Returns the focused input views of the window.
   private ArrayList<View> clearRoute() {
      ArrayList focusedViews = new ArrayList();
      ViewGroup root = (ViewGroup)this.getWindow().getDecorView();
      collectFocusedInputs(root, focusedViews);
      return focusedViews;
   }

   public <T extends Fragment> T findFragmentByClass(Class<T> clazz) {
      // Finds only fragments added with their class name as tag, as addFragment and the
      // MessageDialogFragment show calls do; any other fragment yields null. The cast is
      // unchecked.
      return (T) this.getSupportFragmentManager().findFragmentByTag(clazz.getName());
   }

   public void showInfoDialog(int titleId, int messageId) {
      // Request code -1 reaches the no-op case of onDialogAction, so closing this dialog triggers
      // nothing.
      AlertDialogFragment.builder().setTitleId(titleId).setMessageId(messageId).setPositiveButtonId(R.string.ok).show(-1, this);
   }

   protected void showOkDialog(int titleId, int messageId, int positiveButtonId) {
      AlertDialogFragment.builder().setTitleId(titleId).setMessageId(messageId).setPositiveButtonId(positiveButtonId).show(-1, this);
   }

   public void showDialogWithButtons(int requestCode, int titleId, int messageId, int yesId, int noId, boolean cancancel) {
      AlertDialogFragment.builder().setTitleId(titleId).setMessageId(messageId).setPositiveButtonId(yesId).setNegativeButtonId(noId).setCancelable(cancancel).show(requestCode, this);
   }

   public void showCustomDialog(int requestCode, AlertDialogBuilder builder) {
      builder.show(requestCode, this);
   }

   public void showProgressDialogDelayed(int messageId, boolean isCancelable) {
      // Both steps are posted to the same Handler queue in this order, so the old progress dialog
      // is dismissed before the new one is shown, and neither happens during this call.
      this.dismissProgressDialogDelayed();
      (new Handler()).post(new ShowProgressDialogRunnable(this, messageId, isCancelable));
   }

   protected void addFragment(Fragment fragment) {
      this.getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getName()).commit();
   }

   public void requestCameraPermission(PermissionCallback callback) {
      this.requestPermission(new String[]{"android.permission.CAMERA"}, 1, R.string.Keine_Verbindung_zur_Kamera_moeglich, callback);
   }

   public void showDialogWithListener(AlertDialogBuilder builder, DialogActionListener listener) {
      builder.build().setListener(listener).showForActivity(0, this);
   }

   @Override
   public boolean onDialogAction(int requestCode, DialogAction action, Intent extras) {
      // Code -2 comes from showNegativeDialog and showYesNoDialog, where the positive button
      // finishes the activity; -1 is consumed without action.
      boolean isShown = true;
       switch (requestCode) {
           case -2:
               if (action == DialogAction.POSITIVE) {
                   this.finish();
               }
               break;
           case -1:
               break;
           default:
               isShown = false;
               break;
       }

      return isShown;
   }

   public void showErrorMessage(int messageId) {
      this.showInfoDialog(0, messageId);
   }

   public void showInfoMessage(int messageId) {
      // Shows the message in a cancelable progress dialog through the delayed path, not in an
      // alert dialog.
      this.showProgressDialogDelayed(messageId, true);
   }

   public void showMessageText(String messageText) {
      AlertDialogFragment.builder().setMessage(messageText).setPositiveButtonId(R.string.ok).show(-1, this);
   }

   public void showProgressDialogNow(int messageId, boolean isCancelable) {
      // Removes any shown progress dialog first; executing pending transactions then adds the new
      // dialog before this method returns, unlike the posted variant.
      this.dismissProgressDialogNow();
      MessageDialogFragment.newInstance(messageId, isCancelable).show(this.getSupportFragmentManager(), MessageDialogFragment.class.getName());
      this.getSupportFragmentManager().executePendingTransactions();
   }

   protected void showNegativeDialog(int titleId, int messageId) {
      AlertDialogFragment.builder().setTitleId(titleId).setMessageId(messageId).setPositiveButtonId(R.string.ok).show(-2, this);
   }

   public void requestStoragePermission(PermissionCallback callback) {
      this.requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 3, R.string.Zugriff_auf_externen_Speicher_nicht_moeglich, callback);
   }

   protected void showYesNoDialog(int titleId, int messageId) {
      AlertDialogFragment.builder().setTitleId(titleId).setMessageId(messageId).setPositiveButtonId(R.string.Ja).setNegativeButtonId(R.string.Nein).show(-2, this);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // Only on ACTION_DOWN: focus is cleared from the first focused input whose visible rectangle
      // does not contain the touch point, and the keyboard is hidden. The event is still passed
      // on, so the tap also reaches its target.
      if(ev.getAction() == MotionEvent.ACTION_DOWN) {
         ArrayList focusedInputs = this.clearRoute();

         for(Object focusedInput : focusedInputs) {
             View v = (View) focusedInput;
             Rect outRect = new Rect();
             v.getGlobalVisibleRect(outRect);
             if(!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                v.clearFocus();
                this.hideKeyboard();
                break;
             }
         }
      }

      return super.dispatchTouchEvent(ev);
   }

   public boolean isActivityResumed() {
      return this.resumed;
   }

   public boolean hasInternetConnection() {
      boolean isConnected = NetworkUtils.isConnectedOrConnecting();
      if(!isConnected) {
         this.showErrorMessage(R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_);
      }

      return isConnected;
   }

   public boolean isActive() {
      // True until onDestroy runs and as long as finish() has not been called.
      return !this.destroyed && !this.isFinishing();
   }

   public void dismissProgressDialogDelayed() {
      (new Handler()).post(new DismissProgressDialogRunnable(this));
   }

   public void dismissProgressDialogNow() {
      DialogFragment messageDialog = this.findFragmentByClass(MessageDialogFragment.class);
      if(messageDialog != null) {
         // dismissAllowingStateLoss permits this after the state has been saved; executing pending
         // transactions removes the fragment at once, so a following lookup or show sees it gone.
         messageDialog.dismissAllowingStateLoss();
         this.getSupportFragmentManager().executePendingTransactions();
      }

   }

   protected void hideKeyboard() {
      View focusView = this.getCurrentFocus();
      if(focusView != null) {
         InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
         imm.hideSoftInputFromWindow(focusView.getWindowToken(), 2);
      }

   }

   @Override
   protected void onDestroy() {
      this.destroyed = true;
      super.onDestroy();
   }

   @Override
   protected void onPause() {
      this.resumed = false;
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      DebugLog.debug(this.getClass(), "onRequestPermissionsResult");
      boolean permissionAccepted;
      // A grant value of 0 means granted. Code 1 (camera) needs the first result granted; code 2
      // reads only the second result and needs at least two; code 3 (storage) needs both of the
      // first two, e.g. results {0, -1} give false.
      switch(requestCode) {
      case 1:
         permissionAccepted = grantResults.length > 0 && grantResults[0] == 0;
         DebugLog.debug(this.getClass(), "camera accepted: " + permissionAccepted);
         if(this.pendingPermissionCallback != null) {
            this.pendingPermissionCallback.onPermissionResult(permissionAccepted);
         }
         break;
      case 2:
         permissionAccepted = grantResults.length > 1 && grantResults[1] == 0;
         DebugLog.debug(this.getClass(), "location accepted: " + permissionAccepted);
         if(this.pendingPermissionCallback != null) {
            this.pendingPermissionCallback.onPermissionResult(permissionAccepted);
         }
         break;
      case 3:
         permissionAccepted = grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0;
         DebugLog.debug(this.getClass(), "write storage accepted: " + permissionAccepted);
         if(this.pendingPermissionCallback != null) {
            this.pendingPermissionCallback.onPermissionResult(permissionAccepted);
         }
         break;
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

      // Cleared after every result, including codes passed to the superclass, so a later result
      // cannot reach the same callback.
      this.pendingPermissionCallback = null;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // resumed becomes true only after super.onResume returns and false in onPause before
      // super.onPause.
      this.resumed = true;
   }
}
