/*
 * Builds the start screen: it fetches video templates from a server, shows their animated previews
 * in a horizontal list, and downloads a chosen video before opening the masking screen. onCreate
 * prepares dialogs and storage folders, then starts FetchVideosTask, whose result fills the static
 * lists videoItems and gifItems at matching positions; PagerAdapter reads both. A separate Volley
 * request fills services for the exit sheet and hands the result to the UI thread through
 * messageHandler. Ads load alongside this: a native banner, with a Google Mobile Ads banner used
 * if that one fails.
 */
package music.video.maker.FirstPackage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fileutil.FileNameHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import music.video.maker.AppConfig;
import music.video.maker.InternalDownload;
import music.video.maker.MusicTrack;
import music.video.maker.MyApp;
import music.video.maker.R;
import music.video.maker.myalbum.AlbumTab;
import music.video.maker.setimage.MaskImageActivity;
import music.video.maker.soundfile.ApiCredentials;
import music.video.maker.soundfile.MarkerView;
import music.video.maker.soundfile.ServerConfig;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    /**
     * Raw video paths, one per template. Index i here matches index i in gifItems, and
     * PagerAdapter reads this list statically to name downloaded files.
     */
    public static ArrayList<MusicTrack> videoItems = new ArrayList<>();
    PagerAdapter videoAdapter;
    RecyclerView videoList;
    /**
     * Top-level app folder on external storage, created in onCreate; tempDir inside it holds
     * downloaded videos.
     */
    public static File appDir;
    private File tempDir;
    ImageView albumButton;
    String appName;
    InternalDownload downloader;
    private Dialog waitDialog;
    /**
     * Id returned by DownloadManager for the latest enqueue; the success callback checks that it
     * is not zero before dismissing the wait dialog.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    RecyclerView serviceList;
    /**
     * Service entries for the exit sheet. fetchServices fills them from a worker thread, and
     * messageHandler shows them.
     */
    ArrayList<ServiceItem> services = new ArrayList<>();
    LinearLayout topLayout;
    BottomSheetDialog exitDialog;
    private NativeAdLayout nativeAdContainer;
    /**
     * Built without a Looper during field initialization, so it runs on the thread that creates
     * the activity, the main thread. That lets the worker thread in fetchServices hand off UI work
     * just by sending a message.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1 (parsed without error) acts; 2 for bad JSON and 3 for a null pointer
            // fall through and change nothing.
            if (msg.what == 1) {
                // With an empty list the top section is left as laid out and no adapter is
                // attached.
                if (services.size() > 0) {
                    topLayout.setVisibility(View.VISIBLE);
                    serviceList.setAdapter(new AdsAdapter(GalleryActivity.this, services, new AdsAdapter.OnAdItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // A link that no app can open, or that fails to parse, is dropped
                            // silently by this catch.
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(services.get(position).getLink()));
                                startActivity(intent);
                            } catch (Exception ignored) {
                            }
                        }
                    }));
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });
    /**
     * Preview GIF paths for the pager, aligned by index with videoItems.
     */
    public static ArrayList<MusicTrack> gifItems = new ArrayList<>();
    private NativeBannerAd nativeBannerAd;
    private FetchVideosTask fetchTask;
    /**
     * Turns the posts array into preview paths. Each post's file_name is split at its last slash,
     * the .mp4 in the video name becomes .gif, and gifthumb/ is inserted before the name:
     * a/b/clip.mp4 gives a/b/gifthumb/clip.gif. A missing key or malformed post ends in a toast,
     * and the list returns holding the posts read before the error.
     */
    private ArrayList<MusicTrack> parseVideoList(String response) {
        ArrayList<MusicTrack> videos = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
            if (jsonObject != null) {
                videos.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("posts");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String file_name = jsonArray.getJSONObject(i).getString("file_name");
                    String video_name = file_name.substring(file_name.lastIndexOf("/") + 1);
                    String url = file_name.replace(video_name, "");
                    String name = video_name.replace(".mp4", ".gif");
                    // The preview is the ".gif" sibling of the video inside "gifthumb/"
                    String vid = url + "gifthumb/" + name;
                    videos.add(new MusicTrack(vid, true));
                }
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return videos;
    }

    /**
     * Runs the template request off the main thread. onPreExecute clears both lists and shows
     * progressDialog, doInBackground posts the form, and onPostExecute parses the body and
     * attaches the pager adapter on the main thread.
     */
    private class FetchVideosTask extends AsyncTask {
        private FetchVideosTask() {
        }

        /**
         * Keeps each post's file_name unchanged as the video path. Unlike parseVideoList, a JSON
         * error here is swallowed with no toast, and the list returns with the posts read so far.
         */
        private ArrayList<MusicTrack> parsePosts(String response) {
            ArrayList<MusicTrack> videos = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                if (jsonObject != null) {
                    videos.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String string = jsonArray.getJSONObject(i).getString("file_name");
                        videos.add(new MusicTrack(string, true));
                    }
                }
            } catch (JSONException e) {
            }
            return videos;
        }

        /**
         * Posts two form fields with a blocking OkHttp call, so it must stay off the main thread.
         * Returns the response body for a 2xx status, and null for any other status or an I/O
         * failure.
         */
        protected String requestPosts(Object[] params) {
            try {
                FormBody body = new FormBody.Builder()
                        .add("package", MarkerView.lookupKey)
                        .add("password", ApiCredentials.password)
                        .build();

                Request request = new Request.Builder()
                        .url(ServerConfig.apiUrl)
                        .post(body)
                        .build();

                Response response = new OkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body can be read only once; its string goes straight back as the task
                    // result.
                    return response.body().string();
                }
                // Closed, then thrown so a bad status ends in the same null return as an I/O error.
                response.close();
                throw new IOException("Unexpected code " + response);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Dismisses progressDialog first, so even a null result from a failed request clears it
         * and leaves both lists empty, as onPreExecute left them.
         */
        protected void handlePostsResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                // Both parsers read the same body, so entry i of videoItems and entry i of
                // gifItems come from the same post.
                videoItems.addAll(parsePosts(result));
                gifItems.addAll(parseVideoList(result));

                // The first post is left out of both lists
                if (!videoItems.isEmpty()) {
                    // Removing the first item from both lists keeps the indexes aligned: posts p0,
                    // p1, p2 leave p1 and p2 in each list, at positions 0 and 1.
                    videoItems.remove(0);
                }
                if (!gifItems.isEmpty()) {
                    gifItems.remove(0);
                }
                try {
                    if (gifItems != null) {
                        // The pager shows gifItems, while its download callback reads videoItems
                        // at the same position, so the two lists must stay aligned.
                        videoAdapter = new PagerAdapter(GalleryActivity.this, gifItems, new PagerAdapter.OnDownloadClickListener() {
                            @Override
                            public void onDownloadClick(int position) {
                                // pos and video_path are saved before the download starts, because
                                // the success callback opens MaskImageActivity without putting
                                // them in the Intent.
                                MyApp.preferences.putInt("pos", position);
                                String vfname = FileNameHelper.getFileName(videoItems.get(position).getPath());
                                // tempDir is the same folder as the destination passed below,
                                // which is relative to external storage: the app folder, then
                                // video_temp, then the file name.
                                String localPath = tempDir + File.separator + vfname;
                                MyApp.preferences.putString("video_path", localPath);
                                String dest = videoItems.get(position).getPath();
                                // replaceAll takes a regex, so the four-backslash literal matches
                                // a single backslash; every backslash is dropped from the URL,
                                // e.g. x\/a.mp4 becomes x/a.mp4.
                                String u = dest.replaceAll("\\\\", "");
                                downloadVideo(u, "..." + getString(R.string.app_name) + File.separator + "video_temp" + File.separator + vfname);
                            }
                        });
                        videoList.setAdapter(videoAdapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The returned string, or null on failure, reaches onPostExecute.
            return requestPosts(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            handlePostsResult((String) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here, on the main thread, drops the lists of any earlier run, including
            // ones left in these static fields by a previous instance.
            videoItems.clear();
            gifItems.clear();
            progressDialog.show();
        }
    }

    /**
     * Fills a freshly inflated banner layout from the loaded ad and adds it to nativeAdContainer.
     * unregisterView comes first so the ad is not still bound to an earlier view when it is
     * registered again at the end.
     */
    private void showNativeAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(GalleryActivity.this);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        // Add the AdOptionsView.
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(GalleryActivity.this, nativeBannerAd, nativeAdContainer);
        // The container is cleared before the options view goes in at index 0, so it holds only
        // this one.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        // Set the Text.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; only the Yes button on the exit sheet does.
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. progressDialog must exist before FetchVideosTask runs, since
        // onPreExecute shows it. tempDir must be set before any download click. setupExitDialog
        // assigns serviceList and topLayout, which messageHandler uses once fetchServices answers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadNativeAds();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        videoList = findViewById(R.id.recVideo);
        albumButton = findViewById(R.id.imgAlbum);
        videoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);
        appName = getResources().getString(R.string.app_name);
        // The folder name here matches the paths PagerAdapter builds by hand: the same prefix
        // followed by the app name.
        appDir = new File(Environment.getExternalStorageDirectory(), "..." + appName);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        tempDir = new File(appDir, "video_temp");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        setupWaitDialog();
        setupExitDialog();
        fetchServices();
        // The permission request does not block; onCreate goes on and starts the fetch whether or
        // not access is granted.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GalleryActivity.this, AlbumTab.class);
                // CLEAR_TOP closes any activities above an existing AlbumTab in the task instead
                // of stacking another copy of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Without a network the fetch is skipped and no pager adapter is attached; only a toast
        // appears.
        if (AppConfig.isNetworkAvailable(this)) {
            fetchTask = new FetchVideosTask();
            fetchTask.execute(new Object[0]);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The sheet cannot be dismissed by touch or back, so its two buttons are the only ways out: No
     * hides it, and Yes also finishes the activity.
     */
    private void setupExitDialog() {
        exitDialog = new BottomSheetDialog(this);
        exitDialog.setContentView(R.layout.exit_dialog);
        exitDialog.setCancelable(false);
        serviceList = exitDialog.findViewById(R.id.recService);
        // Three columns per row; since AdsAdapter caps the list at six, the sheet shows at most
        // two rows.
        serviceList.setLayoutManager(new GridLayoutManager(this, 3));
        topLayout = exitDialog.findViewById(R.id.linTop);
        ImageView btnYes = exitDialog.findViewById(R.id.btnYes);
        ((ImageView) exitDialog.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });
    }

    private void requestStoragePermission() {
        // Asks for both storage permissions in one prompt, under request code 7.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 7);
    }

    /**
     * Rebuilds the title-less, non-cancelable wait dialog and takes the InternalDownload view from
     * its layout; downloadVideo depends on downloader being set here.
     */
    private void setupWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        waitDialog = new Dialog(this, R.style.Theme_Dialog);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setCancelable(false);
        waitDialog.setContentView(R.layout.wait_dialog);
        downloader = (InternalDownload) waitDialog.findViewById(R.id.inter_download);
    }

    /**
     * Loads the native banner. On error it hides that container and loads a Google Mobile Ads
     * banner into g_banner instead.
     */
    private void loadNativeAds() {
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                final LinearLayout gBannerContainer = findViewById(R.id.g_banner);
                final AdView adView = new AdView(GalleryActivity.this);
                adView.setAdSize(AdSize.g);
                adView.setAdUnitId(getResources().getString(R.string.admob_banner));
                // The banner view joins g_banner only from inside this listener, after the
                // container is cleared, so nothing shows there unless that callback runs.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void a() {
                        super.a();
                        gBannerContainer.removeAllViews();
                        gBannerContainer.addView(adView);
                    }
                });
                AdRequest.Builder builder = new AdRequest.Builder();
                adView.loadAd(builder.build());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the current nativeBannerAd.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                showNativeAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

        });
        // Request an ad
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        nativeBannerAd.loadAd();
    }

    /**
     * fileName is the source URL, and destination is a path relative to external storage. The
     * method shows the wait dialog, enqueues the file with DownloadManager and passes the id to
     * downloader, whose callbacks end the wait.
     */
    public void downloadVideo(String fileName, String destination) {
        this.waitDialog.show();
        Uri uri = Uri.parse(fileName);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // No system notification shows. The wait dialog is the only visible progress.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), destination)));
        request.allowScanningByMediaScanner();
        this.downloadId = this.downloadManager.enqueue(request);
        this.downloader.startDownload(this.downloadId, new InternalDownload.DownloadCallback() {
            @Override
            public void onDownloadSucceeded() {
                // The dialog is dismissed only for a nonzero id, while MaskImageActivity is
                // started either way.
                if (downloadId != 0) {
                    waitDialog.dismiss();
                }
                startActivity(new Intent(GalleryActivity.this, MaskImageActivity.class));
            }

            @Override
            public void onDownloadFailed(int reason) {
                // On failure the wait dialog closes and the user stays on this screen.
                waitDialog.dismiss();
                Toast.makeText(GalleryActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * GET request for the exit-sheet service list. Parsing runs on a new thread, and
     * results reach the UI through messageHandler. services is appended to, never cleared, so a
     * second call duplicates entries.
     */
    public void fetchServices() {
        StringRequest objectRequest = new StringRequest(com.android.volley.Request.Method.GET, "http://api.example/musicvideocreator/musiccreator.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Without an apilist key nothing is added, yet message 1 still goes
                            // out, and the handler then finds the list empty or as an earlier call
                            // left it.
                            if (jsonObject.has("apilist")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("apilist");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject adsObject = jsonArray.getJSONObject(i);
                                    String name = adsObject.getString("name");
                                    String image = adsObject.getString("icn");
                                    String link = adsObject.getString("path");
                                    // Each entry keeps a name, an icon URL and a link; the link is
                                    // what the exit sheet opens on tap.
                                    ServiceItem adsItem = new ServiceItem(name, image, link);
                                    services.add(adsItem);
                                }
                            }
                            messageHandler.sendEmptyMessage(1);
                        } catch (JSONException ex) {
                            messageHandler.sendEmptyMessage(2);
                            ex.printStackTrace();
                        } catch (NullPointerException ex) {
                            messageHandler.sendEmptyMessage(3);
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Timeout of 90000 ms with one retry. The retry's timeout grows by the multiplier: 90000 +
        // 90000 × 1.0 gives 180000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        // A new request queue is built on each call.
        Volley.newRequestQueue(this).add(objectRequest);
    }


    public boolean hasStoragePermission() {
        // True only when both permissions are granted.
        return ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed and dropped here so none stays attached to the destroyed window,
        // and a template fetch still running is cancelled, so its result never reaches them.
        super.onDestroy();
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
