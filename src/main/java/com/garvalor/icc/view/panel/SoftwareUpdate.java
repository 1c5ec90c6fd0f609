/*
 * Offers an app update in three steps: doNewVersionUpdate shows a confirm dialog,
 * updateDialogCreate builds the progress and retry dialogs and picks a storage target, and
 * downFile streams the URL into a file on a worker thread. The worker reports through sendMsg to
 * the handler: what 0 sets the total size, 1 updates progress, 10 closes the progress dialog and
 * offers a retry. On success, downFinish queues what 2 and runs update(), which hands the file to
 * the package installer. mDownlength, mFilelength, downloadOver and mDownTarget are shared between
 * the worker and the handler.
 */
package com.garvalor.icc.view.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.icc.util.MemorySpaceCheck;
import com.garvalor.icc.view.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 沟通软件的新版本更新
 */
public class SoftwareUpdate {
	// 当前版本号
	private String mCurrentVersion;
	// 最新版本号
	private String mNewVersion;
	// 用于下载的升级文件
	private String mDownloadUrl;
	// 进度条
	private ProgressBar mUpdateProgress;
	// 显示当前下载百分比
	private TextView mUpdatePercentage;
	// 显示当前下载长度
	private TextView mUpdateDownlength;
	// 显示文件长度
	private TextView mUpdateFilelength;
	// 上下文对象
	private Context mContext;
	// 下载文件的保存名
	private final static String UPDATE_SAVENAME = "cu_service_client.apk";
	// 已下载长度
	private float mDownlength;
	// 文件长度
	private float mFilelength;

	/**
	 * Built in updateDialogCreate; every downFile call creates a fresh progress dialog from it,
	 * and case 2 of the handler only changes dialogs created from it later.
	 */
	public AlertDialog.Builder pBar;
	// 表示下载完成
	public boolean downloadOver = true;

	/**
	 * Holds the confirm dialog first and is then replaced by the progress dialog in downFile, so
	 * interruptDownload and case 2 act on whichever one is current.
	 */
	private AlertDialog mDownloadAlertDialog;

	/**
	 * Stays null until updateDialogCreate runs, so retryDialogShow does nothing before the first
	 * download attempt.
	 */
	private AlertDialog mRetryAlertDialog;
	/**
	 * Passed to downFile and kept in mDownTarget, so update() opens the file from the same place
	 * the worker wrote it.
	 */
	private final static int FOR_SDCARD = 1;
	private final static int FOR_SYSTEM = 2;
	// 这次下载存到哪里 (FOR_SDCARD 或 FOR_SYSTEM)，安装时从同一处取文件
	private int mDownTarget;
	public SoftwareUpdate(Context context, String currentVersion,
			String newVersion, String downloadUrl) {
		this.mContext = context;
		this.mCurrentVersion = currentVersion;
		this.mNewVersion = newVersion;
		this.mDownloadUrl = downloadUrl;
	}

	/**
	 * Replaced on every downFile call, including retries, so interruptDownload only reaches the
	 * latest worker.
	 */
	Thread thread = null;

	// 中断下载，模拟用户取消下载按钮：下载线程随之停下，不再安装
	public void interruptDownload() {
		if (mDownloadAlertDialog != null && mDownloadAlertDialog.isShowing()) {
			mDownloadAlertDialog.cancel();
		}
		if (thread != null) {
			thread.interrupt();
		}
	}

	// 显示重连对话框，请求用户再次下载
	public void retryDialogShow() {
		if (mRetryAlertDialog != null && !mRetryAlertDialog.isShowing()) {
			mRetryAlertDialog.show();
		}
	}

