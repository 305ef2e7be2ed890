/*
 * DialogFragment that draws a custom alert layout from the Bundle written by AlertDialogBuilder
 * and reports user actions to a DialogActionListener, together with the request code given when it
 * was shown. onCreateDialog reads every argument, shows or hides the title, message, item menu,
 * checkbox and buttons, and wires the menu and buttons to MenuTreeSelectListener,
 * PositiveClickListener and NegativeClickListener. Those listeners read the package-private
 * listener, requestCode and menuTree fields directly, so these fields are the state shared between
 * the dialog and its callbacks. The listener comes from setListener or, failing that, from the
 * host activity in onAttach, and is cleared in onDetach.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.DialogWrapper;
import de.mirorix.util.LayoutUtils;
import de.mirorix.views.MenuBuilder;

/**
 * Constructs an AlertDialog according to the given parameters passed as arguments. The following
 * options are available:
 * <ul>
 * <li>title / title_id</li>
 * <li>message / message_id</li>
 * <li>positive_button</li>
 * <li>negative_button</li>
 * <li>menu_tree</li>
 * <li>checkbox_text / checkbox_text_id</li>
 * <li>cancelable</li>
 * <li>fullscreen</li>
 * </ul>
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Null after onDetach; each callback checks it before reporting.
     */
    DialogActionListener listener;
    /**
     * Set by each show method before the lifecycle check, so it changes even when the dialog is
     * not shown.
     */
    int requestCode;
    /**
     * Not the menu from the arguments but the node the user last picked, written by
     * MenuTreeSelectListener and sent with a positive or negative click; null until an item is
     * picked.
     */
    MenuTree menuTree;

    public static AlertDialogBuilder builder() {
        return new AlertDialogBuilder();
    }

    public AlertDialogFragment setListener(DialogActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Show a dialog for a given activity. Life cycle behaviour is taken into account.
     *
     * @param requestCode Request code, used to identify the calling location.
     * @param activity    The calling activity.
     */
    public void showForActivity(int requestCode, BaseActivity activity) {
        this.requestCode = requestCode;
        // On a null or inactive activity the call does nothing, and the caller gets no signal that
        // no dialog appeared.
        if (activity != null && activity.isActive()) {
            super.show(activity.getSupportFragmentManager(), AlertDialogFragment.class.getName());
        }
    }

    /**
     * Show a dialog for a given fragment. Life cycle behaviour is taken into account.
     *
     * @param requestCode Request code, used to identify the calling location.
     * @param fragment    The calling fragment.
     */
    public void showForFragment(int requestCode, BaseFragment fragment) {
        this.requestCode = requestCode;
        if (fragment != null && fragment.isActivityInForeground()) {
            // Uses the fragment's child manager, so the dialog belongs to that fragment rather
            // than to the activity.
            super.show(fragment.getChildFragmentManager(), AlertDialogFragment.class.getName());
        }
    }

    /**
     * Show a dialog for a given fragment host. Life cycle behaviour is taken into account.
     *
     * @param requestCode Request code, used to identify the calling location.
     * @param host        The calling fragment host.
     */
    public void showForHost(int requestCode, ChildFragmentHost host) {
        this.requestCode = requestCode;
        if (host != null) {
            BaseActivity baseActivity = host.getBaseActivity();
            if (baseActivity != null && baseActivity.isActive()) {
                super.show(host.getChildFragmentManager(), AlertDialogFragment.class.getName());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener given through setListener wins; otherwise the host activity must implement
        // DialogActionListener, and a host that does not fails here with a ClassCastException.
        if (listener == null) {
            try {
                listener = (DialogActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement IDialogListener");
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int titleId = getArguments().getInt("title_id");
        final CharSequence title = getArguments().getCharSequence("title");

        final int messageId = getArguments().getInt("message_id");
        final CharSequence message = getArguments().getCharSequence("message");
        final int positiveButtonId = getArguments().getInt("positive_button");
        final CharSequence positiveButtonText = getArguments()
                .getCharSequence("positive_button_text");
        final int negativeButtonId = getArguments().getInt("negative_button");
        final boolean cancelable = getArguments().getBoolean("cancelable");
        final MenuTree menuTree = getArguments().getParcelable("menu_tree");
        final boolean showCheckbox = getArguments().getBoolean("show_checkbox");
        final boolean checkBoxSelected = getArguments().getBoolean("checkbox_selected");
        final int checkboxTextId = getArguments().getInt("checkbox_text_id");
        final CharSequence checkboxText = getArguments().getCharSequence("checkbox_text");
        final boolean fullscreen = getArguments().getBoolean("fullscreen");
        final boolean supportHtmlMessage = getArguments().getBoolean("support_html_message");
        // Each part appears only when configured: a positive button needs an id or a text, the
        // negative button needs an id, and the button row shows if either button is used.
        final boolean usePositiveButton = positiveButtonId != 0 || positiveButtonText != null;
        final boolean useNegativeButton = negativeButtonId != 0;
        final boolean useMessage = messageId != 0 || message != null;
        final boolean useMenuTree = menuTree != null;
        final boolean useButtons = usePositiveButton || useNegativeButton;

        DialogWrapper dw =
                new DialogWrapper(getActivity(), R.style.AppThemeDialogNoTitle, R.layout.alert_dialog);
        dw.setFullWidth(fullscreen);

        // Looked up before the menu and buttons are built because their listeners take the
        // checkbox, whether or not it ends up visible.
        CheckBox cb = (CheckBox) dw.findView(R.id.alert_dialog_checkbox);

        // set title
        final boolean useTitle = titleId != 0 || title != null;
        TextView tvTitle = (TextView) dw.findView(R.id.alert_dialog_title);
        tvTitle.setVisibility(useTitle ? View.VISIBLE : View.GONE);
        if (useTitle) {
            // An id above 0 wins over the text; with titleId 0 and title "Info" the dialog shows
            // "Info".
            if (titleId > 0) {
                tvTitle.setText(titleId);
            } else {
                tvTitle.setText(title);
            }
        }

        // set message
        TextView tvMessage = (TextView) dw.findView(R.id.alert_dialog_message);
        tvMessage.setVisibility(useMessage ? View.VISIBLE : View.GONE);
        if (useMessage) {
            // Makes links in the message text clickable.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            // Without a title the message is the top element, so it gets 25 dp of top padding
            // converted to pixels while the other paddings stay unchanged.
            if (!useTitle) {
                tvMessage.setPadding(tvMessage.getPaddingLeft(),
                        LayoutUtils.dpToPxRounded(getContext(), 25.f), tvMessage.getPaddingRight(),
                        tvMessage.getPaddingBottom());
            }
            if (messageId > 0) {
                tvMessage.setText(messageId);
            } else if (message != null) {
                // HTML is parsed only for a text message; a message id is set as it is.
                if (supportHtmlMessage) {
                    tvMessage.setText(Html.fromHtml(message.toString()));
                } else {
                    tvMessage.setText(message);
                }
            }
        }
        // set menutree
        LinearLayout menuViews = (LinearLayout) dw.findView(R.id.alert_dialog_items_container);
        menuViews.setVisibility(useMenuTree ? View.VISIBLE : View.GONE);
        if (useMenuTree) {
            // The listener keeps the dialog open when a positive button exists, so a pick can be
            // confirmed with that button; otherwise picking an item closes the dialog.
            MenuBuilder builder = new MenuBuilder(getContext()).setMenuTree(menuTree)
                    .setGrouped(true)
                    .setTransparentDividers(true)
                    .setListener(new MenuTreeSelectListener(this, cb, usePositiveButton));

            builder.populate(menuViews);
        }

        if (checkboxTextId != 0) {
            cb.setText(checkboxTextId);
        } else if (checkboxText != null) {
            cb.setText(checkboxText);
        }

        cb.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // Only ever checks the box, never unchecks it, so a false flag leaves the layout's default
        // state.
        if (checkBoxSelected) {
            cb.setChecked(true);
        }

        // set buttons
        View buttonLayout = (View) dw.findView(R.id.alert_dialog_button_layout);
        buttonLayout.setVisibility(useButtons ? View.VISIBLE : View.GONE);

        if (useButtons) {
            Button btnPositive = (Button) dw.findView(R.id.alert_dialog_btn_positive);
            btnPositive.setVisibility(usePositiveButton ? View.VISIBLE : View.GONE);
            if (usePositiveButton) {
                if (positiveButtonId != 0) {
                    btnPositive.setText(positiveButtonId);
                } else {
                    btnPositive.setText(positiveButtonText);
                }
                btnPositive.setOnClickListener(new PositiveClickListener(this, cb));
            }

            Button btnNegative = (Button) dw.findView(R.id.alert_dialog_btn_negative);
            btnNegative.setVisibility(useNegativeButton ? View.VISIBLE : View.GONE);
            if (useNegativeButton) {
                if (!usePositiveButton) {
                    // make the negative button appear on the right side when
                    // there's no positive button
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) btnNegative
                            .getLayoutParams();
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    btnNegative.setLayoutParams(relativeParams);
                }
                // The negative button has only an id, so its text always comes from resources.
                btnNegative.setText(negativeButtonId);
                btnNegative.setOnClickListener(new NegativeClickListener(this, cb));
            }

        }
        // Back-key cancelling follows the cancelable argument, but touching outside never
        // dismisses the dialog.
        setCancelable(cancelable);
        dw.setCancelableOnTouchOutside(false);
        return dw.getDialog();
    }

    @Override
    public void onDetach() {
        // With the reference dropped, the click listeners skip reporting and only dismiss.
        listener = null;
        super.onDetach();
    }

}
