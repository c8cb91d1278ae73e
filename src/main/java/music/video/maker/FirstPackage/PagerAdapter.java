/*
 * Shows each template's animated preview in a list item sized from the screen width, with a button
 * that either applies a video already downloaded or asks the owner to download it. Previews come
 * from the list passed in, while file names come from GalleryActivity.videoItems at the same
 * position, so both lists must stay index-aligned. Whether the file exists decides the button
 * label at bind time and the action at click time.
 */
package music.video.maker.FirstPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import fileutil.FileNameHelper;

import java.io.File;
import java.util.ArrayList;

import music.video.maker.AppConfig;
import music.video.maker.MusicTrack;
import music.video.maker.MyApp;
import music.video.maker.R;
import music.video.maker.setimage.MaskImageActivity;
import ui.button.MaterialButton;

public class PagerAdapter extends RecyclerView.Adapter {
    /**
     * fileName and localPath are overwritten on every bind, so they hold the values of the last
     * bound item, not of any particular row.
     */
    String fileName;
    private ArrayList<MusicTrack> videoItems;
    Context context;
    Display display;
    String localPath;
    OnDownloadClickListener listener;
    int screenWidth;

    public interface OnDownloadClickListener {
        void onDownloadClick(int position);
    }

    /**
     * context is cast to Activity here, so passing any other kind of Context throws
     * ClassCastException.
     */
    public PagerAdapter(Context context, ArrayList<MusicTrack> videoItems, OnDownloadClickListener listener) {
        this.videoItems = videoItems;
        this.context = context;
        this.listener = listener;
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        screenWidth = AppConfig.getScreenWidth((Activity) context);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pager_item, viewGroup, false);
        return new PagerViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PagerViewHolder pagerViewHolder = (PagerViewHolder) holder;
        // Starts the animation once Fresco sets the final image, so GIF previews play without a
        // tap; still images give a null animatable and are left alone.
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                startAnimation(id, imageInfo, animatable);
            }

            public void startAnimation(String id, ImageInfo imageInfo, Animatable animatable) {
                if (animatable != null) {
                    animatable.start();
                }
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(videoItems.get(position).getPath())
                .setControllerListener(controllerListener)
                .build();
        pagerViewHolder.previewImage.setController(controller);
        // Width is the screen width minus 230 px and height is the full screen width: on a 1080 px
        // screen each item is 850 by 1080.
        pagerViewHolder.itemLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 230, screenWidth));
        fileName = FileNameHelper.getFileName(GalleryActivity.videoItems.get(position).getPath());
        localPath = Environment.getExternalStorageDirectory() + File.separator + "..." + context.getString(R.string.app_name) + File.separator + "video_temp" + File.separator + fileName;
        // Label and color show the file's state at bind time; a download finished later shows up
        // only after this row is bound again.
        if (AppConfig.fileExists(localPath)) {
            pagerViewHolder.downloadButton.setText("APPLY");
            pagerViewHolder.downloadButton.setBackgroundColor(Color.parseColor("#ffa536ee"));
        } else {
            pagerViewHolder.downloadButton.setText("DOWNLOAD");
            pagerViewHolder.downloadButton.setBackgroundColor(Color.parseColor("#D81B60"));
        }
        pagerViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is built again at click time, so a file that arrived after binding is
                // applied rather than downloaded again.
                String fName = FileNameHelper.getFileName(GalleryActivity.videoItems.get(position).getPath());
                String path = Environment.getExternalStorageDirectory() + File.separator + "..." + context.getString(R.string.app_name) + File.separator + "video_temp" + File.separator + fName;
                if (AppConfig.fileExists(path)) {
                    // Stores the same pos and video_path keys that GalleryActivity sets before a
                    // download, then opens MaskImageActivity directly.
                    MyApp.preferences.putInt("pos", position);
                    MyApp.preferences.putString("video_path", path);
                    context.startActivity(new Intent(context, MaskImageActivity.class));
                } else {
                    // When the file is missing, the position goes to the owner's listener, which
                    // in GalleryActivity starts the download.
                    listener.onDownloadClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }


    public class PagerViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView previewImage;
        MaterialButton downloadButton;
        RelativeLayout itemLayout;

        public PagerViewHolder(View view) {
            super(view);
            previewImage = view.findViewById(R.id.imgView);
            downloadButton = view.findViewById(R.id.btnDownload);
            itemLayout = view.findViewById(R.id.relMain);
        }
    }

}
