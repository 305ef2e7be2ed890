package device;

import android.app.SearchManager;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * DEVICE STAND-IN (not part of the app): the phone's keyboard and its search dialog.
 * A tap on an empty field's hint or on a field's label puts the cursor into that field; the keyboard's
 * action key ({@link #enter}) sends the focused field's IME action to the app (TextView.onEditorAction),
 * or a KEYCODE_ENTER key event where the field has no action (through the window's input queue, the
 * field's window having the input focus); the search dialog an activity opens
 * with onSearchRequested ({@link DeviceSearchManager}) hands the typed query back as ACTION_SEARCH.
 */
final class Keyboard {

    private Keyboard() {
    }

    /** The shown, enabled field this text names: an empty field showing it as hint, or the field its label stands over. */
    static EditText fieldNamed(List<View> windows, String text) {
        String wanted = text.trim();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<View> views = new ArrayList<>();
            Phone.collect(windows.get(w), views);
            for (View v : views) {
                if (v instanceof EditText && v.isEnabled() && ((EditText) v).getText().length() == 0
                        && ((EditText) v).getHint() != null && ((EditText) v).getHint().toString().trim().equalsIgnoreCase(wanted)) {
                    return (EditText) v;
                }
                if (v instanceof TextView && !(v instanceof EditText) && v.getParent() instanceof ViewGroup
                        && ((TextView) v).getText().toString().trim().equalsIgnoreCase(wanted)) {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    int at = parent.indexOfChild(v);
                    View next = at + 1 < parent.getChildCount() ? parent.getChildAt(at + 1) : null;
                    if (next instanceof EditText && next.isShown() && next.isEnabled()) {
                        return (EditText) next;
                    }
                }
            }
        }
        return null;
    }

    /** The text field that has the cursor (the top window first), or null. */
    static EditText focusedField(List<View> windows) {
        for (int w = windows.size() - 1; w >= 0; w--) {
            View focused = windows.get(w).findFocus();
            if (focused instanceof EditText && focused.isShown()) {
                return (EditText) focused;
            }
        }
        return null;
    }

    /**
     * The keyboard's action key. As the IME reads the field's EditorInfo: a multi-line field, or one
     * without an action (actionNone, flagNoEnterAction), gets the Enter key; otherwise the field's action
     * (its own label's id, else its imeOptions action, else Next when a field follows, else Done) goes to
     * onEditorAction, which hands Enter on as a key event where the app's listener does not take the action.
     */
    static void enter(Phone phone) {
        EditText field = focusedField(phone.windows());
        if (field == null) {
            throw new IllegalArgumentException("no text field has the cursor; the screen shows " + phone.texts());
        }
        int options = field.getImeOptions();
        int action = options & EditorInfo.IME_MASK_ACTION;
        int type = field.getInputType();
        boolean multiLine = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (type & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        // the keyboard types into the window that has the field: that window has the input focus
        if (!field.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        }
        if (multiLine || action == EditorInfo.IME_ACTION_NONE || (options & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // the Enter key, as the soft keyboard sends a key through the window's input queue
            int flags = KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE;
            long now = android.os.SystemClock.uptimeMillis();
            for (int keyAction : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                field.getViewRootImpl().dispatchKeyFromIme(new KeyEvent(now, now, keyAction, KeyEvent.KEYCODE_ENTER, 0, 0,
                        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags));
            }
            return;
        }
        if (field.getImeActionLabel() != null) {
            action = field.getImeActionId();
        } else if (action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            action = field.focusSearch(View.FOCUS_DOWN) != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
        }
        field.onEditorAction(action);
    }

    /** The query typed into the open search dialog and submitted: ACTION_SEARCH to the searchable activity. */
    static void search(Phone phone, String query) {
        DeviceSearchManager.Request open = DeviceSearchManager.open();
        if (open == null) {
            throw new IllegalArgumentException("no search dialog is open (the app opens it with its search button)");
        }
        DeviceSearchManager.close();
        Intent intent = new Intent(Intent.ACTION_SEARCH).setComponent(open.searchActivity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(SearchManager.USER_QUERY, query).putExtra(SearchManager.QUERY, query);
        if (open.appData != null) {
            intent.putExtra(SearchManager.APP_DATA, open.appData);
        }
        RuntimeEnvironment.getApplication().startActivity(intent);
        phone.settle();
    }
}
