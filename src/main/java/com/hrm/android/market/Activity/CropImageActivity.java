/*
 * Lets the user crop an image passed in by the launching intent to a 1:1 oval, then saves,
 * compresses and uploads it as the profile photo. The dim-image toggle and the done button share
 * croppedBitmap and isCropped. Done reuses a bitmap the toggle has already cropped, or crops one
 * at that moment. SaveCroppedImageTask writes the bitmap to the cache, compresses it off the main
 * thread and passes the path to uploadProfilePhoto. That method sets result code 1005 on a
 * successful response, and the cancel button sets 1006.
 */
package com.hrm.android.market.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import androidx.appcompat.app.AppCompatActivity;

import app.data.remote.ProfilePhotoResponse;

import id.zelory.compressor.Compressor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CropImageActivity extends AppCompatActivity {
    /**
     * Source image taken from the "imageUri" extra; it is reloaded into the crop view when the
     * toggle undoes a crop.
     */
    public Uri imageUri;
    /**
     * The last crop result, set by the toggle or by done; SaveCroppedImageTask reads the bitmap
     * from this field.
     */
    public Bitmap croppedBitmap;
    /**
     * True while the crop view shows the cropped bitmap instead of the original.
     */
    public Boolean isCropped = false;
    public ProgressBar progressBar;
    public AppCompatImageView cancelButton;

    public class SaveCroppedImageTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Bitmap... bitmaps) {
            try {
                // The name in the cache directory is fixed, so each save overwrites the previous
                // file.
                File f = new File(getCacheDir(), "person");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 has no effect; size reduction is
                // left to Compressor.
                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteArray = stream.toByteArray();

                FileOutputStream fos = new FileOutputStream(f);
                fos.write(byteArray);
                fos.flush();
                fos.close();

                // Compressor writes a compressed copy of f, and the path of that copy is the one
                // uploaded.
                File file = new Compressor(CropImageActivity.this).compressToFile(f);

                // Returns the compressed file's path; onPostExecute starts the upload with it.
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when the work above failed; null tells onPostExecute to skip the upload.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Uploads the compressed file's path returned by doInBackground, if the save succeeded.
            if (s != null) {
                uploadProfilePhoto(s);
            }

        }
    }

    /**
     * Sends the file asynchronously through ApiHelper. On a successful response it shows a toast,
     * sets result 1005 and closes. Any other response, or a failure that only gets logged, leaves
     * the activity open.
     */
    public void uploadProfilePhoto(String filePath) {
        ApiHelper.uploadProfilePhotoCall(filePath).enqueue(new Callback<ProfilePhotoResponse>() {
            @Override
            public void onResponse(Call<ProfilePhotoResponse> call, Response<ProfilePhotoResponse> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(CropImageActivity.this, R.string.success_uplaod_photo, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CropImageActivity.this, MainActivity.class);
                    // Result code 1005 marks a finished upload; the cancel button sets 1006
                    // instead.
                    setResult(1005, intent);
                    progressBar.setVisibility(View.GONE);
                    finish();

                }
            }

            @Override
            public void onFailure(Call<ProfilePhotoResponse> call, Throwable t) {
                Log.d("uploadImage", "onFailure: " + t.getMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        CropImageView cropView = findViewById(R.id.cropview);
        AppCompatTextView actionDimImage = findViewById(R.id.action_dim_image);
        AppCompatTextView done = findViewById(R.id.done);
        progressBar = findViewById(R.id.myProgressCrop);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CropImageActivity.this, MainActivity.class);
                setResult(1006, intent);
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
        try {
            Bundle extras = getIntent().getExtras();
            // If the intent has no extras, the exception lands in the catch below, which shows its
            // message as a toast.
            imageUri = extras.getParcelable("imageUri");
            // An oval frame fixed at 1:1 with auto zoom off, so the user moves the frame without
            // the view zooming in.
            cropView.setCropShape(CropImageView.CropShape.OVAL);
            cropView.setAspectRatio(1, 1);
            cropView.setAutoZoomEnabled(false);
            cropView.setImageUriAsync(imageUri);
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        actionDimImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap crops and shows the result in place, and the next tap reloads the
                // original from imageUri, so the taps alternate.
                if (!isCropped) {
                    croppedBitmap = cropView.getCroppedImage();
                    cropView.setImageBitmap(croppedBitmap);
                    ((AppCompatTextView) view).setText(R.string.crop_original);
                    isCropped = true;
                } else {
                    cropView.setImageUriAsync(imageUri);
                    ((AppCompatTextView) view).setText(R.string.crop_dim_image);
                    isCropped = false;
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the toggle has cropped, the view holds the cropped bitmap, so cropping
                // again would crop the crop; the stored bitmap is reused instead.
                if (!isCropped) {
                    croppedBitmap = cropView.getCroppedImage();
                }
                new SaveCroppedImageTask().execute(croppedBitmap);
            }
        });

    }
}
