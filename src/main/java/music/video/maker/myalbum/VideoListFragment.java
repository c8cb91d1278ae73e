/*
 * Lists the .mp4 files in the video folder under external storage and the app name, shown two per
 * row by VideoAdapter. setupRecyclerView calls loadVideos to refill the static videoFiles, then
 * creates a new adapter whose click handler opens Video_Player with the tapped path as the
 * "videourl" extra. onActivityResult redoes that setup when the player returns, whatever the
 * request or result code.
 */
package music.video.maker.myalbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import music.video.maker.R;
import music.video.maker.Video_Player;
import util.FileNameComparator;

public class VideoListFragment extends Fragment {

    /**
     * One list for all instances of this class; each scan swaps in a new list, and the adapter
     * built straight after receives that same list.
     */
    public static ArrayList<String> videoFiles = new ArrayList<>();
    RecyclerView recyclerView;
    View view;
    VideoAdapter videoAdapter;
    int REQUEST_CODE = 10;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view=inflater.inflate(R.layout.activity_my_album,container,false);

        setupRecyclerView(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        videoAdapter.notifyDataSetChanged();
        setupRecyclerView(view);
    }

    public void loadVideos() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String appName = getActivity().getString(R.string.app_name);
        File videoDirectory = new File(dir + "/" + appName + "/video");

        // A fresh list each scan; if the folder is missing it stays empty and the grid shows no
        // cells.
        videoFiles = new ArrayList<>();

        if (videoDirectory.isDirectory()) {
            File[] listFile = videoDirectory.listFiles();

            Arrays.sort(listFile, FileNameComparator.comparator);


            // For a folder holding b.mp4, a.mp4 and notes.txt, the result is the two .mp4 paths in
            // the order the comparator gave them.
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getAbsolutePath().contains(".mp4"))
                    videoFiles.add(listFile[i].getAbsolutePath());
            }
        }


    }

    public void setupRecyclerView(View view) {
        loadVideos();
        recyclerView = view.findViewById(R.id.recyclerView);
        videoAdapter = new VideoAdapter(videoFiles, getContext(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(getContext(), Video_Player.class);
                intent.putExtra("videourl", videoFiles.get(position));
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        // Two columns, matching the cell width VideoAdapter sets, 504/1080 of the screen.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoAdapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
