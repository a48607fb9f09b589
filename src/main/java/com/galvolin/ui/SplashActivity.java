/*
 * Launcher screen that fades in a sequence of asset images and then starts the main activity by
 * class name. Its settings come from static fields of GalvolinString: splash_duration, every
 * public field whose name starts with splash_path_, and main_activity. onCreate calls setupSplash,
 * which builds the view and starts playSplashSequence; each animation end starts the next image,
 * and after the last one launchActivity starts the target and finishes this activity.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	/**
	 * Fade length for each image in milliseconds; setupSplash replaces this default of 3000 with
	 * the parsed configured value.
	 */
	protected long splashDuration = 3000;
	protected List<String> splashPaths;
	protected String mainActivityName;

	protected ImageView splashImage;
	
	protected RelativeLayout rootLayout;

	/**
	 * The path is relative to the assets folder. Returns null if the file cannot be opened or
	 * decoded, which leaves the ImageView empty.
	 */
	protected Bitmap loadBitmap(String imagePath) {

		AssetManager am = getResources().getAssets();
		Bitmap tempBitmap = null;
		try {
			InputStream is = am.open(imagePath);
			tempBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			Debug.w("SplashActivity", "IOException");
			Debug.w(e);
		} 
		return tempBitmap;

	}

	/**
	 * Class.getFields returns public fields, including inherited ones, in no guaranteed order, so
	 * the play order follows what the runtime returns. Any field that cannot be read is logged and
	 * skipped.
	 */
	protected List<String> findSplashPaths()
	{
		List<String> list =new ArrayList<String>();
		
		Class cls = com.galvolin.utils.GalvolinString.class;
		Field[] fields = cls.getFields();
		for (Field field : fields) {
			if(field.getName().startsWith("splash_path_"))
			{
				try {
					String value =  (String) field.get(field.getName());
					// Null values, the literal text "null" and empty strings are left out.
					if (value!=null&&!value.equals("null")&&value.length()>0) {
						list.add(value);
					}
				} catch (IllegalArgumentException e) {
					Debug.w("SplashActivity","IllegalArgumentException");
					Debug.w(e);
				} catch (IllegalAccessException e) {
					Debug.w("SplashActivity","IllegalAccessException");
					Debug.w(e);
				}
			}
		}
		return list;
	}
	
	/**
	 * Plays index 0 to size-1 by recursion from the animation end; with 3 paths it shows images 0,
	 * 1 and 2, each fading from 10% to full opacity, then launches the main activity.
	 */
	protected void playSplashSequence(final ImageView img, final int index, final int size) {
		final Animation an = new AlphaAnimation(0.1f, 1.0f);
		an.setDuration(splashDuration);
		
		setSplashImage(img, splashPaths.get(index));
		img.startAnimation(an);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (index < size-1) {
					playSplashSequence(img,index+1, size);
				}else{
					// finish runs even when no main activity is configured, so the splash never
					// stays on screen after the last image.
					if (mainActivityName!=null&&mainActivityName.length()>0) {
						launchActivity(mainActivityName);
					}
					finish();
				}
			}
		});
	}
	
	// The image is always shown on splashImage; the img argument is not used.
	protected void setSplashImage(final ImageView img,String splashPath) {
		try {
			splashImage.setImageBitmap(loadBitmap(splashPath));
		} catch (Exception e) {
			Debug.w("SplashActivity","setImage");
			Debug.w(e);
		}
	}

	/**
	 * Any exception during setup, such as a splash_duration that is not a number, skips the images
	 * and starts the main activity at once.
	 */
	protected void setupSplash()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				
				try {
					rootLayout =  new RelativeLayout(SplashActivity.this);
					setContentView (rootLayout);
					
					splashImage = new ImageView(SplashActivity.this);
					RelativeLayout.LayoutParams parlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					splashImage.setLayoutParams(parlp);
					splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
					rootLayout.addView(splashImage);

					splashDuration = Long.parseLong(GalvolinString.splash_duration);
					splashPaths = findSplashPaths();
					mainActivityName = GalvolinString.main_activity;
					Debug.w("SplashActivity size = " + splashPaths.size() );
					if (splashPaths.size()>0) {
						playSplashSequence(splashImage,0,splashPaths.size());
					}else{
						launchActivity(mainActivityName);
					}
					
				} catch (Exception e) {
					launchActivity(GalvolinString.main_activity);
					Debug.w("SplashActivity");
					Debug.w(e);
				}
			}
		});
	}
	
	/**
	 * The name is resolved within this app's package. Starting with no transition animation avoids
	 * a visible switch, and finish runs even when the name is empty or the start fails.
	 */
	protected void launchActivity(String activity) {
		try {
			if (activity != null && activity.length() > 0) {
				Intent lncIntent = new Intent();
				lncIntent.setClassName(this,activity);
				startActivity(lncIntent);
				
				this.overridePendingTransition(0, 0);
				
			}
		} catch (Exception e) {
			Debug.e("SplashActivity");
			Debug.e(e);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//此处解决按home键回到桌面后 再打开还是会进入SplashActivity
        if (!isTaskRoot()) {
        	Debug.e("GaveGame", "isTaskRoot , then return");
            finish();
            return;
        }
		Debug.i("GaveGame","SplashActivity onCreate");
		
		// requestWindowFeature must come before setContentView, which setupSplash calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setupSplash();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
