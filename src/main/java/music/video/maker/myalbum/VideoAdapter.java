/*
 * Turns a list of video file paths into grid cells that each play their video muted and in a loop.
 * The constructor reads the screen's pixel size once; bindItem uses it to size the play icon and
 * the cell, sets the video path, starts playback when prepared, restarts it on completion and
 * forwards taps to the ItemClickListener. onCreateViewHolder and onBindViewHolder hand off to
 * createHolder and bindItem.
 */
package music.video.maker.myalbum;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.ArrayList;

import music.video.maker.R;

public class VideoAdapter extends RecyclerView.Adapter {
    /**
     * Kept as passed in; getItemCount and bindItem read it at call time.
     */
    ArrayList<String> videoPaths;
    Context context;
    ItemClickListener listener;

    /**
     * Screen pixel size, read once in the constructor and not refreshed later.
     */
    int screenHeight;
    int screenWidth;



    public VideoAdapter(ArrayList<String> videoPaths, Context context, ItemClickListener itemClickListener) {


        this.videoPaths = videoPaths;
        this.context = context;
        this.listener = itemClickListener;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        return createHolder(viewGroup, viewType);
    }


    public VideoHolder createHolder(ViewGroup parent, int viewType) {


        // Inflated without attaching; RecyclerView adds the row itself.
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.workrow_image, parent, false));
    }


    public void bindItem(final VideoHolder holder, final int position) {
        // Sizes are scaled from a 1080x1920 reference screen
        RelativeLayout.LayoutParams playLayoutParams=new RelativeLayout.LayoutParams(screenWidth*85/1080,screenHeight*85/1920);
        holder.playIcon.setLayoutParams(playLayoutParams);



        // On a 720x1280 screen the cell is 720*504/1080 = 336 wide and 1280*887/1920 = 591 high
        // after integer truncation; multiplying before dividing keeps precision.
        RelativeLayout.LayoutParams rowLayoutParams=new RelativeLayout.LayoutParams(screenWidth*504/1080,screenHeight*887/1920);
        holder.rowLayout.setLayoutParams(rowLayoutParams);





        holder.videoView.setVideoPath(videoPaths.get(position));
        holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                holder.videoView.start();
                // Volume 0 on both channels mutes each preview.
                mediaPlayer.setVolume(0,0);

            }
        });


        holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Starting again on completion makes each preview loop.
                holder.videoView.start();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reports the position captured when this row was bound.
                listener.onItemClick(view, position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {


        // The cast holds because createHolder only returns VideoHolder.
        bindItem((VideoHolder) viewHolder, position);

    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        VideoView videoView;
        ImageView playIcon;
        RelativeLayout layout, rowLayout;




        public VideoHolder(View view) {
            super(view);
            this.videoView = view.findViewById(R.id.gridImage);
            this.rowLayout = view.findViewById(R.id.rowLay);
            this.playIcon = view.findViewById(R.id.play);
            this.layout = view.findViewById(R.id.lay);
        }
    }


}
