/*
 * Runs a full-screen portrait activity that hosts the mainShow view and keeps the highest score in
 * a private file named data. Unless the launching intent asks for mute, it loads background
 * players and a sound pool from assets. onCreate builds the audio objects and hands the sound ids
 * and pool to mainShow. onResume reads the stored score into mainShow.mHighestScore before calling
 * resume, and onPause writes it back before pause, releases audio and finishes the activity, so
 * leaving the foreground ends it.
 */
package tw.garbetia.cirruschen.findcats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class resource extends Activity {
    MediaPlayer[] mediaPlayer;
    int mediaPlayNumbers = 2;
    SoundPool soundPool;
    int[] soundId;
    int soundPoolNumbers = 3;
    mainShow mainShow;
    /**
     * Last score read from the file; stays -1 until onResume has run.
     */
    int recordData = -1;
    boolean ifMute = false;
    /**
     * Filled with the current display metrics in onCreate.
     */
    DisplayMetrics dm = new DisplayMetrics();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题　
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//接收intent
		Intent intent = getIntent();
		String mute = intent.getStringExtra("mute");
		// The mute extra must be a decimal integer string: 1 mutes, 0 keeps sound, and any other
		// number leaves ifMute at its default false.
		if(Integer.parseInt(mute) ==1 ){
			ifMute = true;
		}else if(Integer.parseInt(mute) == 0){
			ifMute = false;
		}
		if (!ifMute){
			//使用Music channel
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);//获得系统音乐音量器官 

		    // When muted, mediaPlayer, soundPool and soundId all stay null, and mainShow is handed
		    // null for the ids and the pool.
		    mediaPlayer = new MediaPlayer[this.mediaPlayNumbers];
		    for(int i = 0;i < this.mediaPlayNumbers;i++){
		    	mediaPlayer[i] = new MediaPlayer();
		        AssetFileDescriptor fd;
		        try {
		            AssetManager am = this.getAssets();
		            if(i == 0){
		            	fd = am.openFd("london_bridge.mid");
		            	mediaPlayer[i].setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
		            	fd.close();
		            }else if(i == 1){
		            	fd = am.openFd("london_bridge.mid");
		            	mediaPlayer[i].setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
		            	fd.close();
		            }
		            mediaPlayer[i].prepare(); 
		        } catch (IOException e) { 
		            // A player whose asset fails to open or prepare becomes null, and the stop and
		            // release loops skip null entries.
		            mediaPlayer[i] = null; 
		        }
		    }
		    //初始化soundPool
	        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			//加载音乐
	        soundId = new int[this.soundPoolNumbers];
			for(int i =0;i < this.soundPoolNumbers;i++){
				// -1 marks a slot whose asset could not be opened, so it can be told apart from a
				// loaded sound id.
				soundId[i] = -1;
		        AssetFileDescriptor fd;
		        try {
		            if(i == 0){
		            	fd = this.getAssets().openFd("1.wav");
		            	soundId[i] = soundPool.load(fd, 1);
		            	fd.close();
		            }else if(i == 1){
		            	fd = this.getAssets().openFd("london_bridge.mid");
		            	soundId[i] = soundPool.load(fd, 1);
		            	fd.close();
		            }else if(i == 2){
		            	fd = this.getAssets().openFd("3.wav");
		            	soundId[i] = soundPool.load(fd, 1);
		            	fd.close();
		            }
		        } catch (IOException e) { 
		        	soundId[i] = -1; 
		        }
			}
		}
		//初始化分辨率dm
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);//获取当前的分辨率	
		mainShow = new mainShow(this,mediaPlayNumbers,soundId,soundPool,this);
		mainShow.ifMute = ifMute;
		setContentView(mainShow);	
    }
	
	@Override
	protected void onResume(){
		super.onResume();
		//读取存文件
		recordData = Integer.parseInt(readData());
		mainShow.mHighestScore = recordData;
		mainShow.resume();//回前台重新加载
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		//写存文件
		String mHighestScoreString = mainShow.mHighestScore + "";
		writeData(mHighestScoreString);

		mainShow.pause();//到后台停止加载
		if(!ifMute){
		    if (mediaPlayer != null){
				for(int i = 0;i < this.mediaPlayNumbers;i++){
				    if (mediaPlayer[i] != null){
				    	if(mediaPlayer[i].isPlaying()){
				    		mediaPlayer[i].stop();
				    	  }
				    	mediaPlayer[i].release();
				    }
				 }
				// Nulling the array makes the guard in onStop skip its block, so players and the
				// pool are not stopped or released a second time.
				this.mediaPlayer = null;
			    soundPool.release();
			}
		}
		// The activity is ended whenever it leaves the foreground, unless it is already finishing.
		if(!this.isFinishing()){
			this.finish();
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(!ifMute){
		    if (mediaPlayer != null){
				for(int i = 0;i < this.mediaPlayNumbers;i++){
				    if (mediaPlayer[i] != null){
				    	if(mediaPlayer[i].isPlaying()){
				    		mediaPlayer[i].stop();
				    	  }
				    }
				 }
				this.mediaPlayer = null;
			    soundPool.release();
			}
		}
		if(!this.isFinishing()){
			this.finish();
		}
	}
	
	/**
	 * A missing file returns "0" and any other read error returns the text "IOException" in place
	 * of the file content.
	 */
	public String readData() {
		String inputText = "";
		final String FILENAME = "data";
		try {
			FileInputStream fis = openFileInput(FILENAME);
			inputText = loadTextFile(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			inputText = "0";
		} catch (IOException e) {
			e.printStackTrace();
			inputText = "IOException";
		}
		return inputText;
	}
	
	public String loadTextFile(FileInputStream fis) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (true) {
			int len = fis.read(buffer);
			// read returns -1 at end of stream; with 4096-byte chunks, a 5000-byte file is copied
			// as 4096 then 904 bytes before the loop stops.
			if (len <= 0) {
				break;
			}
			bos.write(buffer, 0, len);
		}
	
		return new String(bos.toByteArray(), "UTF8");
	}
	
	public void writeData(String data){
		final String FILENAME = "data";
		try {
			FileOutputStream fos = openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
			// MODE_PRIVATE replaces the previous content, and the bytes use the default charset
			// while loadTextFile decodes UTF-8, which agree for digits and a minus sign.
			fos.write(data.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
