package de.mirorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.fragments.AlertDialogBuilder;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Activity which contains a ViewPager holding images.
 */
public class GalleryActivity extends SingleFragmentActivity implements OnPageChangeListener
{
	/** viewpager that holds the images */
	ViewPager pager;
	/**
	 * Current items, which shrink on removal while itemsResult keeps the original length.
	 */
	List<String> items;
	/** the collection of items to "return" */
	private String[] itemsResult;
	/** Toggles deletion of photos in gallery on or off */
	private boolean allowDeletion;
	private List<DimensionChangeListener> pageListeners;

	private Handler handler;
	private Runnable hideInfoRunnable;

	private TextView additionalTextView;
	private List<String> descriptions;

	/**
	 * mark an item as removed in the result
	 * @param position the position among the items that are not yet removed from {@link #itemsResult}
	 */
	void removeItemAndFinish(int position)
	{
		// since itemsResult contains null values, we must move the position far enough
		// it must look as if there is no null entries before the position.
		// so while we count index up, we must also count pos up if we hit intentional null values
		int index;
		// Removed entries are null in itemsResult, so position is shifted past each null found up
		// to it. Example: [a, null, c, d] shows [a, c, d], and removing position 1 skips index 1,
		// nulls index 2 and yields [a, null, null, d].
		for (index = 0; index < itemsResult.length && index <= position; index++)
		{
			if (itemsResult[index] == null)
			{
				// the original array had an intentional null value here
				position++;
			}
		}
		itemsResult[position] = null;

		// result intent contains the array with removed entries set to null
		final Intent returnIntent = new Intent();
		// Exists only when deletion is allowed, which is also the only case where the remove item
		// is visible.
		returnIntent.putExtra("extra_items", itemsResult);

		setResult(Activity.RESULT_OK, returnIntent);
	}

	private boolean isInfoVisible()
	{
		return getAppBarLayout() != null
			&& getAppBarLayout().getVisibility() == View.VISIBLE;
	}

	private boolean hasDescription(final int position)
	{
		// Also guards positions outside the list, which is empty when no valid descriptions were
		// given.
		return descriptions.size() > 0
			&& position >= 0
			&& position < descriptions.size()
			&& descriptions.get(position) != null
			&& descriptions.get(position).length() > 0;
	}

	private void updateDescription(final int item)
	{
		// The text is updated even while hidden, and it slides in only when the header is visible.
		if (hasDescription(item))
		{
			additionalTextView.setText(descriptions.get(item));

			if (isInfoVisible())
			{
				showDescription();
			}
		}
		else if (isInfoVisible())
		{
			hideDescription();
		}
	}

	private void showInfo()
	{
		// show caption and additionalTextView, if available
		showDescription();

		final GalleryViewSlideAnimator anim = new GalleryViewSlideAnimator(this, getAppBarLayout(), 0, 0, -getAppBarLayout().getHeight(), 0);
		anim.startAnimation();
	}

	private void showDescription()
	{
		// A GONE view (no descriptions) is never animated in.
		if (additionalTextView.getVisibility() == View.INVISIBLE
			&& hasDescription(pager.getCurrentItem()))
		{
			final GalleryViewSlideAnimator anim = new GalleryViewSlideAnimator(this, additionalTextView, 0, View.VISIBLE, additionalTextView.getHeight(), 0);
			anim.startAnimation();
		}
	}

	final void hideInfo()
	{
		// hide caption and additionalTextView, if available
		hideDescription();

		final GalleryViewSlideAnimator anim = new GalleryViewSlideAnimator(this, getAppBarLayout(), 0, View.INVISIBLE, 0, -getAppBarLayout().getHeight());
		anim.startAnimation();
	}

	private void hideDescription()
	{
		if (additionalTextView.getVisibility() == View.VISIBLE)
		{
			final GalleryViewSlideAnimator anim = new GalleryViewSlideAnimator(this, additionalTextView, 0, View.INVISIBLE, 0, additionalTextView.getHeight());
			anim.startAnimation();
		}
	}

	public void addPageListener(final DimensionChangeListener listener)
	{
		// Listeners added before onCreate creates the list are dropped, and duplicates are
		// ignored.
		if (pageListeners != null && !pageListeners.contains(listener))
		{
			pageListeners.add(listener);
		}
	}

