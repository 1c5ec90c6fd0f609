/*
 * Gzip-compresses and decompresses byte arrays entirely in memory and returns the resulting bytes;
 * a decompression failure yields an empty array.
 */
package com.garvalor.icc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {
	/**
	 * 关闭资源流
	 */
	private static void closeStream(Closeable stream){
		try{
			stream.close();
		}catch (Exception ex){

		}
	}
	/**
	 * 对字节数组进行gzip压缩
	 * 
	 * @param b
	 * @return
	 */
	public static byte[] zip(byte[] b) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(bos);
			gzip.write(b);
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			// Closing the gzip stream writes its trailer, so bos must be read only after this
			// point.
			closeStream(gzip);
		}

		return bos.toByteArray();
	}

	/**
	 * 将gzip压缩的字节数组解压还原
	 * 
	 * @param b
	 * @return
	 */
	public static byte[] unzip(byte[] b) {
		ByteArrayOutputStream ous = null;
		GZIPInputStream ins = null;
		byte[] bytes;
		try {
			ins = new GZIPInputStream(new ByteArrayInputStream(b));
			ous = new ByteArrayOutputStream();
			while (true) {
				byte[] buf = new byte[1024];
				int num = ins.read(buf);
				// read returns -1 at the end of the stream, which ends the loop.
				if (num <= 0) {
					break;
				}
				ous.write(buf, 0, num);
			}
			bytes = ous.toByteArray();
		} catch (Exception ex) {
			bytes = new byte[] {};
			ex.printStackTrace();
		}finally{
			closeStream(ins);
			closeStream(ous);
		}
		return bytes;
	}
}
