/*
 * One end-to-end run through the album. The file helper creates empty files in the app folder's
 * video and videomusic subfolders. The album is opened from the gallery, its two tabs and their
 * lists are checked, and a video is played. Both lists are then reloaded after files are deleted.
 * grid drains the main looper before it returns a fragment's RecyclerView, so loads posted by the
 * fragments have landed.
 */
package music.video.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import java.io.File;
import java.util.List;
import music.video.maker.FirstPackage.GalleryActivity;
import music.video.maker.myalbum.AlbumTab;
import music.video.maker.myalbum.MusicVideoListFragment;
import music.video.maker.myalbum.VideoListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    static File file(String dir, String name) throws Exception {
        // The folder is built as external storage, then the app_name string, then the given
        // subfolder.
        File d = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + dir);
        d.mkdirs();
        File f = new File(d, name);
        // An empty file is enough, since only the names and paths are checked.
        f.createNewFile();
        return f;
    }

    static RecyclerView grid(Fragment f) {
        shadowOf(Looper.getMainLooper()).idle();
        return f.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void albumListsOpensAndReloads() throws Exception {
        // b is created before a, so the a-then-b order asserted later comes from sorting, not from
        // creation order. n.txt must not be listed.
        File b = file("video", "b.mp4"), a = file("video", "a.mp4");
        file("video", "n.txt");
        File m = file("videomusic", "m.mp4");
        GalleryActivity gallery = AdsTest.start(GalleryActivity.class);
        gallery.findViewById(R.id.imgAlbum).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AlbumTab.class.getName(), open.getComponent().getClassName());
        AlbumTab album = Robolectric.buildActivity(AlbumTab.class, open).setup().get();
        TabLayout tabs = album.findViewById(R.id.simpleTabLayout);
        assertEquals(2, tabs.getTabCount());
        List<Fragment> fs = album.getSupportFragmentManager().getFragments();
        // The first fragment lists videos and the second lists music videos.
        Fragment video = fs.get(0), music = fs.get(1);
        assertTrue(video instanceof VideoListFragment && music instanceof MusicVideoListFragment);
        RecyclerView vg = grid(video);
        // The static videoFiles list holds full paths sorted by name, with the text file left out.
        assertEquals(List.of(a.getPath(), b.getPath()), VideoListFragment.videoFiles);
        assertEquals(2, vg.getAdapter().getItemCount());
        assertEquals(List.of(m.getPath()), MusicVideoListFragment.videoFiles);
        assertEquals(1, grid(music).getAdapter().getItemCount());

        // Clicking the first item opens the player on a.mp4, the first path in sorted order.
        vg.getChildAt(0).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(Video_Player.class.getName(), play.getComponent().getClassName());
        assertEquals(a.getPath(), play.getStringExtra("videourl"));
        Video_Player player = Robolectric.buildActivity(Video_Player.class, play).setup().get();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        a.delete();
        // A result for the player request, here code 0 (RESULT_CANCELED), makes the album reload,
        // which drops the deleted a.mp4.
        shadowOf(album).receiveResult(play, 0, null);
        assertEquals(1, grid(video).getAdapter().getItemCount());
        assertEquals(List.of(b.getPath()), VideoListFragment.videoFiles);

        m.delete();
        // The subfolder is removed as well, and the reload must then give an empty list rather
        // than fail.
        m.getParentFile().delete();
        // Calling onActivityResult directly on the music fragment triggers its reload.
        music.onActivityResult(10, 0, null);
        assertEquals(0, grid(music).getAdapter().getItemCount());
    }
}
