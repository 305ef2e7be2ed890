package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;

import de.mirorix.ui.ToolbarActivity;
import de.mirorix.util.BaseWebViewClient;
import de.mirorix.util.FormSubmitWebViewClient;
import de.mirorix.util.IntentCallback;
import de.mirorix.util.UrlListener;

/**
 * This Fragment offers an WebView to display HTML Files from the assets folder. The "assetPath" of
 * the HTML File has to be passed as an argument. If an "extractorKeys" Bundle was set to the
 * arguments, the WebView will be initialized in order to collect the data from HTML forms.
 */
public class AssetWebFragment extends PresenterWebFragment implements IntentCallback {

    private UrlListener listener;
    private IntentCallback assetListener;

    private void loadAssetPath(String path) {
        AssetLoadTask loadTask = new AssetLoadTask(this, path);
        loadTask.execute(new String[]{path});
    }

    /**
     * Subclasses may supply their own client; the casts in onPause and onResume rely on it being a
     * FormSubmitWebViewClient.
     */
    protected FormSubmitWebViewClient createLoader(ToolbarActivity toolbarActivity) {
        return new FormSubmitWebViewClient(toolbarActivity);
    }

    @Override
    public void onUrl(String url) {
        if (listener != null) {
            listener.onUrl(url);
        }
    }

    @Override
    public void deliver(Intent intent) {
        if (assetListener != null) {
            assetListener.deliver(intent);
        }
    }

    @Override
    protected BaseWebViewClient createPresenter(ToolbarActivity parent) {
        return createLoader(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both listeners are optional here; callbacks are dropped when the context implements
        // neither.
        if (context instanceof UrlListener) {
            listener = (UrlListener) context;
        }
        if (context instanceof IntentCallback) {
            assetListener = (IntentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        assetListener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // extract the entered form data before pausing
        if (getPresenter() != null) {
            ((FormSubmitWebViewClient)getPresenter()).extractFormData(getWebView());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // "assetPath" is required; the page is reloaded on every resume.
        loadAssetPath(getArguments().getString("assetPath"));
        if (getArguments().containsKey("extractorKeys")) {
            ((FormSubmitWebViewClient)getPresenter()).initForm(getWebView(),
                    getArguments().getBundle("extractorKeys"), this);
        }
    }

}
