package com.valrebex.lock.book.password.secret.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.SelectedImageAdapter;
import com.valrebex.lock.book.password.secret.adapter.SingleAlbumAdapter;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Step 2 of the older photo picker (AddPhotoActivity, AlbumAdapter): the images of the album named
 * by the "name" extra in a grid (SingleAlbumAdapter) above the strip of picked images
 * (SelectedImageAdapter), on the album_images layout of Gallery.AlbumImagesChooseListActivity.
 * The picks go to Share.selected_image_list; Done returns RESULT_OK.
 */
public class GalleryViewActivity extends AppCompatActivity {

    private SingleAlbumAdapter albumAdapter;
    private SelectedImageAdapter selectedImageAdapter;
    private TextView tv_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_images);

        String albumName = getIntent().getStringExtra("name");
        findViewById(R.id.rl_toolbar).setBackgroundColor(Share.themeBackgroundColor(this));
        ((TextView) findViewById(R.id.tv_title)).setText(albumName);
        tv_count = findViewById(R.id.tv_count);
        // Back leaves RESULT_CANCELED but keeps the picks already made in the shared list.
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.iv_done).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });

        Share.imageData = getAlbumImages(albumName);
        RecyclerView rcv_album_images = findViewById(R.id.rcv_album_images);
        rcv_album_images.setLayoutManager(new GridLayoutManager(this, 3));
        albumAdapter = new SingleAlbumAdapter(this, Share.imageData);
        rcv_album_images.setAdapter(albumAdapter);

        // The strip keeps the order of Share.selected_image_list, because a removal there drops
        // the same index from both.
        RecyclerView rcv_selectedimages = findViewById(R.id.rcv_selectedimages);
        rcv_selectedimages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedImageAdapter = new SelectedImageAdapter(this, null);
        // Picks made earlier, in other albums too, show at once in list order.
        selectedImageAdapter.addData(Share.selected_image_list);
        rcv_selectedimages.setAdapter(selectedImageAdapter);
        changeCount();
    }

    /**
     * The images of one media bucket, newest first, as maps keyed "path".
     */
    private ArrayList<HashMap<String, String>> getAlbumImages(String albumName) {
        ArrayList<HashMap<String, String>> images = new ArrayList<>();
        // Matches the bucket by display name, so two folders with the same name are merged into
        // one list.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{albumName},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty grid.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> image = new HashMap<>();
                image.put("path", cursor.getString(0));
                images.add(image);
            }
            cursor.close();
        }
        return images;
    }

    /**
     * Called by SingleAlbumAdapter when an image not yet picked is tapped.
     */
    public void addData(ArrayList<HashMap<String, String>> data, int position) {
        String path = data.get(position).get("path");
        Share.selected_image_list.add(path);
        ArrayList<String> added = new ArrayList<>();
        added.add(path);
        selectedImageAdapter.addData(added);
        changeCount();
    }

    public void changeCount() {
        // Counts every pick across albums, not just this album's.
        tv_count.setText("Selected Images : " + Share.selected_image_list.size());
    }

    /**
     * Called by SelectedImageAdapter after a removal, so the grid drops the mark of that image.
     */
    public void removeFromSelection() {
        // The whole grid is rebound, since each cell's mark comes from the shared list and the
        // removed strip index says nothing about its grid position.
        albumAdapter.notifyDataSetChanged();
    }
}
