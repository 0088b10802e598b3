/*
 * Lists each audio file in the external MediaStore, newest first, and opens the editor for the one
 * the user taps. onCreate replaces the static audioList with an empty list and starts
 * LoadAudioTask. The task fills the list from a MediaStore query in the background behind a modal
 * progress dialog, then binds it to the ListView through AudioListAdapter. Tapping a row records
 * the file in EditorState, starts the editor with the path and row position, and finishes this
 * screen; the back and done buttons only finish it.
 */
package cm.asha.audiomerger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cm.asha.audiomerger.adapter.AudioListAdapter;
import cm.asha.audiomerger.model.AudioItem;
import cm.asha.audiomerger.state.EditorState;
import cm.asha.audiomerger.util.AppConstants;
import cm.asha.audiomerger.util.CursorHelper;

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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SelectAudio extends Activity {
    Typeface typeface;
    TextView titleView;
    ImageButton doneButton;
    ImageButton backButton;

    /**
     * Public and static, so every instance shares it and it is reachable outside this class;
     * rebuilt empty on each onCreate and filled by LoadAudioTask.
     */
    public static ArrayList<AudioItem> audioList;

    ImageLoader imageLoader;
    ListView listView;
    /**
     * Overwritten for every row during loading, so afterwards it holds the path of the last row,
     * the oldest file by date_added.
     */
    public static String currentPath;
    private InterstitialAd interstitialAd;

    /**
     * A fresh ad is created on every onResume; of the callbacks, only onError acts, and it only
     * logs the message.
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
     * Shows nothing unless the ad has finished loading, so an early call has no effect.
     */
    private void showInterstitialAd() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Below one unit the raw count is returned, so 999 with si gives "999 B", and so does any
     * negative value.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        // exp is the floor of log base unit of bytes; a long never exceeds about 9.2e18, so exp
        // stays at 6 or less and always indexes the six prefix letters.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Index exp - 1 picks the prefix: 1 is k or K, 2 is M, up to 6 for E; the binary form
        // appends i, as in KiB.
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
                + (si ? "" : "i");
        // Divides by unit^exp and keeps one decimal in the default locale: 1500000 with si gives
        // exp 2 and "1.5 MB"; 2048 without si gives "2.0 KiB".
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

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
     * Only the default behaviour: this activity finishes and the previous screen shows.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_selectaudio);
        // A new list on each onCreate, so rows from an earlier load are not kept.
        audioList = new ArrayList<AudioItem>();
        typeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), AppConstants.FONT_PATH);
        doneButton = (ImageButton) findViewById(R.id.btn_selected);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setTypeface(typeface);

        initImageLoader();
        listView = (ListView) findViewById(R.id.listview);
        // Created after audioList is reset, so the task's items field refers to the new list.
        new LoadAudioTask().execute();

        backButton.setOnClickListener(new BackClickListener());
        doneButton.setOnClickListener(new DoneClickListener());

        listView.setOnItemClickListener(new AudioItemClickListener());

    }

    class AudioItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Any exception from the lookup or from startActivity lands in the empty catch,
            // leaving this screen as it was.
            try {
                Log.v("filename", audioList.get(position).filePath);

                // EditorState is set before the editor starts; the same path also goes in the
                // filename extra.
                EditorState.mode = 1;
                EditorState.fileName = audioList.get(position).filePath;

                final Intent intent = new Intent(SelectAudio.this,
                        Asha_Marcus_RingdroidEditActivity.class);
                intent.putExtra("filename", audioList.get(position).filePath);
                intent.putExtra("position", position);
                intent.putExtra("check", true);
                // was_get_content_intent is the string "true", not a boolean, so the receiver has
                // to read it as a string.
                intent.putExtra("was_get_content_intent", "true");
                startActivity(intent);
                finish();
                showInterstitialAd();
            } catch (Exception exception) {

            }

        }
    }

    /**
     * Only finishes this activity; nothing in audioList or EditorState is changed.
     */
    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd();

    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Always reports true; an empty query result leaves the list empty, and the adapter shows no
     * rows.
     */
    @SuppressLint("NewApi")
    class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {
        // The list of the activity that started this task; a later onCreate replaces audioList.
        ArrayList<AudioItem> items = audioList;
        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Boolean doInBackground(Void... params) {
            getResources().getString(
                    R.string.folder_name);
            // managedQuery lets the activity manage the cursor's lifecycle; date_added DESC puts
            // the newest files first, and the projection names the columns read below.
            cursor = managedQuery(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_data", "_display_name", "_size",
                            "duration", "date_added", "album", "album_id"}, null,
                    null, "date_added DESC");

            // moveToFirst returns false on an empty result, which skips the loop entirely.
            if (cursor.moveToFirst()) {
                do {
                    Uri.withAppendedPath(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            CursorHelper.getAudioId(cursor));
                    String title = cursor.getString(cursor
                            .getColumnIndexOrThrow("_display_name"));
                    currentPath = cursor.getString(cursor
                            .getColumnIndex("_data"));

                    long dur = cursor.getLong(cursor
                            .getColumnIndexOrThrow("duration"));
                    // mm:ss from milliseconds: 125000 ms is 2 minutes and 125 - 120 = 5 seconds,
                    // so "02:05". Minutes are not capped at 59 or two digits, so 6000000 ms prints
                    // "100:00".
                    String vid_duration = String.format(
                            "%02d:%02d",

                            TimeUnit.MILLISECONDS.toMinutes(dur),
                            TimeUnit.MILLISECONDS.toSeconds(dur)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(dur))

                    );
                    int size = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_size"));
                    Log.e("", "name " + title);
                    Log.e("", "vid duration" + vid_duration);
                    Log.e("", "vid size" + formatFileSize(size, true));
                    Long album_id = cursor.getLong(cursor
                            .getColumnIndexOrThrow("album_id"));
                    Log.e("", "===album id" + album_id);

                    // Duration and size are stored already formatted as text, the size in SI
                    // units.
                    items.add(new AudioItem(title, currentPath, vid_duration,
                            formatFileSize(size, true), 0, false, album_id));
                } while (cursor.moveToNext());
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SelectAudio.this);
            progressDialog.setMessage("Loading Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            updateList(result);
        }

        /**
         * Dismisses the dialog only if it is still showing, then binds a new adapter to the static
         * audioList, the list the task filled unless a later onCreate replaced it.
         */
        protected void updateList(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            AudioListAdapter adapter = new AudioListAdapter(SelectAudio.this,
                    audioList, imageLoader);
            listView.setAdapter(adapter);
        }
    }
}
