/*
 * Scans barcodes from the live camera preview with the ZBar library and records an accepted code
 * in PublicVars before closing. onResume opens the camera, sets up the scanner and attaches a
 * CameraPreview that hands each frame to previewCb; onPause releases the camera, so each resume
 * starts with a new camera and preview. While previewing is true, autoFocusCB and doAutoFocus
 * re-focus once a second. A 13-character Code 39 or Code 128 value is saved and ends the activity
 * with a beep and vibration; other lengths raise an error dialog and other symbologies resume
 * scanning.
 */
package ezek.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ezek.base.EzekHeaderView;
import ezek.base.NavigationBar;
import ezek.bean.PublicVars;
import ezek.eccqs.R;
import ezek.tool.ShareTool;

import java.io.IOException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrcodeActivity 
extends EzekHeaderView 
implements View.OnClickListener
{
	private ImageScanner scanner;
	private Camera mCamera;
    private CameraPreview mPreview;
	private Handler autoFocusHandler;
	
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	
	/**
	 * Set once an accepted code ends the scan; releaseCamera then leaves the preview view in place
	 * while the activity finishes.
	 */
	private boolean barcodeScanned = false;
	/**
	 * Gates the auto-focus loop: doAutoFocus asks for focus only while this is true.
	 */
	private boolean previewing = true;
	
	private static final float BEEP_VOLUME = 0.50f;
	
	private NavigationBar nb;
	private LinearLayout qrBack;
	
	private View layout;
	private ImageView img;
	private ImageButton flash_btn;

	static {
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		nb = new NavigationBar(this);
		nb.setBarTitle("條碼掃描");
		nb.setLeftBarButton("返回");
		
		nb.setNavigationBarListener(this);
		contentView.addView(nb);
	
		layout = LayoutInflater.from(this).inflate(R.layout.activity_qrcode, null);
		contentView.addView(layout);

		img = (ImageView) findViewById(R.id.qrImg);
		flash_btn = (ImageButton) findViewById(R.id.flash_btn);
		flash_btn.setOnClickListener(this);
	}

	/**
	 * Returns null instead of throwing when Camera.open fails, as when the camera is absent or
	 * held elsewhere.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		
		try {
			c = Camera.open();
		} catch (Exception e) {
			// Camera不可使用或不存在
		}
		
		return c;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		releaseCamera();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		try
		{ 
			// mCamera is null on first start and after each releaseCamera, so every resume builds
			// a new scanner and preview; any exception here is swallowed, leaving the screen
			// without a preview.
			if(mCamera == null)
			{
				autoFocusHandler = new Handler();
				mCamera = getCameraInstance();
				previewing = true;
		
				/* Instance barcode scanner */
				scanner = new ImageScanner();
				// Density 3 on both axes makes ZBar scan every third pixel column and row;
				// Symbol.NONE applies the setting to all symbol types.
				scanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
				scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);
				
				mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
				FrameLayout preview = (FrameLayout)findViewById(R.id.cameraView);
				preview.addView(mPreview);
			}
		} 
		catch (Exception e) 
		{
		}
		
		playBeep = true;

		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The beep is dropped in silent or vibrate ringer modes; vibration stays on regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		
		initBeepSound();
		vibrate = true;
	}
	
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() 
	{
	    public void onAutoFocus(boolean success, Camera camera) 
	    {
	    	// Each finished focus attempt, successful or not, queues doAutoFocus 1000 ms later;
	    	// the chain ends once previewing is false or releaseCamera removes the pending run.
	    	autoFocusHandler.postDelayed(doAutoFocus, 1000);
	    }
	};
	// Mimic continuous auto-focusing
	private Runnable doAutoFocus = new Runnable() { 
		public void run() {
			if(previewing)
			{
				mCamera.autoFocus(autoFocusCB);
			}
			
		}
	};
	
	// Scans each preview frame for a barcode
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) 
		{
			Camera.Parameters parameters = camera.getParameters(); //  照相机的参数信息
			Camera.Size size = parameters.getPreviewSize();        //  获取图片大小
			
			// The raw bytes are wrapped as Y800, single-channel greyscale, which fits because the
			// default NV21 preview data begins with a luminance plane of width × height bytes.
			Image barcode = new Image(size.width, size.height, "Y800"); // 宽、高及格式
			barcode.setData(data);
			
			// scanImage returns the number of symbols found, so any nonzero result stops the
			// preview before the symbols are examined.
			int result = scanner.scanImage(barcode); 
			
			if (result != 0) {
				previewing = false;
	            mCamera.setPreviewCallback(null);
	            mCamera.stopPreview();
	            
				SymbolSet syms = scanner.getResults();
				
				for (Symbol sym : syms) {
					
					// Only Code 39 and Code 128 are accepted; any other symbology restarts the
					// preview, this callback and the focus loop, so scanning goes on silently.
					if(sym.getType() != Symbol.CODE39 && sym.getType() != Symbol.CODE128)
					{
						barcodeScanned = false;
						mCamera.setPreviewCallback(previewCb);
				        mCamera.startPreview();
				        previewing = true;
						mCamera.autoFocus(autoFocusCB);		
					}
					else if(sym.getData().length() == 13){
						
						PublicVars.reloadData = true;
						PublicVars.getInstance().scanBarcode = sym.getData();
		                PublicVars.getInstance().addBarcode(sym.getData());
		                PublicVars.writeBarcodes(QrcodeActivity.this);
		                
		    			playBeepSoundAndVibrate();
		                finish();
		                
		                barcodeScanned = true;
		                
					}
					else
					{
						// Code 39 or Code 128 text of any other length is refused; the
						// non-cancelable dialog leaves only through its button, which backs out
						// with a slide animation.
						playBeepSoundAndVibrate();
				    	
				    	new AlertDialog.Builder(QrcodeActivity.this)
						.setTitle("自主檢查表掃描錯誤")
						.setMessage("對不起, 你所掃描的條碼並非自主檢查表條碼")
						.setCancelable(false)
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
								overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							}
						}).show();
					}					
				}
	
			}
		}
	};
	    
	
	/**
	 * Creates the beep player once and keeps it across resumes; if the sound fails to load the
	 * player is set back to null, which playBeepSoundAndVibrate treats as no sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),	file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	
	private void releaseCamera() {
		if (mCamera != null) {
			// This is cleared, and a pending doAutoFocus run dropped, before the camera is
			// released, so no focus is asked of a released camera.
			previewing = false;
			autoFocusHandler.removeCallbacks(doAutoFocus);
            mCamera.setPreviewCallback(null);
            
            // The surface stops calling back into mPreview before the camera is released, and
            // mCamera set to null lets the next onResume reopen it; after an unfinished scan the
            // old preview view is also removed so onResume can add a new one for the new camera.
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mCamera = null;
            
            if(barcodeScanned == false){
            	FrameLayout preview = (FrameLayout)findViewById(R.id.cameraView);
                preview.removeView(mPreview);
                mPreview = null;
            }
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Beeps only when allowed and loaded, vibrates for 400 ms while vibrate is set, and swaps the
	 * frame image to its green version to show the read.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(400);
		}
		
		img.setImageResource(R.drawable.capturegreen);
	}
	
	private boolean isFlashSupported(PackageManager packageManager) {
	    // if device support camera flash?
	    if (packageManager
	            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Toggles the torch: any flash mode other than off is switched off, and off becomes torch
	 * mode, with the button icon following; with no open camera or no flash feature on the device,
	 * an alert is shown instead.
	 */
	private void flash() {
	    // check if flashlight is available
	    PackageManager pm = getPackageManager();
	    Camera.Parameters p = null;
	    
	    if(mCamera != null){
	    	p = mCamera.getParameters();
	    }

	    if(p != null){
	    	if (isFlashSupported(pm)) {
		        if (!p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
		            // turn off flashlight
		            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		            mCamera.setParameters(p);
		            
		            flash_btn.setImageResource(R.drawable.flash_off);
		        } else {
		            // turn on flashlight
		            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		            mCamera.setParameters(p);
		            
		            flash_btn.setImageResource(R.drawable.flash_on);
		        }
		    }
		    else{
		    	ShareTool.alertMessage(this, "", "無法使用LED");
		    }
	    }
	    else{
	    	ShareTool.alertMessage(this, "", "無法使用LED");
	    }
	    
	}

	@Override
	public void onClick(View v) {
		flash(); //切換 LED 燈
	}
	
}
