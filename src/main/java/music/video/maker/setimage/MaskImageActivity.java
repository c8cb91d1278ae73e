/*
 * Lets the user pick a photo, place it behind a mask image taken from the bundled thumb assets,
 * and then saves a snapshot of the photo container as a PNG before opening the video maker.
 * onCreate loads the mask chosen by the stored pos index, and setupLayout asks the user to pick
 * from the gallery. onActivityResult shows the chosen photo with a touch listener and resizes the
 * mask container after a delay. Tapping done runs SaveImageTask, which captures the view on the UI
 * thread and writes temp.png in the background. It records the file path in MyApp.preferences
 * under save_image, then starts Make_Video and finishes this screen.
 */
package music.video.maker.setimage;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import music.video.maker.FirstPackage.GalleryActivity;
import music.video.maker.Make_Video;
import music.video.maker.MyApp;
import music.video.maker.R;
import music.video.maker.collageviews.ImageTouchListener;

public class MaskImageActivity extends Activity implements View.OnClickListener {

    RelativeLayout topLayout, galleryLayout, maskLayout;
    ProgressDialog progressDialog;
    ImageView backButton, doneButton, galleryImage, maskImage;
    String[] thumbNames;
    String thumbFolder;
    Uri imageUri;


    private boolean paused = false;
    /**
     * Static so the bitmap captured in onPreExecute can be read by saveMaskImage on the background
     * thread; each save replaces it.
     */
    public static Bitmap capturedBitmap;

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. When the view has
     * no background, the canvas is first filled white so uncovered areas are not transparent in
     * the saved PNG. It must run after layout, because a zero width or height makes createBitmap
     * throw.
     */
    public Bitmap captureView(View view) {

        int w = view.getWidth();
        int h = view.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(c);
        else
            c.drawColor(Color.WHITE);
        view.draw(c);
        return bmp;
    }

    public void goToGallery() {
        Intent i = new Intent(getApplicationContext(), GalleryActivity.class);
        // If GalleryActivity is already in the task, the activities above it are finished instead
        // of another copy being stacked on top.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);


    }

    void setupLayout() {

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // Sizes are scaled against a 1080x1920 reference. On a 720x1280 screen the top bar is
        // 160*1280/1920 = 106 px high and each button is 90*720/1080 = 60 by 90*1280/1920 = 60 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, 160 * height / 1920);
        topLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(90 * width / 1080, 90 * height / 1920);
        backButton.setLayoutParams(blp);
        doneButton.setLayoutParams(blp);


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MaskImageActivity.this);

        // The dialog cannot be cancelled, so its only way forward is the picker, and request code
        // 101 is what onActivityResult matches on.
        alertDialog.setCancelable(false).setTitle("Select Photo").setMessage("Select Photo From Gallery and Set on Frame By Zooming Zoomout By Finger")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);

                        intentGallery.setType("image/*");

                        startActivityForResult(intentGallery, 101);


                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info).show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Any result other than OK, such as backing out of the picker, leaves this screen through
        // onBackPressed and returns to the gallery.
        if (resultCode != Activity.RESULT_OK) {
            onBackPressed();
        } else {
            if (requestCode == 101) {


                if (imageReturnedIntent != null) {

                    // The picked content Uri is kept in a field and loaded straight into the photo
                    // view by Glide.
                    imageUri = imageReturnedIntent.getData();


                    Glide
                            .with(this)
                            .load(imageUri)
                            .into(galleryImage);
                    // Touches on the photo are handed to ImageTouchListener, which acts on the
                    // photo view.
                    galleryImage.setOnTouchListener(new ImageTouchListener());

                    // Match the mask container to the mask image size once it has been laid out
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            maskLayout.setLayoutParams(new LinearLayout.LayoutParams(maskImage.getWidth(), maskImage.getHeight()));

                        }
                    }, 1000);


                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the gallery is then opened on top.
        super.onBackPressed();
        goToGallery();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.done) {
            // An AsyncTask instance can execute only once, so each tap on done creates a new task.
            new SaveImageTask().execute();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_image);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Portrait is locked, so the display metrics read in setupLayout give the portrait width
        // and height that its sizes scale from.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        topLayout = findViewById(R.id.top);
        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.done);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        maskLayout = findViewById(R.id.maskLay);
        galleryLayout = findViewById(R.id.galLay);
        maskImage = findViewById(R.id.maskImg);
        galleryImage = findViewById(R.id.galImg);


        thumbFolder = "thumb";

        try {
            // Names are listed from the thumb asset folder. If listing throws, thumbNames stays
            // null.
            thumbNames = getApplicationContext().getAssets().list(thumbFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The stored pos is used as an index into thumbNames, so it must be within the array's
        // length.
        int pos=MyApp.preferences.getInt("pos");


        Glide
                .with(getApplicationContext())
                .load(Uri.parse("file:///android_asset/" + thumbFolder + "/"
                        + thumbNames[pos]))
                .into(maskImage);

        System.out.println("POS==" + pos);



        // Runs last because it sizes views that are looked up above and then opens the picker
        // prompt.
        setupLayout();

    }


    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }


    /**
     * Runs in three steps: onPreExecute shows the dialog and captures the view on the UI thread,
     * doInBackground writes the file, and onPostExecute moves on to Make_Video.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Writes the captured bitmap to temp.png in a folder named after the app on external
         * storage, so each save overwrites the previous one. Any exception is only printed, and
         * the task still returns normally.
         */
        protected Void saveMaskImage(Void... params) {
            OutputStream output;

            // Find the SD Card path
            File filepath = Environment.getExternalStorageDirectory();

            // Create a new folder in SD Card
            File dir = new File(filepath.getAbsolutePath() + "/"
                    + getString(R.string.app_name));
            dir.mkdirs();

            String saveUri = "";
            File f = new File(dir, "temp.png");
            if (f.exists()) {
                f.renameTo(f);
            }

            saveUri = filepath.getAbsolutePath() + "/"
                    + getString(R.string.app_name) + "/temp.png";

            // The path is stored before the write happens, so the preference holds it even when
            // compression or the stream fails.
            MyApp.preferences.putString("save_image", saveUri);
            Log.d("cache uri=", saveUri);

            try {
                output = new FileOutputStream(f);

                // Compress into png format image at quality 100
                capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

                output.flush();
                output.close();

                // Let's update the media content after saving the image into SD
                // Card
                MediaScannerConnection.scanFile(MaskImageActivity.this,
                        new String[]{f.getAbsolutePath()},
                        new String[]{"image/*"}, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread once the write has ended. Finishing here keeps Back in Make_Video
         * from returning to this screen.
         */
        protected void onSaveFinished(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            startActivity(new Intent(MaskImageActivity.this, Make_Video.class));
            finish();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MaskImageActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Captures galleryLayout, the container holding the positioned photo, here on the UI
            // thread that draws it; the background thread then writes it.
            capturedBitmap = captureView(galleryLayout);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Delegates so the file write runs off the UI thread.
            return saveMaskImage(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveFinished(aVoid);
        }
    }
}
