/*
 * Shows one promotion image chosen by Share.AD_index and closes on a tap.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.utils.Share;

/**
 * The full-screen cross-promotion image that SplashHomeActivity shows over Home: the stored file at
 * Share.AD_index, else the Base64 image of the ad list; a tap closes it.
 */
public class FullScreenAdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_ad);
        ImageView iv_full_image = findViewById(R.id.iv_full_image);
        // Stored files take priority over the API list. If both lists are empty, the view stays
        // blank and a tap still closes the screen.
        if (Share.al_ad_full_image_from_storage.size() > 0) {
            // The modulo wraps the index into the list's range: index 5 with 3 files gives the
            // file at index 2.
            iv_full_image.setImageBitmap(BitmapFactory.decodeFile(Share.al_ad_full_image_from_storage.get(Share.AD_index % Share.al_ad_full_image_from_storage.size()).getPath()));
        } else if (Share.al_ad_full_image_from_api.size() > 0) {
            // The API item holds the image as Base64 text. It is decoded to bytes before
            // BitmapFactory builds the bitmap.
            byte[] image = Base64.decode(Share.al_ad_full_image_from_api.get(Share.AD_index % Share.al_ad_full_image_from_api.size()).getFull_img(), Base64.DEFAULT);
            iv_full_image.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
        iv_full_image.setOnClickListener(v -> finish());
    }
}
