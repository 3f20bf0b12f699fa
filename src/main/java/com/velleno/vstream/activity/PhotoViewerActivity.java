/*
 * Shows one image file, whose path comes from the filename extra, in an ImageView with a back
 * arrow that closes the screen.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.urmet.bv.bvcloudpro.R;

/**
 * 相册预览
 */
public class PhotoViewerActivity extends Activity {
    private ImageView photoView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		
		findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		System.gc();
		Bundle bundle = this.getIntent().getExtras();
		String filename = bundle.getString("filename");
		photoView = (ImageView) findViewById(R.id.iv_photo_viewer);
		// The file is decoded at full size; decodeFile returns null when the file cannot be read
		// or decoded, which leaves the view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		photoView.setImageBitmap(bitmap);
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		System.gc();
		// Clearing the drawable drops the view's hold on the bitmap before the field is nulled.
		photoView.setImageResource(0);
		photoView = null;
	}
}
