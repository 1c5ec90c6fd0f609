/*
 * Static file helpers built on java.io: converting between byte arrays and files, copying,
 * appending text, deleting recursively and moving recursively. The stream-based methods catch
 * errors and return false or an empty array instead of throwing.
 */
package com.garvalor.icc.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 文件操作
 */
public class FileUtil {
	/**
	 * 关闭可关闭资源
	 * @param stream
     */
	public static void closeStream(Closeable... stream) {
		// A failure or a null entry is swallowed for each element on its own, so callers may pass
		// streams that never opened.
		for (Closeable closeable : stream) {
			try{
				closeable.close();
			}catch (Exception ex) {

			}
		}
	}
	/**
	 * 字节数组保存为文件
	 * @param arr
	 * @param f
	 * @return
     */
	public static boolean bytes2File(byte[] arr, File f) {
		FileOutputStream fileOut = null;
		boolean b = true;
		try {
			fileOut = new FileOutputStream(f);
			// A null array produces an empty file; an existing file is truncated, not appended to.
			fileOut.write(arr == null ? new byte[0] : arr);
		} catch (Exception ex) {
			b = false;
			ex.printStackTrace();
		}finally{
			closeStream(fileOut);
		}
		return b;
	}

	/**
	 * 文件 转字节数组
	 * @param f
	 * @return
     */
	public static byte[] file2Bytes(File f) {
		FileInputStream fileIn = null;
		byte[] bytes;
		try {
			fileIn = new FileInputStream(f);
			// The buffer size comes from available() and one read fills it; on failure an empty
			// array is returned, not null.
			bytes = new byte[fileIn.available()];
			fileIn.read(bytes);
		} catch (Exception ex) {
			bytes = new byte[] {};
			ex.printStackTrace();
		}finally{
			closeStream(fileIn);
		}
		return bytes;
	}

	/**
	 * 文件拷贝
	 * @param srcPath	源文件
	 * @param destPath	目标文件
	 * @return
	 */
	public static boolean copyFile(String srcPath,String destPath)
	{
		return FileUtil.copyFile(srcPath, destPath,false);
	}
	
	/**
	 * 文件拷贝
	 * @param srcPath
	 * @param destPath
	 * @param over	是否覆盖目标文件
	 * @return
	 */
	public static boolean copyFile(String srcPath,String destPath,boolean over)
	{
		boolean flag = false;
		File srcFile = new File(srcPath);
		File destFile = new File(destPath);
		// Nothing is copied, and false is returned, when the source is missing or when the target
		// exists and over is false.
		if( srcFile.exists() && ( !destFile.exists() || over ) )
		{
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try 
			{
				fis = new FileInputStream(srcFile);
				fos = new FileOutputStream(destFile);
				flag = true;
				while( fis.available() > 0 )
				{
					int num = 2048;   //缓冲区大小
					// Chunks are at most 2048 bytes and the last one is cut to what remains, so
					// 5000 bytes copy as 2048, 2048 and 904.
					if( num > fis.available() )
						num = fis.available();
					byte[] valBuf = new byte[ num ];
					fis.read(valBuf);
					fos.write(valBuf);  //写入文件
				}
			} catch (Exception e){
				flag = false;
			}finally{
				closeStream(fis,fos);
			}
		}
		return flag;
	}
	
	/**
	 * 保存文本信息到文件
	 * @param message 文本信息
	 * @param pathFile 文件路径和文件名
	 * @return 是否保存成功
	 */
	public static boolean saveInfo2File(String message,String pathFile)
	{
		boolean flag = true;
		try  
        {  
            File dest = new File( pathFile );  
            // The true flag appends to an existing file instead of overwriting it.
            PrintStream ps = new PrintStream( new FileOutputStream( dest, true ) );  
            ps.print( message );  
            ps.close();  
        }  
        catch( Exception e)  
        {  
            e.printStackTrace();  
            flag = false;
        }  
		return flag;
	}
	
	/** 删除文件夹 */
	public static boolean deleteFile(String delPath) {
		// Returns false only when the path does not exist; otherwise it returns true whatever the
		// individual deletes report.
		boolean result = true;
		// 进入文件夹
		File file = new File(delPath);
		if (!file.exists()) {
			result = false;
		} else if (!file.isFile()) {
			String[] fileList = file.list();
			// Subfolders are emptied by recursion first because File.delete removes only empty
			// directories.
			for (int i = 0; i < fileList.length; i++) {
				File delfile = new File(delPath + "/" + fileList[i]);
				if (!delfile.isDirectory()) {
					delfile.delete();
				} else if (delfile.isDirectory()) {
					deleteFile(delPath + "/" + fileList[i]);
				}
			}
			file.delete();
		} else {
			file.delete();
		}
		return result;
	}
	
	
	/**
	 * 递归迁移文件.
	 *
	 * @param src 
	 * @param dest 
	 */
	public static boolean moveDir(File src, File dest) {
		if (src == null || dest == null) {
			return false;
		} else if (src.isDirectory()) {
			// Creates the target tree, moves each child into the matching path, and then removes
			// the emptied source folder.
			dest.mkdirs();
			File[] child = src.listFiles();
			// listFiles returns null on an I/O error; the source is then left in place but true is
			// still returned.
			if (child == null) {
				return true;
			}
			for (File ch : child) {
				File dd = new File(dest.getPath() + File.separator + ch.getName());
				moveDir(ch, dd);
			}
			src.delete();
			return true;
		} else if (src.isFile()) {
			moveFile(src, dest);
			return true;
		}
		return false;
	}    
	
	
	/**
	 * 覆盖移动文件. 若dest文件存在则先删除.
	 *
	 * @param src 
	 * @param dest 
	 */
	public static boolean moveFile(File src, File dest) {
		if (src == null || dest == null) {
			return false;
		}
		if (src.isFile()) {
			// Deleting dest first means the rename does not depend on how the platform treats an
			// existing target; a directory as src returns false.
			dest.delete();
			return src.renameTo(dest);
		}
		return false;
	}    
	
}
