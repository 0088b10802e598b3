/*
 * Shows the audio clips queued in AudioRepository as a grid and merges them into one AAC file with
 * ffmpeg. onCreate builds the grid and enables the merge button only when at least two clips are
 * queued. Tapping merge builds an ffmpeg argument array from AudioRepository.paths in list order,
 * and MergeTask runs it off the main thread behind a modal progress dialog. When the task ends,
 * onMergeFinished asks the media scanner to index the output, starts the main activity in a fresh
 * task and ends the process. Tapping a grid item removes that clip from each parallel repository
 * list.
 */
package cm.asha.audiomerger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cm.asha.audiomerger.adapter.MergeAudioGridAdapter;
import cm.asha.audiomerger.audiomerger_dynamicgrid.Asha_Marcus_DynamicGridView;
import cm.asha.audiomerger.util.AppConstants;
import cm.asha.audiomerger.util.AudioRepository;

import com.common.videomakingtenmb.videomakingcallingclass;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.toolsworld.audiomerger.R;

import java.io.File;
import java.util.Random;

public class Merge extends Activity {

    private static final String className = Merge.class.getName();

    TextView titleView;
    /**
     * Created by MergeTask.onPreExecute and dismissed in onMergeFinished; it stays null until the
     * first merge starts.
     */
    ProgressDialog progressDialog = null;
    Asha_Marcus_DynamicGridView audioGrid;
    ImageButton doneButton;
    ImageButton backButton;
    ImageView addButton;
    ImageLoader imageLoader;
    /**
     * Path handed to the preview screen; it keeps its last value when the repository is empty.
     */
    String previewUrl;
    Typeface typeface;
    MergeAudioGridAdapter adapter;
    /**
     * Filled by MergeClickListener just before MergeTask runs; the task reads it on its background
     * thread.
     */
    String[] ffmpegArgs;
    /**
     * Set together with ffmpegArgs and read again in onMergeFinished for the media scan, so a
     * merge has to start through MergeClickListener.
     */
    String outputPath;
    String selectedPath;
    LayoutInflater inflater;
    ImageView mergeButton;
    private InterstitialAd interstitialAd;

