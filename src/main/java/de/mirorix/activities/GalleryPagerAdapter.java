package de.mirorix.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.mirorix.fragments.GalleryImageFragment;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;

class GalleryPagerAdapter extends FragmentStatePagerAdapter {
  final GalleryActivity activity;

  public GalleryPagerAdapter(GalleryActivity activity, final FragmentManager fm) {
    super(fm);
    this.activity = activity;
  }

  @Override
  public int getCount() {
    // The count follows the live images list, so any change to that list needs
    // notifyDataSetChanged.
    return activity.items.size();
  }

  @Override
  public Fragment getItem(int position) {
    if (((String) activity.items.get(position))
        .startsWith("file:///") || ((String) activity.items.get(position))
        .startsWith("content://")) {
      return GalleryImageFragment.newInstance((String) activity.items.get(position), position);
    } else {
      ImageUrlBuilder sb = new ImageUrlBuilder(ImageType.FULLSCREEN, (String) activity.items.get(position));
      return GalleryImageFragment.newInstance(sb.getUrl(), position);
    }
  }
}