	/**
	 * Builds and shows dialogs, so it must run on the UI thread. The dialog is not cancelable, so
	 * the user has to press a button; the empty "暂不更新" listener just lets the button close it.
	 */
	public void doNewVersionUpdate() {
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(mCurrentVersion);
		sb.append(", 发现新版本:");
		sb.append(mNewVersion);
		sb.append(", 是否更新?");
		View updateView = LayoutInflater.from(mContext).inflate(
				R.layout.icc_software_update_main, null);
		TextView updateTitle = (TextView) updateView
				.findViewById(R.id.update_title);
		updateTitle.setText(sb.toString());
		mDownloadAlertDialog = new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setTitle("软件更新")
				.setView(updateView)
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateDialogCreate();
							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).create();
		mDownloadAlertDialog.show();
	}

	/**
	 * The percent instance multiplies by 100 and shows no decimals, so 0.4567 gives "46%".
	 */
	private String format(double i) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumIntegerDigits(5);
		nf.setMinimumFractionDigits(0);

		return nf.format(i);
	}

	/**
	 * 创建下载进度对话框，并根据存储空间开始下载
	 */
	private void updateDialogCreate() {
		// Cleared at the start of each attempt so the handler's failure case (what 10) reacts
		// until a download fully completes.
		downloadOver = false;
		View updateView = LayoutInflater.from(mContext).inflate(
				R.layout.icc_update_view, null);
		mUpdateProgress = (ProgressBar) updateView
				.findViewById(R.id.update_bar);
		mUpdatePercentage = (TextView) updateView
				.findViewById(R.id.update_percentage);
		mUpdateDownlength = (TextView) updateView.findViewById(R.id.update_data);
		mUpdateFilelength = (TextView) updateView
				.findViewById(R.id.update_data2);
		pBar = new AlertDialog.Builder(mContext);
		mUpdateProgress.setIndeterminate(false);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setView(updateView);
		pBar.setCancelable(false);
		// Rebuilt on every attempt; its "重新下载" button runs this whole method again, which inflates
		// new views and starts a new worker.
		mRetryAlertDialog = new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setTitle("下载失败")
				.setMessage("网络异常，是否重新下载?")
				.setPositiveButton("重新下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateDialogCreate();
							}
						})
				.setNegativeButton("取消", null).create();
		// Tries external storage first and falls back to internal. If neither check passes, no
		// download starts and no progress dialog appears.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& MemorySpaceCheck.hasEnoughMemory(Environment
						.getExternalStorageDirectory() + UPDATE_SAVENAME)) {// 如果SD卡插入了，
			// 且已经挂载
			downFile(mDownloadUrl, FOR_SDCARD);
		} else if (MemorySpaceCheck.hasEnoughMemory(Environment
				.getDataDirectory() + UPDATE_SAVENAME)) {
			// 内部存储器中有足够空间，可以存下；
			// 由于第一点保证在sdcard存储足空间时不到这；
			// 所以这里可以直接判断内部存储器空间是否足够；不够，就不用执行方法；
			downFile(mDownloadUrl, FOR_SYSTEM);
		}
	}
	/**
	 * 开启线程，下载文件，更新进度条
	 *  @param: @param url
	 */
	private void downFile(final String url,final int downTarget) {
		// Recorded before the thread starts so update() later resolves the matching path.
		mDownTarget = downTarget;
		mDownloadAlertDialog = pBar.create();
		mDownloadAlertDialog.show();
		thread = new Thread() {
			
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					mFilelength = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						if(downTarget==FOR_SDCARD){
							// SD卡上本应用自己的目录，而不是别的应用都能改写的根目录
							File file = new File(
									mContext.getExternalFilesDir(null),
									UPDATE_SAVENAME);
							fileOutputStream = new FileOutputStream(file);
						}else
						if(downTarget==FOR_SYSTEM){
							// Writes into the app's private files directory; update() finds the
							// same file through getFileStreamPath.
							fileOutputStream = mContext.openFileOutput(
									UPDATE_SAVENAME, Context.MODE_WORLD_READABLE);
						}

						byte[] b = new byte[1024];
						int ch = -1;
						// Sent before any data is read, so the bar maximum and the total-size
						// label are set before progress messages arrive.
						sendMsg(0);
						// Reset so a retry counts from zero again.
						mDownlength = 0;
						// Checks for interruption before each read of up to 1024 bytes, so
						// interruptDownload stops writing between chunks.
						while (!isInterrupted() && (ch = is.read(b)) != -1) {
							fileOutputStream.write(b, 0, ch);
							mDownlength += ch;
							if (mFilelength > 0) {
								// For a 512000-byte file, after 256000 bytes the handler sets
								// progress 256000, shows "256kb/" and shows "50%".
								sendMsg(1);
							}
						}

					}
					// Only a download that was not interrupted is finished and installed.
					if (fileOutputStream != null && !isInterrupted()) {
						fileOutputStream.flush();
						fileOutputStream.close();
						// Set before downFinish so any later what 10 message is ignored by the
						// handler.
						downloadOver = true;
						downFinish();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					sendMsg(10);
				} catch (IOException e) {
					e.printStackTrace();
					// 下载失败：关掉进度框，请用户重新下载
					sendMsg(10);
				} finally {
					// Runs on both the success and the failure paths; the stream is closed again
					// and the connection manager is always shut down.
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					client.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs SoftwareUpdate, so
	 * construct it on the main thread if views are to be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// The bar counts raw bytes, cast from the float total.
					mUpdateProgress.setMax((int) mFilelength);
					// Divides by 1000, so 512000 bytes shows "512kb".
					mUpdateFilelength.setText(new StringBuilder()
							.append((int) mFilelength / 1000).append("kb")
							.toString());
					break;
				case 1:
					mUpdateProgress.setProgress((int) mDownlength);
					mUpdateDownlength.setText(new StringBuilder()
							.append((int) mDownlength / 1000).append("kb/")
							.toString());
					mUpdatePercentage
							.setText(format(mDownlength / mFilelength));
					break;
				case 2:
					pBar.setCancelable(true);
					if (mDownloadAlertDialog != null
							&& mDownloadAlertDialog.isShowing()) {
						// The completion toast appears only if the progress dialog was still
						// visible.
						mDownloadAlertDialog.dismiss();
						Toast.makeText(mContext, "文件下载完成",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 10:
					// Ignored once downloadOver is true, so a late failure cannot cancel a
					// finished download.
					if (!downloadOver) {
						// 表示下载失败或超时，中断下载。
						// 如果恢复后网络正常，用户重新进行下载，
						// 否则需要程序重新启动进入下载。

						interruptDownload();
						retryDialogShow();
					}
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Called on the worker thread; the posted runnable runs on the handler's thread. sendMsg(2)
	 * only queues a message, so update() starts the installer before the progress dialog is
	 * dismissed.
	 */
	private void downFinish() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendMsg(2);
				update();
			}
		});

	}

	/**
	 * Called from both the worker thread and the handler's thread; each call queues one message
	 * with what set to flag.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 安装文件
	 */
	private void update() {
		// ACTION_VIEW with the package-archive MIME type opens the installer for the file written
		// by downFile.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (mDownTarget == FOR_SDCARD) {
			intent.setDataAndType(
					Uri.fromFile(new File(mContext
							.getExternalFilesDir(null), UPDATE_SAVENAME)),
					"application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(
					Uri.fromFile(new File(mContext
							.getFileStreamPath(UPDATE_SAVENAME)
							.getPath())),
					"application/vnd.android.package-archive");
		}
		mContext.startActivity(intent);
	}

}
