/*
 * Records microphone audio to a new AMR-NB file under IccCache/Audio on external storage; each
 * startRecording creates its own file, named by the current time in milliseconds. Call
 * startRecording, then stopRecording. Any setup failure releases the recorder, after which
 * stopRecording does nothing. getDataFile returns the file most recently created.
 */
package com.garvalor.icc.view.panel;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音：每次录音写入IccCache/Audio下的新文件
 */
public class AudioManager {
	private MediaRecorder recorder;
	private File dataFile;

	public static AudioManager createAudioManager() {
		return new AudioManager();
	}

	/**
	 * 开始录音
	 */
	public void startRecording() {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/IccCache/Audio");
		if (!dir.exists()) {
			// The result of mkdirs is not checked; if the folder is missing, createNewFile below
			// throws an IOException.
			dir.mkdirs();
		}
		dataFile = new File(dir, System.currentTimeMillis() + ".amr");
		try {
			// 先建好文件，录音失败时停止后也有文件可取
			dataFile.createNewFile();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(dataFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			release();
		} catch (RuntimeException e) {
			// 没有麦克风权限或麦克风被占用
			e.printStackTrace();
			release();
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		// recorder is null when recording never started or when setup failed and was released.
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音过短时stop会抛异常
			e.printStackTrace();
		}
		// The recorder is released after stop whether or not stop threw.
		release();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 录音文件
	 * @return
	 */
	public File getDataFile() {
		return dataFile;
	}
}
