/*
 * Plays one video file full screen in portrait, with a seek bar, time labels, auto-hiding
 * controls, delete, share and an option to replace the video's audio with another track. onCreate
 * binds and sizes the views, starts a one-second ticker for the controls and loads the ffmpeg
 * binary. Each prepare of the VideoView sets the shared duration, starts playback and starts
 * progressUpdater polling the position. Choosing music returns through onActivityResult, which
 * runs VideoMerger; runFfmpeg's handlers then dismiss its dialog and, on success, switch videoPath
 * to the merged file so that delete, share and playback all use it.
 */
package music.video.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import audio.AudioSelection;
import transcoder.BinaryLoadHandler;
import transcoder.CommandResponseHandler;
import transcoder.FfmpegRunner;
import transcodererrors.ExecuteException;
import transcodererrors.LoadException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import music.video.maker.FirstPackage.GalleryActivity;

public class Video_Player extends Activity{

    int autoHideLimit=10;
    /**
     * Ticks of the one-second ticker since the last tap on mainLayout; toggleControls increments
     * it and the tap resets it to 0.
     */
    int hideCounter=0;

    ImageView shareButton,deleteButton,playButton,backButton,musicButton,yesButton,noButton;
    TextView startTimeText,endTimeText,messageText;

    private  SeekBar seekBar;
    /**
     * Static, so it holds the length in ms from the latest onPrepared of any player instance;
     * progressUpdater compares positions against it.
     */
    public static int duration;
    RelativeLayout mainLayout,topLayout,bottomLayout,popupLayout;

    VideoView videoView;
    /**
     * Starts as the intent's videourl extra and becomes outputPath after a successful merge.
     */
    String videoPath;
     Dialog deleteDialog;

    FfmpegRunner ffmpeg;
    ProgressDialog progressDialog;
    /**
     * musicPath is set from the chosen track before VideoMerger runs; outputPath is set in
     * doInBackground and read by runFfmpeg's success handler.
     */
    String musicPath;
    String outputPath;


