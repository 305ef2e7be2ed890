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
    return activity.images.size();
  }

  @Override
  public Fragment getItem(int position) {
    if (((String) activity.images.get(position))
        .startsWith("file:///") || ((String) activity.images.get(position))
        .startsWith("content://")) {
      return GalleryImageFragment.newInstance((String) activity.images.get(position), position);
    } else {
      ImageUrlBuilder sb = new ImageUrlBuilder(ImageType.FULLSCREEN, (String) activity.images.get(position));
      return GalleryImageFragment.newInstance(sb.getUrl(), position);
    }
  }
}