	public void toggleInfo()
	{
		if (isInfoVisible())
		{
			hideInfo();
		}
		else
		{
			showInfo();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.gallery_activity);

		// check if we were started with a set of items and their descriptions
		final String[] itemArray = getIntent().getStringArrayExtra("extra_items");

		// file URLs containing encoded spaces are decoded
		items = new ArrayList<>();

		if (itemArray != null)
		{
			for (String item : itemArray)
			{
				// Only file URLs containing "%20" are decoded, and other items are kept unchanged.
				if (item.startsWith("file:///") && item.contains("%20")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					item = Uri.decode(item);
				}

				items.add(item);
			}
		}

		final String[] descriptionArray = getIntent().getStringArrayExtra("extra_descriptions");
		descriptions = new ArrayList<>();
		// Descriptions are dropped entirely unless there is one per item, which keeps both lists
		// index-aligned.
		if (descriptionArray != null && descriptionArray.length == items.size())
		{
			// we have a description array, and it is valid
			descriptions.addAll(Arrays.asList(descriptionArray));
		}

		allowDeletion = getIntent().getBooleanExtra("extra_allow_deletion", false);
		if (allowDeletion)
		{
			// Copy taken after decoding, so the result holds the decoded strings.
			itemsResult = new String[items.size()];
			items.toArray(itemsResult);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey("items"))
		{
			// Restore the lists as they were after any removals.
			items = savedInstanceState.getStringArrayList("items");
			descriptions = savedInstanceState.getStringArrayList("descriptions");
			itemsResult = savedInstanceState.getStringArray("items_result");
			if (itemsResult != null && Arrays.asList(itemsResult).contains(null))
			{
				final Intent returnIntent = new Intent();
				returnIntent.putExtra("extra_items", itemsResult);
				setResult(Activity.RESULT_OK, returnIntent);
			}
		}

		pager = (ViewPager) findViewById(R.id.galleryPager);

		// set the pager adapter
		pager.setAdapter(new GalleryPagerAdapter(this, getSupportFragmentManager()));

		// set the page margin
		pager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));

		// keep two pages on each side in memory
		pager.setOffscreenPageLimit(2);

		additionalTextView = (TextView) findViewById(R.id.galleryTextViewAdditional);
		additionalTextView.setTextColor(
			ContextCompat.getColor(
			this,
			getApplicationInfo().theme == R.style.AppThemeFullLight ? R.color.black : R.color.white));

		if (descriptions.size() == 0)
		{
			additionalTextView.setVisibility(View.GONE);
		}

		// fullscreen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// if one was specified, directly jump to it
		final int index = getIntent().getIntExtra("extra_index", -1);
		if (index != -1)
		{
			pager.setCurrentItem(index);
		}
		// Set explicitly because this activity is not yet registered as page listener here.
		updateDescription(pager.getCurrentItem());

		pageListeners = new ArrayList<>();
		pager.addOnPageChangeListener(this);

		handler = new Handler();
		hideInfoRunnable = new GalleryRefreshRunnable(this);
		// On first start the info is shown and hidden after 3 seconds. After recreation the saved
		// visibility is restored, and the timer restarts only if the info was visible.
		if (savedInstanceState == null)
		{
			handler.postDelayed(hideInfoRunnable, 3000);
		}
		else if (savedInstanceState.getBoolean("info_visible", false))
		{
			getAppBarLayout().setVisibility(View.VISIBLE);
			if (additionalTextView.getVisibility() != View.GONE)
			{
				additionalTextView.setVisibility(View.VISIBLE);
			}
			handler.postDelayed(hideInfoRunnable, 3000);
		}
		else
		{
			getAppBarLayout().setVisibility(View.INVISIBLE);
			additionalTextView.setVisibility(View.INVISIBLE);
		}

		final String title = getIntent().getStringExtra("extra_title");
		final String caption = getIntent().getStringExtra("extra_subtitle");

		if (title != null && title.length() > 0)
		{
			setToolbarTitle(title);
			if (caption != null && caption.length() > 0)
			{
				setToolbarSubtitle(caption);
			}
		}
		else if (TextHelper.isNotBlank(caption))
		{
			setToolbarTitle("");
			setToolbarSubtitle(caption);
		}
		else
		{
			setToolbarTitle(R.string.Galerie);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.remove_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == R.id.item_remove)
		{
			// let the user make sure they removed the right photo
			final int itemToRemove = pager.getCurrentItem();
			final AlertDialogBuilder dialog = AlertDialogFragment.builder()
				.setMessageId(R.string.Soll_dieses_Bild_entfernt_werden_)
				.setPositiveButtonId(R.string.Ja)
				.setNegativeButtonId(R.string.Nein);
			showDialogWithListener(dialog, new GalleryDeleteListener(this, itemToRemove));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(final int newState)
	{
		// A removal is carried out once the pager comes to rest and its tag holds an index. The
		// tag is cleared first so the next idle state doesn't remove again.
		if (pager.getTag() != null && newState == ViewPager.SCROLL_STATE_IDLE)
		{
			// we have arrived at a page and need to remove an item
			final int itemToRemove = (Integer) pager.getTag();

			pager.setTag(null);

			// remove item and notify adapter
			items.remove(itemToRemove);
			if (descriptions.size() > 0)
			{
				// Descriptions are either empty or aligned with items, so they shrink together.
				descriptions.remove(itemToRemove);
			}

			removeItemAndFinish(itemToRemove);

			// A fresh adapter rebuilds the pages after the lists have changed.
			pager.setAdapter(new GalleryPagerAdapter(this, getSupportFragmentManager()));

			// Removing the last page steps back one. Example: of 3 items, removing index 2 leaves
			// 2 pages and selects index 1.
			pager.setCurrentItem(itemToRemove == pager.getAdapter().getCount() ? itemToRemove - 1 : itemToRemove);
			// show a toast to confirm the removal
			Toast.makeText(this, R.string.Das_Foto_wurde_entfernt_, Toast.LENGTH_SHORT).show();

		}
		else
		{
			// notify all page listeners
			for (final DimensionChangeListener listener : pageListeners)
			{
				if (listener != null)
				{
					listener.onSizeChanged(pager.getCurrentItem(), newState);
				}
			}

			// The auto-hide timer restarts only when the pager is idle and the info is visible.
			handler.removeCallbacks(hideInfoRunnable);
			if (newState == ViewPager.SCROLL_STATE_IDLE && isInfoVisible())
			{
				// only re-start when idle.
				handler.postDelayed(hideInfoRunnable, 3000);
			}
		}
	}

	@Override
	public void onPageSelected(final int position)
	{
		updateDescription(position);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		final MenuItem item = menu.findItem(R.id.item_remove);
		item.setVisible(allowDeletion);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		outState.putBoolean("info_visible", getAppBarLayout().getVisibility() == View.VISIBLE);
		outState.putStringArrayList("items", new ArrayList<>(items));
		outState.putStringArrayList("descriptions", new ArrayList<>(descriptions));
		outState.putStringArray("items_result", itemsResult);
		super.onSaveInstanceState(outState);
	}
}
