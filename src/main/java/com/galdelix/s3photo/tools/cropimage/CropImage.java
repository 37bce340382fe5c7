/*
 * Decodes the picture file into a bitmap and builds its screen in code: the image fills the space
 * above a row of two equal-width buttons. On Save, getCropRect finds the largest centred region
 * with the requested aspect. That region is cut out, scaled to the requested output size, and
 * written as JPEG over the same file. Any failure to decode or write ends the activity with
 * RESULT_CANCELED.
 */
package com.galdelix.s3photo.tools.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galdelix.s3photo.R;
import com.galdelix.s3photo.views.resize.ResizableImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture at the "image-path" extra. Save writes back its centred aspectX:aspectY region,
 * scaled to outputX x outputY, and returns RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity {
	private static final String TAG = CropImage.class.getSimpleName();
	private static final int JPEG_QUALITY = 90;

	private String imagePath;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imagePath = getIntent().getStringExtra("image-path");
		// decodeFile returns null when the file is missing or cannot be decoded. In that case the
		// activity ends at once without showing anything.
		bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		ResizableImageView imageView = new ResizableImageView(this, null);
		imageView.setImageBitmap(bitmap);
		// A height of 0 with weight 1 makes the image take all the height the button row leaves
		// free.
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(this);
		Button saveButton = new Button(this);
		saveButton.setText(R.string.crop_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		Button cancelButton = new Button(this);
		cancelButton.setText(R.string.crop_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		buttons.addView(saveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);

		setContentView(root);
	}

	private void save() {
		Rect rect = getCropRect(bitmap.getWidth(), bitmap.getHeight(),
				getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));
		// This cuts the centred region out of the full decoded bitmap.
		Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
		// The cut region is stretched or shrunk to exactly outputX by outputY, with filtering for
		// smoother scaling.
		Bitmap scaled = Bitmap.createScaledBitmap(cropped,
				getIntent().getIntExtra("outputX", 0), getIntent().getIntExtra("outputY", 0), true);

		boolean saved;
		try {
			// This overwrites the source file, so the caller gets the cropped picture back at the
			// same path.
			FileOutputStream out = new FileOutputStream(imagePath);
			// compress returns false if encoding fails, which leads to RESULT_CANCELED.
			saved = scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.close();
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
			saved = false;
		}
		setResult(saved ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	/**
	 * The largest aspectX:aspectY rectangle inside a width x height picture, centred. Example:
	 * 1000x500 with aspect 1:1 gives (250, 0, 750, 500).
	 */
	public static Rect getCropRect(int width, int height, int aspectX, int aspectY) {
		int cropWidth = width;
		// The crop first tries the full width. Example: 400x600 at 4:3 gives a height of 400*3/4 =
		// 300, which fits, so the result is (0, 150, 400, 450).
		int cropHeight = width * aspectY / aspectX;
		// Too tall, so the crop uses the full height instead. Example: 1000x500 at 4:3 first gives
		// 750 > 500, so the width becomes 500*4/3 = 666 (truncated) and the result is (167, 0,
		// 833, 500).
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = height * aspectX / aspectY;
		}
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		return new Rect(left, top, left + cropWidth, top + cropHeight);
	}
}
