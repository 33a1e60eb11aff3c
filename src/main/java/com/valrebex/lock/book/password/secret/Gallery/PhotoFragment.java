/*
 * Builds a two-column grid of photo albums from the device's image media store, with one album for
 * each bucket folder name. onCreateView inflates the layout and sets up the grid and adapter in
 * initView. It then scans synchronously in getImageData, which fills the shared albumList and
 * albumNames and switches between the grid and the empty-state view. The nested loadMyPhotos task
 * runs a second scanner, initViewAction, off the main thread and refreshes the same adapter
 * afterwards. Both scanners use the views and adapter that initView creates, so initView has to
 * run first.
 */
package com.valrebex.lock.book.password.secret.Gallery;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Vector;

public class PhotoFragment extends Fragment {

    private RecyclerView rcv_album;
    private AlbumActivityAdapter albumAdapter;
    private LinearLayout iv_no_photo;
    /**
     * Albums in the order their bucket first appears in the newest-first query. The adapter is
     * built with this same Vector in initView and in loadMyPhotos.
     */
    Vector<Album> albumList = new Vector<>();
    /**
     * Kept in step with albumList: each name is appended in the same step as its album, so when
     * contains succeeds the loop over albumList finds a match. getImageData clears both lists
     * together.
     */
    Vector<String> albumNames = new Vector<>();
    private GridLayoutManager gridLayoutManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = PhotoFragment.class.getSimpleName();

    public PhotoFragment() {

    }

