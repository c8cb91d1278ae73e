/*
 * Supplies the two pages of an album pager, a video list at position 0 and a music-video list at
 * position 1, with the page count set by the caller.
 */
package music.video.maker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import music.video.maker.myalbum.MusicVideoListFragment;
import music.video.maker.myalbum.VideoListFragment;

public class AlbumPagerAdapter extends FragmentPagerAdapter {
    int count;

    public AlbumPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet,
        // so each call builds a fresh instance.
        switch (position) {
            case 0:
                return new VideoListFragment();
            case 1:
                return new MusicVideoListFragment();
            default:
                return null;
        }

    }
    @Override
    public int getCount() {
return count;
    }
}
