/*
 * Shows a bundled asset page in an AssetWebFragment and reacts to URLs that the page reports. A
 * file URL that resolves to a media path opens another instance of this activity. The trail of
 * earlier asset paths travels in the "historyAssetPaths" extra, and back or home pops it by
 * starting an instance for the last entry. A URL that begins with the "resultUrl" extra sets an OK
 * result and finishes. Any other URL opens in WebViewActivity. FLAG_ACTIVITY_FORWARD_RESULT passes
 * the original caller along each hop, so a result set deep in the trail reaches it.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import de.mirorix.fragments.AssetWebFragment;
import de.mirorix.framework.ActivityResults;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.FileUtils;
import de.mirorix.util.UrlListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AssetViewActivity extends SingleFragmentActivity implements UrlListener
{

	/**
	 * Pops the last history entry. Example: history [a, b] starts an instance showing b with
	 * history [a]. Callers check hasHistory() first, because an empty list would fail at size() -
	 * 1.
	 */
	private void openPreviousAsset()
	{
		final Intent intent = new Intent(this, AssetViewActivity.class);
		intent.putExtra("headerText", getIntent().getStringExtra("headerText"));
		final ArrayList<String> historyPath = getIntent().getStringArrayListExtra("historyAssetPaths");
		intent.putExtra("assetPath", historyPath.get(historyPath.size() - 1));
		historyPath.remove(historyPath.size() - 1);
		intent.putStringArrayListExtra("historyAssetPaths", historyPath);
		intent.putExtra("resultUrl", getIntent().getStringExtra("resultUrl"));
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Pushes the current asset path onto the history. Example: showing c with history [a], a link
	 * to d starts an instance showing d with history [a, c].
	 */
	private void openNestedAsset(final String assetPath)
	{
		final Intent intent = new Intent(this, AssetViewActivity.class);
		intent.putExtra("headerText", getIntent().getStringExtra("headerText"));
		intent.putExtra("assetPath", assetPath);

		final ArrayList<String> history;
		if (getIntent().hasExtra("historyAssetPaths"))
		{
			history = getIntent().getStringArrayListExtra("historyAssetPaths");
		}
		else
		{
			history = new ArrayList<>();
		}

		history.add(getIntent().getStringExtra("assetPath"));
		intent.putStringArrayListExtra("historyAssetPaths", history);
		intent.putExtra("resultUrl", getIntent().getStringExtra("resultUrl"));
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private boolean hasHistory()
	{
		final ArrayList<String> historyPath = getIntent().getStringArrayListExtra("historyAssetPaths");

		return historyPath != null && historyPath.size() > 0;
	}

	/**
	 * The "assetPath" argument is added only when the intent has that extra; otherwise the
	 * fragment gets an empty bundle.
	 */
	protected Bundle createArguments(final Intent intent)
	{
		final Bundle arguments = new Bundle();
		if (intent.hasExtra("assetPath"))
		{
			arguments.putString("assetPath", getIntent().getStringExtra("assetPath"));
		}
		return arguments;
	}

	/**
	 * Checked in order: a file URI with a resolvable media path is opened in place, a URL with the
	 * resultUrl prefix ends the flow, and everything else goes to the web view, including file
	 * URIs with no media path.
	 */
	@Override
	public void onUrl(final String url)
	{
		boolean processOwn = false;
		if (FileUtils.isFileUri(url))
		{
			final String path = AssetUtils.findMediaPath(this, FileUtils.toPath(url));
			if (path != null)
			{
				openNestedAsset(path);
				processOwn = true;
			}
		}
		else if (getIntent().hasExtra("resultUrl"))
		{
			final String resultUrl = getIntent().getStringExtra("resultUrl");
			if (resultUrl != null && url.startsWith(resultUrl))
			{
				ActivityResults.setOkResultIfCalled(this);
				finish();
				processOwn = true;
			}
		}
		if (!processOwn)
		{
			final Intent webpage = new Intent(this, WebViewActivity.class);
			webpage.putExtra("headerText", getIntent().getStringExtra("headerText"));
			webpage.putExtra("hideNavigationBar", true);
			try
			{
				// UTF-8 is always supported, so the catch is not expected to run. If it did, the
				// web page would start without a "url" extra. A malformed escape keeps the url
				// undecoded.
				webpage.putExtra("url", URLDecoder.decode(url, "UTF-8"));
			}
			catch (final UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (final IllegalArgumentException e)
			{
				// A URL that cannot be decoded is passed on as received.
				e.printStackTrace();
				webpage.putExtra("url", url);
			}
			startActivity(webpage);
		}
	}

	/**
	 * Only the release of the back key is taken over, and only while history exists; without
	 * history, back falls through to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && hasHistory())
		{
			openPreviousAsset();
			handled = true;
		}
		else
		{
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(getIntent().getStringExtra("headerText"));

		// The fragment is added only on a fresh start, since after recreation the fragment manager
		// restores it.
		if (savedInstanceState == null)
		{
			final AssetWebFragment assetWebFragment = new AssetWebFragment();
			assetWebFragment.setArguments(createArguments(getIntent()));
			replaceFragment(assetWebFragment);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final boolean consumed;
		// With history, the home button steps back through the asset trail like the back key does.
		if (isHomeItem(item) && hasHistory())
		{
			openPreviousAsset();
			consumed = true;
		}
		else
		{
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
}