    /**
     * Runs on the calling thread and is invoked from onCreateView, so the query and per-file size
     * checks happen on the main thread. GIFs and zero-length files never become photos here. Each
     * run starts from empty albums, so a recreated view does not add the images again.
     */
    private void getImageData() {
        albumList.clear();
        albumNames.clear();
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Rows are sorted by DATE_MODIFIED descending. The first non-GIF, non-empty file seen
            // for a bucket is therefore its most recently modified image, and it becomes the album
            // cover and supplies the album id.
            cursor = getActivity().getContentResolver().query(images,
                    projection, // Which columns to return
                    null,       // Return all rows
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor skips close because there is nothing to close; an empty cursor is
            // closed in the finally below.
            if (cursor == null || cursor.getCount() <= 0) {
                rcv_album.setVisibility(View.GONE);
                iv_no_photo.setVisibility(View.VISIBLE);
            } else {
                Log.e("DeviceImageManager", " query count=" + cursor.getCount());
                iv_no_photo.setVisibility(View.GONE);
                rcv_album.setVisibility(View.VISIBLE);
                if (cursor.moveToFirst()) {
                    int albumColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    do {
                        String album = cursor.getString(albumColumnIndex);
                        // A null or empty bucket name is grouped under "Storage". The photo stores
                        // this fallback name too, so it matches the album it joins.
                        if (cursor.getString(albumColumnIndex) == null || cursor.getString(albumColumnIndex).equalsIgnoreCase("")) {
                            album = "Storage";
                        }
                        String data = cursor.getString(pathColumnIndex);
                        String id = cursor.getString(idColumnIndex);
                        PhonePhoto photo = new PhonePhoto();
                        photo.setAlbumName(album);
                        photo.setPhotoUri(data);
                        photo.setId(Integer.parseInt(id));

                        boolean is_gif = false;
                        String extension = data.substring(data.lastIndexOf(".")).toLowerCase();
                        if (extension.equalsIgnoreCase(".gif")) {
                            is_gif = true;
                        }
                        // Example: rows for Camera/a.jpg and then Camera/b.jpg. The first row
                        // takes the else branch and creates Camera with a.jpg as cover; the second
                        // row lands here and is appended to it.
                        if (albumNames.contains(album)) {
                            // if album exist in album list
                            for (Album a : albumList) {
                                if (a.getName().equals(album)) {
                                    // if name  match add to the album
                                    File f = new File(data);
                                    // File.length() returns 0 both for empty files and for paths
                                    // that no longer exist, so media-store rows without a file
                                    // behind them are skipped as well.
                                    if (f.length() != 0) {
                                        if (!is_gif) {
                                            a.getAlbumPhotos().add(photo);
                                        }
                                        Log.e("DeviceImageManager", "A photo was added to album => " + album);
                                    } else {
                                        Log.e("initViewAction: ", "data --> " + data + " size --> " + f.length());
                                    }
                                    // Names are unique in albumList, so the search stops at the
                                    // first match whether or not the photo was added.
                                    break;
                                }
                            }
                        } else {
                            // if album dn't exist
                            File f = new File(data);
                            if (f.length() != 0) {
                                // A GIF neither creates an album nor records its name. A later
                                // non-GIF from the same bucket therefore still creates the album
                                // and becomes its cover.
                                if (!is_gif) {
                                    Album a = new Album();
                                    Log.i("DeviceImageManager", "A new album was created => " + album);
                                    a.setId(photo.getId());
                                    a.setName(album);
                                    a.setCoverUri(photo.getPhotoUri());
                                    a.getAlbumPhotos().add(photo);
                                    Log.i("DeviceImageManager", "A photo was added to album => " + album);
                                    albumList.add(a);
                                    albumNames.add(album);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                    // Every row may be a GIF or an empty file, leaving no albums. In that case the
                    // empty view replaces the grid that was shown above.
                    if (albumList == null || albumList.size() <= 0) {
                        rcv_album.setVisibility(View.GONE);
                        iv_no_photo.setVisibility(View.VISIBLE);
                    } else {
                        // No new adapter is needed here because the one built in initView was
                        // given this same albumList.
                        albumAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed, and the views keep whatever visibility was set before the
            // failure.
            e.printStackTrace();
        } finally {
            // Also reached when an exception is thrown mid-scan.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Must run before getImageData, which reads rcv_album, iv_no_photo and albumAdapter. Without
     * them the scan's first view call throws and its catch swallows the error.
     */
    private void initView(View view) {
        rcv_album = view.findViewById(R.id.rcv_album);
        iv_no_photo = view.findViewById(R.id.iv_no_photo);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rcv_album.setLayoutManager(gridLayoutManager);
        albumAdapter = new AlbumActivityAdapter(getActivity(), albumList);
        rcv_album.setAdapter(albumAdapter);
    }

    /**
     * Background scanner used by loadMyPhotos. Unlike getImageData it does not clear albumList or
     * albumNames, so it appends to whatever they already hold. It also keeps GIFs and uses the raw
     * bucket name with no "Storage" fallback.
     */
    private void initViewAction() {
        try {
            String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getActivity().getContentResolver().query(images,
                    projection, // Which columns to return
                    null,       // Return all rows
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                Log.i("DeviceImageManager", " query count=" + cursor.getCount());
                iv_no_photo.setVisibility(View.GONE);
                rcv_album.setVisibility(View.VISIBLE);
                if (cursor.moveToFirst()) {
                    int albumColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    do {
                        String album = cursor.getString(albumColumnIndex);
                        String data = cursor.getString(pathColumnIndex);
                        String id = cursor.getString(idColumnIndex);
                        PhonePhoto photo = new PhonePhoto();
                        photo.setAlbumName(album);
                        photo.setPhotoUri(data);
                        photo.setId(Integer.valueOf(id));
                        // album is the folder name of the image
                        if (albumNames.contains(album)) {
                            // if album exist in album list
                            for (Album a : albumList) {
                                if (a.getName().equals(album)) {
                                    // if name  match add to the album

                                    File f = new File(data);
                                    // A photo joining an existing album must be non-empty and
                                    // decode to a positive width and height. The first photo of a
                                    // new album, below, only needs a non-zero length.
                                    if (f.length() != 0) {
                                        // only decode the bounds to check that the file is a readable image
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(new File(data).getAbsolutePath(), options);
                                        int imageHeight = options.outHeight;
                                        int imageWidth = options.outWidth;
                                        // A file the decoder cannot read reports -1 for both sizes
                                        // and is left out.
                                        if (imageHeight > 0 && imageWidth > 0) {
                                            a.getAlbumPhotos().add(photo);
                                        }
                                    }
                                    break;
                                }
                            }
                        } else {
                            // if album dn't exist
                            // create new album and and add

                            File f = new File(data);
                            if (f.length() != 0) {

                                Album a = new Album();
                                a.setId(photo.getId());
                                a.setName(album);
                                a.setCoverUri(photo.getPhotoUri());
                                a.getAlbumPhotos().add(photo);
                                Log.i("DeviceImageManager", "A photo was added to album => " + album);
                                albumList.add(a);
                                albumNames.add(album);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Attaches an empty argument Bundle; nothing in this fragment reads arguments.
     */
    public static PhotoFragment newInstance() {

        Bundle args = new Bundle();

        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        initView(view);
        // Locks the host activity to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Scans on the main thread before the view is returned, so the grid already holds its
        // albums when first displayed.
        getImageData();
        return view;
    }

    /**
     * Runs initViewAction in the background, between a progress dialog and a main-thread adapter
     * refresh. As an inner class it uses the fragment's fields and getActivity().
     */
    public class loadMyPhotos extends AsyncTask<Void, Void, Void> {
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressDialog = Share.showProgress(getActivity(), "");
            if (getActivity() != null && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            initViewAction();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (albumList != null && albumList.size() > 0) {
                // Creates the adapter if this instance has none yet, binding it to the same
                // albumList.
                if (albumAdapter == null) {
                    albumAdapter = new AlbumActivityAdapter(getActivity(), albumList);
                    rcv_album.setAdapter(albumAdapter);
                }
                albumAdapter.notifyDataSetChanged();
            } else {
                rcv_album.setVisibility(View.GONE);
                iv_no_photo.setVisibility(View.VISIBLE);
            }

            // Dismisses the dialog only while it is still showing, so a dialog already closed is
            // not dismissed again.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