    /**
     * Splits ms into whole minutes and leftover seconds, e.g. 125000 gives 2 minutes and 125 - 120
     * = 5 seconds, so "02:05"; minutes are not wrapped into hours, so 3725000 gives "62:05".
     */
    public static String formatTime(long milis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milis),
                TimeUnit.MILLISECONDS.toSeconds(milis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milis)));
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then starts the merge off the UI thread;
     * runFfmpeg's handlers dismiss it, whether the merge succeeds or not.
     */
    public class VideoMerger extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before ffmpeg
            // starts.
            progressDialog = new ProgressDialog(Video_Player.this);
            progressDialog.setMessage("Processing Video....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(Void... voids) {
            // Output names carry the time to the second and go under a videomusic folder, which is
            // created below if absent.
            SimpleDateFormat df= new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            String timeStamp = df.format(Calendar.getInstance().getTime());
            String rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String app_name = getResources().getString(R.string.app_name);
            File ff = new File(rootpath+"/"+app_name,"videomusic");
            if (!ff.exists()){
                ff.mkdir();
            }

            // Kept in the field so onSuccess can scan and play the same file; the command below
            // copies the video stream unchanged, takes the first audio stream of the music file,
            // encodes it as AAC at 192k and, with -shortest, stops at the end of the shorter
            // input.
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/videomusic/video_" +timeStamp+ ".mp4";

            // Keeps the video stream and replaces the audio with the chosen track
            String[] command = {"-i", videoPath, "-i", musicPath, "-c:v", "copy", "-map", "0:v:0", "-map", "1:a:0", "-c:a", "aac", "-b:a", "192k", "-shortest", outputPath};

            if (command.length != 0) {
                // Runs on the AsyncTask worker thread, which is why runFfmpeg's catch block hops
                // to the UI thread.
                runFfmpeg(command);
            } else {
                Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_SHORT).show();
            }
            return null;

        }
    }

    /**
     * Hands the arguments to the shared ffmpeg runner. Only onSuccess and onFailure affect the
     * screen, and both dismiss progressDialog, so VideoMerger must have shown it first.
     */
    private void runFfmpeg(String[] args) {
        try {
            ffmpeg.execute(args, new CommandResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    File f= new File(outputPath);
                    // Registers the new file with the media store so gallery apps list it.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[] {f.getAbsolutePath() }, new String[] {"video/mp4"},null);
                    progressDialog.dismiss();
                    Toast.makeText(Video_Player.this, "Change Music Sucessfully", Toast.LENGTH_SHORT).show();
                    // From here on, delete and share act on the merged file. Setting the path
                    // prepares the view again, so onPrepared restarts playback at the seek bar's
                    // current position.
                    videoPath=outputPath;
                    videoView.setVideoPath(outputPath);
                    // With the button gone, audio can be replaced only once per opening of this
                    // screen.
                    musicButton.setVisibility(View.GONE);


                }

                @Override
                public void onProgress(String data) {
                    Log.e(" FFMPEG onProgress :", data);

                }

                @Override
                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure(String data) {
                    Log.e(" FFMPEG Failed :", data);
                    progressDialog.dismiss();
                    Toast.makeText(getApplication(), "failer", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (ExecuteException e) {
            // Refused while another command runs: the dialog goes, as after a failed run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(getApplication(), "failer", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Load outcomes, good or bad, are only logged; nothing on screen changes.
     */
    private void loadFfmpegLibrary() {
        try {
            ffmpeg.loadBinary(new BinaryLoadHandler() {
                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");

                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");

                }
            });
        } catch (LoadException e) {
            Log.e("Fail to Load Libarary", "" + e);

        }
    }

    // Called every second; hides the controls once the counter passes 2 ticks
    public  void toggleControls(){
        // Example: after a tap resets the count, ticks 1 and 2 keep the controls shown and tick 3
        // hides them; the count keeps rising while they are hidden until the next tap.
        hideCounter++;
        if (hideCounter>2){
            topLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        }else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes views as fractions of the screen from a 1080x1920 design. Bars get full width and
     * 160/1920 of height, e.g. 1280 * 160 / 1920 = 106 px on a 720x1280 screen; multiplying first
     * keeps integer division from truncating to 0.
     */
    void layoutViews(){
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels*160/1920));
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels*160/1920);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(params);
        // The small buttons share one params object of 90/1080 of width by 90/1920 of height, e.g.
        // 60x60 px on 720x1280.
        LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*90/1080,getResources().getDisplayMetrics().heightPixels*90/1920);
        backButton.setLayoutParams(para);
        shareButton.setLayoutParams(para);
        deleteButton.setLayoutParams(para);
        musicButton.setLayoutParams(para);
        // The play button uses 162 units, e.g. 108x108 px on 720x1280.
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*162/1080,getResources().getDisplayMetrics().heightPixels*162/1920);
        playButton.setLayoutParams(param);

    }

    /**
     * Keys off videoView.isPlaying(), since onPrepared and onResume start playback on their own.
     */
    View.OnClickListener playClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("","play status "+videoView.isPlaying());
            if (videoView.isPlaying()){
                videoView.pause();
                // Drops the pending poll so the bar stays still while paused.
                progressHandler.removeCallbacks(progressUpdater);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(0);
                playButton.setImageResource(R.drawable.play);
            }else{
                // Resuming seeks to the bar first, so a drag made while paused takes effect.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                progressHandler.postDelayed(progressUpdater,200);
                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(0);
                playButton.setImageResource(R.drawable.pause);
            }

        }
    };
    /**
     * Created with the activity on the main thread, so its posts, and the UI updates in
     * progressUpdater, run on that thread.
     */
    Handler progressHandler=new Handler();
    /**
     * Polls every 200 ms while the video plays. Once it stops, polling ends until something posts
     * it again; a video that stopped at its end has the bar and time at the full duration.
     */
    Runnable progressUpdater=new Runnable() {
        @Override
        public void run() {


            if (videoView.isPlaying()){
                int currentPosition=videoView.getCurrentPosition();


                seekBar.setProgress(currentPosition);
                try {
                    startTimeText.setText(formatTime(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Exact equality with duration resets the bar and text to the start and ends
                // polling; any other position reposts the poll 200 ms later.
                if (currentPosition==duration){
                    seekBar.setProgress(0);
                    startTimeText.setText("00:00");
                    progressHandler.removeCallbacks(progressUpdater);
                }else {
                    progressHandler.postDelayed(progressUpdater,200);
                }
            }else {

                // Only a video at its end moves the bar there; one still preparing, or paused
                // (as by share), keeps its place.
                if (videoView.getCurrentPosition() >= duration) {
                    seekBar.setProgress(duration);
                    try {
                        startTimeText.setText(formatTime(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                progressHandler.removeCallbacks(progressUpdater);

            }



        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // Any exception in this block is caught and ignored, leaving no dialog and no merge.
            try {
                MusicTrack musicTrack = AudioSelection.selected;
                if (musicTrack != null) {
                    Log.e("musicpath", musicTrack.path);
                    musicPath = musicTrack.path;
                    // THREAD_POOL_EXECUTOR lets the merge run beside other AsyncTasks instead of
                    // queueing behind them.
                    new VideoMerger().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onBackPressed() {
        if (AppConfig.enabled){
            finish();
        }else {
            Intent intent=new Intent(this,GalleryActivity.class);
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoView=findViewById(R.id.video_view);
        shareButton=findViewById(R.id.btn_share);
        deleteButton=findViewById(R.id.btn_delete);
        backButton=findViewById(R.id.back);
        playButton=findViewById(R.id.btn_play);
        musicButton=findViewById(R.id.btn_music);
        // AppConfig.enabled hides music replacement here and also changes where back leads.
        if(AppConfig.enabled){
            musicButton.setVisibility(View.GONE);
        }else {
            musicButton.setVisibility(View.VISIBLE);
        }

        startTimeText=findViewById(R.id.start_time);
        endTimeText=findViewById(R.id.end_time);
        seekBar=findViewById(R.id.seekBar);
        seekBar.setClickable(false);
        topLayout=findViewById(R.id.rel_top);
        bottomLayout=findViewById(R.id.rel_bottom);
        mainLayout=findViewById(R.id.rel_main);

        layoutViews();

        videoPath=getIntent().getStringExtra("videourl");
        videoView.setVideoPath(videoPath);
        // A one-second ticker drives toggleControls, first running one second after creation.
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleControls();
                // Ends once the screen is finishing, so a closed player is not kept ticking.
                if (!isFinishing()) {
                    handler.postDelayed(this,1000);
                }
            }
        },1000);
        // Fills the parent and centres the video.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.show();
            }
        });
        deleteDialog=new Dialog(this);
        deleteDialog.setContentView(R.layout.popup_lay);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupLayout=deleteDialog.findViewById(R.id.popLay);
        // The dialog box is 923/1080 of width by 409/1920 of height, e.g. 923x409 px on a
        // 1080x1920 screen; the yes and no buttons below share one 273x99-unit params object.
        RelativeLayout.LayoutParams pp=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*923/1080,getResources().getDisplayMetrics().heightPixels*409/1920);
        pp.addRule(RelativeLayout.CENTER_IN_PARENT);
        popupLayout.setLayoutParams(pp);
        yesButton=deleteDialog.findViewById(R.id.btn_yes);
        noButton=deleteDialog.findViewById(R.id.btn_no);
        RelativeLayout.LayoutParams pq=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*273/1080,getResources().getDisplayMetrics().heightPixels*99/1920);
        yesButton.setLayoutParams(pq);
        noButton.setLayoutParams(pq);
        messageText = deleteDialog.findViewById(R.id.txt_msg);
        messageText.setText(" Are you sure to \ndelete this video? ");


        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the file behind the current videoPath, which after a merge is the merged
                // file, then leaves by the same route as back.
                File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                }
                onBackPressed();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Controls return at the next tick, up to a second later, and hide again three
               // ticks on.
               hideCounter=0;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Runs on every prepare, at start and after each merge, so duration and the bar's
                // max follow the file now loaded.
                duration=videoView.getDuration();
                seekBar.setMax(duration);
                startTimeText.setText("00:00");
                try {
                     endTimeText.setText(formatTime(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                playButton.setImageResource(R.drawable.pause);
                // Starts from the bar's position: 0 on first load, the old place after a merge.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                progressHandler.postDelayed(progressUpdater,200);

            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Loops playback from the start.
                videoView.seekTo(0);
                videoView.start();
                // Polling had stopped at the end, so it is posted again for the new pass.
                progressHandler.postDelayed(progressUpdater,200);
            }
        });
        playButton.setOnClickListener(playClickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags seek. The setProgress calls from progressUpdater arrive with fromUser
                // false, so they do not seek back into the video.
                if (fromUser){
                    videoView.seekTo(progress);
                    try {
                        startTimeText.setText(formatTime(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the chooser opens; onResume starts playback again on return.
                if (videoView.isPlaying()){
                    playButton.setImageResource(R.drawable.play);
                    videoView.pause();
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // FileProvider builds a content URI under the package name plus .provider
                // authority, and the read grant lets the receiving app open it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Video_Player.this, getApplicationContext().getPackageName()+".provider",new File(videoPath)));
                shareIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));

            }
        });

        // The runner must exist before the music flow can reach runFfmpeg; the binary load is
        // requested on every onCreate.
        ffmpeg = FfmpegRunner.getInstance(getApplicationContext());
        loadFfmpegLibrary();

        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 101 is the one onActivityResult checks.
                Intent intent = new Intent(Video_Player.this, AudioCutterClass.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, possibly before onPrepared, and on return from share or
        // music selection. There it restarts playback from the bar's position even if the video
        // was paused before leaving.
        super.onResume();
        videoView.seekTo(seekBar.getProgress());
        videoView.start();
        progressHandler.postDelayed(progressUpdater,200);
    }
}