    /**
     * A new instance is created on every onResume and replaces the previous one. Of the callbacks,
     * only onError does anything, and it only logs.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("ddss", error.getErrorMessage() + "");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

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
        interstitialAd.loadAd();
    }

    /**
     * Does nothing unless the instance exists and isAdLoaded() returns true, so calling it before
     * loading completes has no effect.
     */
    private void showInterstitialAd() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Configures the shared ImageLoader singleton with a weak-reference memory cache, memory and
     * disc caching, RGB_565 bitmaps at 2 bytes per pixel and a 400 ms fade-in as the defaults for
     * every display call.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400)).build()).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Runs the ffmpeg call prepared by MergeClickListener, so it is executed only after ffmpegArgs
     * and outputPath are set. Its result is always true.
     */
    class MergeTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            for (int i = 0; i < ffmpegArgs.length; i++)
                Log.e("", i + ffmpegArgs[i]);
            // The argument array is passed exactly as built, with "ffmpeg" as element 0; this runs
            // on the background thread, and onPostExecute follows only once the call returns.
            videomakingcallingclass.videomakingfunc(ffmpegArgs);

            return true;
        }

        @Override
        protected void onPreExecute() {
            // Stored in the activity field rather than in the task so onMergeFinished can dismiss
            // it; setCancelable(false) keeps the back key from closing it mid-merge.
            progressDialog = new ProgressDialog(Merge.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onMergeFinished(result);
        }

    }

    /**
     * Runs on the UI thread after MergeTask. The file at outputPath is sent to the media scanner
     * so other apps can list it. The main activity then starts with NEW_TASK and CLEAR_TASK, which
     * removes this activity and everything below it from the task.
     */
    protected void onMergeFinished(Boolean result) {

        progressDialog.dismiss();

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(outputPath);

        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);

        Intent i = new Intent(Merge.this, Asha_Marcus_MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        // The interstitial appears only if it finished loading since the last onResume.
        // System.exit(0) then ends the process, which discards all static fields, including the
        // AudioRepository lists.
        showInterstitialAd();
        System.exit(0);
    }

    /**
     * Returns a value from 10000 to 29999: range is 10000 or 20000 and nextInt(10000) adds 0 to
     * 9999, so range 20000 plus 437 gives 20437. The seed is the current millisecond, so two calls
     * within the same millisecond return the same number.
     */
    public int generateRandomNumber() {
        Random random = new Random(System.currentTimeMillis());
        int range = (random.nextInt(2) + 1) * 10000;

        return random.nextInt(10000) + range;
    }

    /**
     * super.onBackPressed already finishes this activity; the main activity is then started in a
     * cleared task, so it is the only activity left in that task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent gotomain = new Intent(this, Asha_Marcus_MainActivity.class);
        gotomain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gotomain);
        finish();
    }

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_merge);
        initImageLoader();
        typeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), AppConstants.FONT_PATH);
        inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater = LayoutInflater.from(getApplicationContext());
        audioGrid = (Asha_Marcus_DynamicGridView) findViewById(R.id.dynamic_grid);
        doneButton = (ImageButton) findViewById(R.id.done);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setTypeface(typeface);

        mergeButton = (ImageView) findViewById(R.id.imgbtn_merge);

        // The column count comes from a resource integer, so it can differ by screen
        // configuration.
        adapter = new MergeAudioGridAdapter(this, getResources().getInteger(R.integer.column_count));
        audioGrid.setAdapter(adapter);

        // With fewer than two queued clips the merge button is hidden and disabled and the done
        // button takes over; with two or more the roles swap.
        if (AudioRepository.ids.size() < 2) {
            mergeButton.setEnabled(false);
            mergeButton.setVisibility(View.GONE);
            doneButton.setImageResource(R.drawable.done2_change);
            doneButton.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast Two MP3 File", Toast.LENGTH_SHORT).show();
        } else {
            mergeButton.setVisibility(View.VISIBLE);
            doneButton.setImageResource(R.drawable.done_change_blur);
            mergeButton.setEnabled(true);
            doneButton.setEnabled(false);
        }

        doneButton.setOnClickListener(new DoneClickListener());

        backButton.setOnClickListener(new BackClickListener());

        addButton = (ImageView) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new AddClickListener());

        Toast.makeText(getApplicationContext(), "Array Size" + AudioRepository.ids.size(),
                Toast.LENGTH_SHORT);
        Log.e("", "Array Size" + AudioRepository.ids.size());

        if (AudioRepository.ids.size() >= 0) {
            for (int i = 0; i < AudioRepository.ids.size(); i++) {
                Log.e("", "ID" + AudioRepository.ids.get(i));
            }
        }

        // Tapping any grid cell removes that clip; see RemoveItemListener.
        audioGrid.setOnItemClickListener(new RemoveItemListener());

        mergeButton.setOnClickListener(new MergeClickListener());

    }

    /**
     * Rechecks the count at tap time, because RemoveItemListener can drop clips after onCreate has
     * set the button state.
     */
    class MergeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (AudioRepository.ids.size() >= 2) {
                // The output file is named after the first clip: for /sdcard/Music/song.mp3
                // baseName is song. The file name needs a dot; otherwise lastIndexOf returns -1
                // and substring(0, -1) throws.
                selectedPath = AudioRepository.paths.get(0);
                String fileName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                String baseName = fileName.substring(0, fileName.lastIndexOf("."));

                Toast.makeText(getApplicationContext(), "Array Size" + AppConstants.audioList.size(),
                        Toast.LENGTH_SHORT);

                // For example <external storage>/<folder_name>/merger/song20437.aac.
                outputPath = Environment.getExternalStorageDirectory() + "/"
                        + getResources().getString(R.string.folder_name) + "/merger/" + baseName + generateRandomNumber() + ".aac";
                Log.e("", "name of file" + outputPath);
                // ffmpeg arguments: one "-i <path>" pair per input, then a concat filter writing a single AAC file
                int outListSize = AudioRepository.ids.size() - 1;
                // totSize = n + 10 + (n - 1) = 2n + 9: three fixed head entries, n paths, n - 1
                // further -i flags and seven tail entries. For n = 2 that gives 13 slots, indices
                // 0 to 12.
                int totSize = AudioRepository.ids.size() + 10 + outListSize;
                ffmpegArgs = new String[totSize];

                ffmpegArgs[0] = "ffmpeg";
                ffmpegArgs[1] = "-y";
                ffmpegArgs[2] = "-i";
                Log.e("", "Size of Array" + AudioRepository.ids.size());
                Log.e("", "Size of Array" + outListSize);

                // The concat filter joins n audio-only inputs (v=0, a=1) and labels its output
                // [ac1], which the -map entry below selects.
                String s = "concat=n=" + AudioRepository.ids.size() + ":v=0:a=1[ac1]";
                // The tail starts right after the last path at 2n+1. index4..index10 are 2n+2..2n+8,
                // and the last one equals totSize - 1.
                int index4 = (AudioRepository.ids.size() * 2) + 2;
                int index5 = (AudioRepository.ids.size() * 2) + 3;
                int index6 = (AudioRepository.ids.size() * 2) + 4;
                int index7 = (AudioRepository.ids.size() * 2) + 5;
                int index8 = (AudioRepository.ids.size() * 2) + 6;
                int index9 = (AudioRepository.ids.size() * 2) + 7;
                int index10 = (AudioRepository.ids.size() * 2) + 8;

                // Paths go to the odd slots 3, 5, ..., 2n+1, each right after an -i flag; for n =
                // 2 they land at 3 and 5.
                for (int j = 0, index = 3; j < AudioRepository.ids.size(); j++, index = index + 2) {
                    ffmpegArgs[index] = AudioRepository.paths.get(j);
                }

                // Writes -i into the even slots 4, 6, ..., 2n, one before each path except the
                // first, which uses slot 2. The outListSize check skips the last iteration, so
                // exactly n - 1 flags are written; for n = 2 only slot 4 is set.
                for (int i = 0, index2 = 4; i < AudioRepository.ids.size(); i++) {
                    if (outListSize != i) {
                        ffmpegArgs[index2] = "-i";
                        index2 = index2 + 2;
                    }
                }

                // For n = 2 the array reads: ffmpeg -y -i p0 -i p1 -filter_complex
                // concat=n=2:v=0:a=1[ac1] -map [ac1] -strict experimental outputPath, and -y lets
                // ffmpeg overwrite an existing file.
                ffmpegArgs[index4] = "-filter_complex";
                ffmpegArgs[index5] = s;
                ffmpegArgs[index6] = "-map";
                ffmpegArgs[index7] = "[ac1]";
                ffmpegArgs[index8] = "-strict";
                ffmpegArgs[index9] = "experimental";
                ffmpegArgs[index10] = outputPath;


                for (int i = 0; i < ffmpegArgs.length; i++)
                    Log.e("", i + ffmpegArgs[i]);

                // execute() returns at once; onMergeFinished runs on the UI thread after the
                // background call finishes.
                new MergeTask().execute();

            } else {
                new AlertDialog.Builder(Merge.this)
                        .setMessage("Please at Least two files to merge.")
                        .setPositiveButton("OK", new DismissListener())
                        .setCancelable(true).show();
            }

        }

        class DismissListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd();
    }

    /**
     * The repository lists are parallel and indexed by grid position, so the same position is
     * removed from all five to keep them aligned before the adapter redraws. Button states are not
     * recomputed here; MergeClickListener checks the count when it is tapped.
     */
    class RemoveItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            Toast.makeText(getApplicationContext(), "Array Size" + AppConstants.audioList.size(),
                    Toast.LENGTH_SHORT);

            ImageButton remove;
            remove = (ImageButton) findViewById(R.id.delete);

            AudioRepository.ids.remove(position);
            AudioRepository.paths.remove(position);
            AudioRepository.sizes.remove(position);
            AudioRepository.titles.remove(position);
            AudioRepository.durations.remove(position);

            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Opens the picker on top of this activity, which stays in the back stack.
     */
    class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Merge.this, SelectAudio.class);
            startActivity(i);
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // With an empty repository previewUrl keeps its earlier value, null on a fresh
            // activity, and the preview screen is opened anyway.
            if (AudioRepository.ids.size() != 0) {
                AudioRepository.ids.get(0);
                AudioRepository.sizes.get(0);
                previewUrl = AudioRepository.paths.get(0);

            }

            Intent intent = new Intent(Merge.this, Asha_Marcus_Ringtone_View.class);
            intent.putExtra("videourl", previewUrl);
            startActivity(intent);
        }
    }

    /**
     * Same navigation as onBackPressed: the main activity starts in a cleared task and this one
     * finishes.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent gotomain = new Intent(Merge.this, Asha_Marcus_MainActivity.class);
            gotomain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(gotomain);
            finish();
        }

    }

}
