/*
 * Builds a music video by laying a colour-keyed clip over a saved image with the FFmpeg runner,
 * showing a progress ring and ads while it works. onCreate makes the output folders and a
 * time-stamped output path, loads the FFmpeg binary, builds the save dialog, reads the image path,
 * clip path and template position from MyApp.preferences, picks the key colour and starts
 * ConvertTask. ConvertTask sends its command to runFfmpeg. That method's callbacks read the clip
 * length, turn each status line into a percentage with parseProgress, and at the end delete
 * temporary images, index the file and post hideDialogTask. The dialog's watch button then shows
 * an interstitial if one is ready, or opens Video_Player with outputPath directly.
 */
package music.video.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import transcoder.BinaryLoadHandler;
import transcoder.CommandResponseHandler;
import transcoder.FfmpegRunner;
import transcodererrors.ExecuteException;
import transcodererrors.LoadException;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Make_Video extends Activity {
    /**
     * appFolder sits at the external storage root under the app name, and videoFolder is its video
     * subfolder, where outputPath is placed.
     */
    File appFolder, videoFolder;
    /**
     * The two input paths come from preferences in onCreate, outputPath is fixed once there from
     * the clock, and colorHex holds the six hex digits used by the colorkey filter.
     */
    String saveImagePath, appName, videoPath, outputPath, colorHex;
    /**
     * pos picks the key colour; lastProgress is the last percentage parseProgress computed,
     * returned again for lines that carry no time stamp.
     */
    int pos, lastProgress = 0;
    FfmpegRunner ffmpeg;
    /**
     * Whole seconds of the input clip, truncated by readDuration when FFmpeg starts; it is the
     * divisor in parseProgress.
     */
    long durationSeconds;
    RingProgressBar progressBar;
    /**
     * Filled in loadNativeAd and used by bindNativeAd to size the call-to-action button; being
     * static, the values are shared by every instance.
     */
    static int screenWidth, screenHeight;
    /**
     * Built by showSaveDialog and shown only through hideDialogTask once encoding ends or fails to
     * start.
     */
    Dialog  saveDialog;

    /**
     * Created during construction on the main thread, so it binds to the main Looper, and every
     * runnable posted to it runs on the UI thread, even when posted from the worker thread.
     */
    Handler handler = new Handler();
    //For FAN
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;
    private InterstitialAd interstitialAd;
    NativeAdLayout nativeAdContainer;
    LinearLayout adChoicesContainer;

    /**
     * Stays null unless the Facebook interstitial reports an error; the watch button checks for
     * null before using it.
     */
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    //Button
    Button watchButton, rateButton;


    /**
     * An empty override that does not call super makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_video);
        android.view.Window window = getWindow();
        // Full screen, screen kept awake for the whole encode, and portrait orientation locked.
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = findViewById(R.id.progress_bar_2);

        appName = getResources().getString(R.string.app_name);
        // mkdir creates one level only, so appFolder has to exist before videoFolder is made
        // inside it.
        appFolder = new File(Environment.getExternalStorageDirectory(), appName);
        if (!appFolder.exists())
            appFolder.mkdir();

        videoFolder = new File(appFolder, "video");
        if (!videoFolder.exists())
            videoFolder.mkdir();

        // The native ad is requested here, alongside the encode started at the end of onCreate.
        loadNativeAd();

        // Day, month, year, hour, minute and second make the name differ for runs in different
        // seconds, so those runs never overwrite earlier videos.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        outputPath = videoFolder + File.separator + "video_" + currentDateandTime + ".mp4";

        //Ffmpeg Command
        ffmpeg = FfmpegRunner.getInstance(this);
        loadFfmpegLibrary();

        System.gc();
        // Only builds the dialog; it stays hidden until hideDialogTask shows it.
        showSaveDialog();

        // Inputs come from the shared store created in MyApp.onCreate; these keys must match the
        // ones used when the values were saved.
        videoPath = MyApp.preferences.getString("video_path");
        saveImagePath = MyApp.preferences.getString("save_image");
        pos = MyApp.preferences.getInt("pos");

        // pos selects the hex key colour that ConvertTask prefixes with 0x in the colorkey filter;
        // several positions share the default's value, and any position outside 0 to 17 falls to
        // default.
        switch (pos) {
            case 0:
                colorHex = "e24475";
                break;
            case 1:
                colorHex = "19ff01";
                break;
            case 2:
                colorHex = "ff0001";
                break;
            case 3:
                colorHex = "01ff92";
                break;
            case 4:
                colorHex = "01ff92";
                break;
            case 5:
                colorHex = "01ff92";
                break;
            case 6:
                colorHex = "01ff92";
                break;
            case 7:
                colorHex = "10be75";
                break;
            case 8:
                colorHex = "01ff92";
                break;
            case 9:
                colorHex = "01ff92";
                break;
            case 10:
                colorHex = "e54277";
                break;
            case 11:
                colorHex = "01ff92";
                break;
            case 12:
                colorHex = "19ff01";
                break;
            case 13:
                colorHex = "e54277";
                break;
            case 14:
                colorHex = "19ff01";
                break;
            case 15:
                colorHex = "01ff02";
                break;
            case 16:
                colorHex = "13ff01";
                break;
            case 17:
                colorHex = "011dff";
                break;
            default:
                colorHex = "01ff92";
        }

        // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks instead of queuing on the
        // serial default; onPreExecute runs first on this UI thread and starts the interstitial
        // load.
        new ConvertTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Despite its name, this shows the save dialog, unless onDestroy has dropped it. Removing
     * callbacks first drops any other pending copy of this runnable.
     */
    Runnable hideDialogTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(hideDialogTask);
            if (saveDialog != null) {
                saveDialog.show();
            }
        }
    };

    /**
     * Replaces any earlier dialog with a fresh untitled one whose two buttons are wired here;
     * nothing shows it at this point.
     */
    private void showSaveDialog() {
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        saveDialog = new Dialog(Make_Video.this, R.style.Theme_Dialog);
        saveDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // Not cancelable, so neither back nor an outside touch closes it; only the watch button
        // dismisses it.
        saveDialog.setCancelable(false);
        saveDialog.setContentView(R.layout.save_dialog);

        watchButton = saveDialog.findViewById(R.id.btnWatch);
        rateButton = saveDialog.findViewById(R.id.btnRate);

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
                // The AppConfig.enabled flag is cleared before either interstitial can show.
                AppConfig.enabled = false;
                // interstitialAd is set by now, because onPreExecute runs before the encode whose
                // end shows this dialog. A loaded ad opens the player later from
                // onInterstitialDismissed. Otherwise a non-null fallback is used when its a() call
                // returns true, and its listener's c() override opens the player. With neither,
                // the player opens here.
                if(interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }else if(admobInterstitial != null && admobInterstitial.a()){
                    admobInterstitial.b();
                }else {
                    Intent intent1=new Intent(Make_Video.this, Video_Player.class);
                    intent1.putExtra("videourl", outputPath);
                    // CLEAR_TOP together with finish leaves no copy of this screen behind the
                    // player.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();
                }

            }
        });


        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store app's scheme is tried first; when no app handles it,
                // ActivityNotFoundException sends the user to the web store page instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store out of the back stack once left; NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }

    /**
     * Hands the command to the runner and reacts to its callbacks: duration read at start, ring
     * updated per status line, cleanup and dialog at finish.
     */
    private void runFfmpeg(String[] commands) {
        try {
            ffmpeg.execute(commands, new CommandResponseHandler() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onStart() {

                    // Read at start so durationSeconds is set before the first status line is
                    // divided by it.
                    readDuration();// for progress bar
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onProgress(String s) {
                    long progress = parseProgress(s);
                    Log.e(" FFMPEG onProgress :", progress + "");
                    // Values above 100 are dropped rather than shown; they arise from a time stamp
                    // past the truncated duration, or from a zero duration.
                    if (progress <= 100L) {
                        progressBar.setProgress((int)  progress);
                        progressBar.setTextColor(Color.RED);

                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.e(" FFMPEG Failed :", s);
                    Toast.makeText(getApplication(),"Unknown Error Occured",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Temporary images are removed and the new file is handed to the media scanner
                    // so galleries can list it. The dialog is then shown 50 ms later through the
                    // handler.
                    deleteTempImages();
                    File file = new File(outputPath);
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{"video/mp4"}, null);
                    handler.postDelayed(hideDialogTask, 50);
                }
            });
        } catch (ExecuteException e) {
            // The command could not be started: told as a failure, then the dialog as after one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This catch runs on the ConvertTask worker thread, so the toast is posted to
                    // the main-thread handler.
                    Toast.makeText(getApplication(),"Unknown Error Occured",Toast.LENGTH_SHORT).show();
                }
            });
            handler.postDelayed(hideDialogTask, 50);
        }
    }

    /**
     * Turns an FFmpeg status line into a whole percentage of durationSeconds; lines without time=
     * return lastProgress, so the ring does not jump back to zero.
     */
    private int parseProgress(String line) {
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return lastProgress;
        } else {
            int progress = 0;
            int duration = (int) durationSeconds;
            // When a line holds several time stamps, the last one sets the result.
            while (matcher.find()) {
                final String timeInformation = matcher.group();
                final String time = timeInformation.substring(timeInformation.lastIndexOf('=') + 1);
                final String[] times = time.split(":");
                // For time=00:01:30.00 with a 180-second clip: 3600 × 0 + 60 × 1 + 30.00 = 90
                // seconds, then 90 × 100 / 180 = 50 percent.
                final float second = 3600 * Float.valueOf(times[0]) + 60 * Float.valueOf(times[1])
                        + Float.valueOf(times[2]);
                Log.e("time", "totalSecond:" + second);
                // Float division: a zero duration gives infinity, which the cast turns into
                // Integer.MAX_VALUE and onProgress skips as over 100; a zero time over zero
                // duration gives NaN, which casts to 0.
                progress = (int) (second * 100 / duration);
            }
            lastProgress = progress;
            return progress;
        }
    }

    /**
     * Initialised at construction, before onCreate, so it is ready for the first status line. It
     * matches time= followed by two-digit hours, minutes and seconds and two fraction digits, e.g.
     * time=00:01:30.00; the unescaped dot accepts any character there.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    //--------------------For make-video background task
    public class ConvertTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a pool thread and only builds and hands off the command; runFfmpeg's callbacks
         * do the rest. Mapping 1:a needs an audio stream in the clip, and FFmpeg rejects the map
         * when there is none.
         */
        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(Void... param) {
            // Input 0 is the image and input 1 is the clip. Both are scaled to 720x1280 at 9:16.
            // The clip's key colour is removed with similarity 0.3 and blend 0.2, and the result
            // is laid over the image. Audio comes from the clip.
            String[] command = {"-i", saveImagePath, "-i", videoPath, "-filter_complex", "[1:v]scale=720x1280,setdar=9:16,colorkey=0x" + colorHex + ":0.3:0.2[ckout];[0:v]scale=720x1280,setdar=9:16[bg];[bg][ckout]overlay[o]", "-map", "[o]", "-map", "1:a", "-c:v", "libx264", "-preset", "ultrafast", outputPath};
            if (command.length != 0) {
                runFfmpeg(command);
            } else {
                Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_SHORT).show();
            }
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground, so the Facebook interstitial loads while
         * the video encodes; its listener is attached right after loadAd.
         */
        @Override
        protected void onPreExecute() {

            interstitialAd = new InterstitialAd(Make_Video.this, getString(R.string.fb_interstitial));
            // Load a new ad
            interstitialAd.loadAd();

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Closing the interstitial opens the player with the new file and ends this
                    // screen.
                    Intent intent1=new Intent(Make_Video.this, Video_Player.class);
                    intent1.putExtra("videourl", outputPath);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // The fallback interstitial is built and requested only on a Facebook error;
                    // the watch button reaches it through the field.
                    admobInterstitial = new com.google.android.gms.ads.InterstitialAd(Make_Video.this);
                    admobInterstitial.setAdUnitId(getString(R.string.admob_Interstitial));
                    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().a();
                    admobInterstitial.loadAd(adRequest);

                    admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void a() {
                        }

                        @Override
                        public void a(int errorCode) {
                        }

                        @Override
                        public void b() {
                        }

                        @Override
                        public void c() {
                            // This override opens the player the same way as the Facebook
                            // dismissal path.
                            Intent intent1=new Intent(Make_Video.this, Video_Player.class);
                            intent1.putExtra("videourl", outputPath);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            finish();
                        }

                        @Override
                        public void d() {
                        }
                    });
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

