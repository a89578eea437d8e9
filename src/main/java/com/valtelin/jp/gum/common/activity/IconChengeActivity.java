/*
 * Lets the user crop an image and returns the result as JSON. onCreate loads the image named by
 * the path extra into IconSurfaceView, and both buttons share one onClick. OK clips the icon and
 * encodes it as a base64 JPEG data URI, while No returns an empty string. Either way the result is
 * RESULT_OK with a data extra of {"result":{"errorCode":0,"errorMessage":"","image":...}}.
 */
package com.valtelin.jp.gum.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.views.IconSurfaceView;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 写真チェンジ画面
 *
 */
public class IconChengeActivity extends Activity implements View.OnClickListener{

	IconSurfaceView surfaceView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iconchenge);
		surfaceView = (IconSurfaceView) this.findViewById(R.id.edit_image);
		// The path extra is passed on unchanged; loading it is left to the view.
		surfaceView.init(this.getIntent().getStringExtra("path"));
		
		Button ok_button = (Button) findViewById(R.id.edit_ok);
		ok_button.setOnClickListener(this);
		
		Button no_button = (Button) findViewById(R.id.edit_no);
		no_button.setOnClickListener(this);
	}

	/**
	 * View#OnClickListener
	 * 
	 */
	@Override
	public void onClick(View v) {
		String bitmapStr = "";
		// One listener serves both buttons, so the view id picks the branch; an unmatched id also
		// returns an empty image.
		if (v.getId() == R.id.edit_ok) {
			Bitmap tmp = surfaceView.clipIcon();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality.
            tmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            bitmapStr = "data:image/jpeg;base64,";
            // Base64.DEFAULT inserts line breaks into the encoded text.
            bitmapStr = bitmapStr + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);  
            
        } else if (v.getId() == R.id.edit_no) {
            bitmapStr = "";
        }
		
		JSONObject jobj = new JSONObject();
        JSONObject resolut = new JSONObject();
        try {
            jobj.put("errorCode", 0);
            jobj.put("errorMessage", "");
            jobj.put("image", bitmapStr);
            resolut.put("result", jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("data", resolut.toString());
        // The caller can tell a cancel from a crop only by the empty image string.
        setResult(RESULT_OK, intent);
        finish();
	}
}