//    loading native ad
    private void loadNativeAd() {
        // Records the screen size for bindNativeAd, inflates the ad layout into its container and
        // requests a Facebook native ad, whose listener either binds it or falls back to a banner.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        nativeAdContainer = findViewById(R.id.native_ad_container);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        nativeAd = new NativeAd(Make_Video.this, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                findViewById(R.id.native_ad).setVisibility(View.GONE);

                // On failure the native block is hidden and a banner is requested for g_banner.
                final LinearLayout adView = findViewById(R.id.g_banner);
                final com.google.android.gms.ads.AdView av = new com.google.android.gms.ads.AdView(Make_Video.this);
                av.setAdSize(com.google.android.gms.ads.AdSize.g);
                av.setAdUnitId(getResources().getString(R.string.admob_banner));
                av.setAdListener(new com.google.android.gms.ads.AdListener()
                {
                    @Override
                    public void a()
                    {
                        // When this override runs, g_banner is emptied before the banner is added,
                        // so the view is attached only once, through this callback.
                        super.a();
                        adView.removeAllViews();
                        adView.addView(av);
                    }
                });
                av.loadAd(new com.google.android.gms.ads.AdRequest.Builder().a());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if(AppConfig.canShowAd(Make_Video.this)) {
                    // Visibility is set before the stale-ad check, so the container follows
                    // canShowAd even when binding is skipped; a hidden ad is not bound.
                    nativeAdView.setVisibility(View.VISIBLE);
                }else {
                    nativeAdView.setVisibility(View.GONE);
                    return;
                }

                // Callbacks for an ad other than the current nativeAd are ignored.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                if (nativeAdView == null) {
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                bindNativeAd(nativeAd,nativeAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

// loading Ffmpeg Library
    private void loadFfmpegLibrary() {
        // Load failures are only logged; nothing here stops ConvertTask from starting afterwards.
        try {
            ffmpeg.loadBinary(new BinaryLoadHandler() {

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (LoadException e) {
            Log.e("Fail to Load Libarary", e + "");
        }
    }

    //Read Video Duration for progress bar;
    private void readDuration() {
        // The player's milliseconds are truncated to whole seconds: a 95,800 ms clip gives 95. The
        // player is released at once, since only the length is needed.
        MediaPlayer mp = MediaPlayer.create(Make_Video.this, Uri.parse(videoPath));
        durationSeconds = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());
        mp.release();
    }

    /**
     * Clears .jpg and .png files from img_temp under the app folder. The suffix test is
     * case-sensitive, other files and subfolders stay, and delete results are not checked.
     */
    private void deleteTempImages() {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        String appName = getResources().getString(R.string.app_name);
        File folder = new File(rootPath + "/" + appName + "/img_temp");
        if (folder.exists()) {
            File[] files = folder.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, and the
            // loop is then skipped.
            if (files != null) {
                for (File fl : files) {
                    if (fl.getName().endsWith(".jpg") || fl.getName().endsWith(".png")) {
                        fl.delete();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void bindNativeAd(NativeAd nativeAd, View view) {
        view.setVisibility(View.VISIBLE);
        // Add the AdChoices icon

        AdIconView nativeAdIcon =  view.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle =  view.findViewById(R.id.native_ad_title);
        TextView nativeAdBody =  view.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia =  view.findViewById(R.id.native_ad_media);
        TextView sponsoredLabel =  view.findViewById(R.id.native_ad_sponsored_label);
        adChoicesContainer = findViewById(R.id.ad_choices_container);
        if (adChoicesContainer != null) {
            // The AdChoices view goes in ad_choices_container, looked up in the activity rather
            // than in view; clearing the container first keeps a rebind from stacking icons.
            AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }

        // Set the listener for for the mediaView
        // Note: The MediaViewListener is not required to be set if you don't require any of the callback methods inside it
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onPlay(MediaView mediaView) {
                // Native ad started to play
            }

            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                // Native ad volume changed
            }

            @Override
            public void onPause(MediaView mediaView) {
                // Native ad paused
            }

            @Override
            public void onComplete(MediaView mediaView) {
                // Native ad finished playing
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                // Native ad entered fullscreen
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                // Native ad exited fullscreen
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                // MediaView went into background (due to clicking the Facebook link)
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                // MediaView came to foreground (after a user clicks the Facebook link and
                // they are directed back to your application)
            }
        });

        TextView nativeAdSocialContext =  view.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction =  view.findViewById(R.id.native_ad_call_to_action);

        // Both sides scale from a 1080-pixel reference width, multiplying before dividing so
        // integer division keeps precision: a 720-pixel-wide screen gives 720 × 850 / 1080 = 566
        // wide and 720 × 110 / 1080 = 73 high.
        nativeAdCallToAction.getLayoutParams().width = screenWidth*850/1080;
        nativeAdCallToAction.getLayoutParams().height = screenWidth*110/1080;

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the icon, media and call-to-action go in this list; title and body text are not
        // registered as clickable.
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                view,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        // Optionally tag views
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

    }


    /**
     * Destroys the interstitial and dismisses the dialog so its window does not stay attached to a
     * finished activity; nulling it makes a later hideDialogTask do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
        if(saveDialog!= null){
            saveDialog.dismiss();
            saveDialog = null;
        }
    }
}
