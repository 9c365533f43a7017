/*
 * Static, stateless helpers: reading the installed package's version, finding a cache subfolder,
 * hex MD5 of a string, Base64 of an image file re-encoded as JPEG, wrapping text lines in styled
 * HTML paragraphs, reading EXIF rotation, and formatting or summing file sizes. Several methods
 * catch their own exceptions and fall back to null, -1 or 0 instead of throwing.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.welravio.app.digitalcity.api.Base64Codec;

/**
 * App相关工具
 * 
 */
public class AppUtils {

	/**
	 * 取得版本名称
	 */
	public static String getVersionName(Context context) {
		// Stays null when the package lookup fails, so callers must handle a null name.
		String buildNumberStr = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			buildNumberStr = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return buildNumberStr;
	}
	
	/**
	 * 取得版本号
	 */
	public static int getVersionCode(Context context) {
		// -1 marks a failed package lookup; otherwise the real version code is returned.
		int buildNumber = -1;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			buildNumber = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return buildNumber;
	}
	
	/**
	 * 取得cache目录
	 */
	public static File getCacheDirectory(Context context) {
		// Subfolder "app" inside the context's cache dir, created on demand when it is missing.
		File cacheDir = new File(context.getCacheDir(), "app");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * 进行md5计算
	 */
	public static String md5(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes; a null s throws NullPointerException, which neither catch
			// clause handles.
			byte[] bs = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bs.length * 2);
			for (byte b : bs) {
				// A byte below 0x10 gives a single hex digit, so a zero is prepended; byte 0x0A
				// becomes "0a", which keeps the result at 32 lowercase characters.
				if ((b & 0xff) < 0x10) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将图片利用base64进行编码
	 */
	public static String encodeImageToBase64(final String path) {
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = null;
		// A null or empty path skips decoding, and the method then returns null.
		if (path != null && path.length() > 0) {
			bitmap = decodeBitmapFile(path);
        }
		
		String encodedImage = null;
		if (null != bitmap) {
			try {
				baos = new ByteArrayOutputStream();
				// Re-encodes the decoded pixels as JPEG at quality 100, so even for a JPEG source
				// the output is not the file's original bytes.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] b = baos.toByteArray();
				encodedImage = new String(Base64Codec.encode(b));
			} catch (Exception e) {
				// 编码失败时返回null
			} finally {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return encodedImage;
	}

	/**
	 * 将图片路径转换为bitmap
	 */
	private static Bitmap decodeBitmapFile(final String path) {
		Bitmap bitmap = null;
		try {
			// BitmapFactory returns null for a missing or undecodable file; the catch covers
			// anything it throws instead.
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * 将换行符转换为p标签
	 */
	public static String toHtmlParagraphs(String rawContent) {
		// split drops trailing empty strings, so "a\n\nb\n" yields three paragraphs with an empty
		// middle one; "" yields one empty paragraph, and null throws.
		String[] paragraphs = rawContent.split("\n");
		StringBuilder htmlheaderAndContent = new StringBuilder();
		for (String paragraph : paragraphs) {
			htmlheaderAndContent.append(toHtmlParagraph(paragraph));
		}
		return htmlheaderAndContent.toString();
	}

	/**
	 * 将字符串转换为p标签内容
	 */
	public static String toHtmlParagraph(String paragraph) {
		StringBuilder stringBuilder = new StringBuilder(paragraph);
		// Prefixes a line-height style and four non-breaking spaces as a first-line indent, then
		// closes the tag.
		return stringBuilder.insert(0, "<p style=\"line-height: 1.75em;\"> &nbsp;&nbsp;&nbsp;&nbsp;").append("</p>").toString();
	}

	/**
	 * 获取图片修改角度
	 */
	public static int getImageRotation(String filePath) {
		ExifInterface exif = null;
		try {
			// An unreadable file leaves exif null, and the method returns 0.
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
		}
		if (exif != null) {
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

			int degree = 0;
			// Only the three plain rotation values map to degrees; a missing tag (-1), normal
			// orientation and the mirrored variants all give 0.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
			return degree;
		}
		return 0;
	}
	
	/**
	 * 格式化文件大小
	 */
	public static String formatFileSize(long paramLong) {  
        String str;  
        // Thresholds are 1024³, 1024² and 1024 bytes; 5,242,880 gives "5.0 MB", 157,286,400 gives
        // 150, which is over 100 and so prints as "150 MB" with no decimal, and 512 gives "512 B".
        if (paramLong >= 1073741824l) {  
            str = String.format("%.1f GB", Float.valueOf(((float) paramLong / 1073741824)));  
        } else if (paramLong >= 1048576l) {  
            float f = (float) paramLong / 1048576;  
            if (f > 100) {  
                str = String.format("%.0f MB", Float.valueOf(f));  
            } else {  
                str = String.format("%.1f MB", Float.valueOf(f));  
            }  
        } else if (paramLong >= 1024l) {  
            float f = (float) paramLong / 1024;  
            if (f > 100)  
                str = String.format("%.0f KB", Float.valueOf(f));  
            else  
                str = String.format("%.1f KB", Float.valueOf(f));  
        } else {  
            str = String.format("%d B", Long.valueOf(paramLong));  
        }  
        return str;  
    }  
	
	/**
	 * 取得文件夹大小
	 */
	public static long getFolderSize(File directory) {  
        long length = 0;  
        // listFiles returns null for a non-directory or on an I/O error, which yields 0.
        File[] files = directory.listFiles();  
        if (files != null) {
        	// Only direct children are summed; a subdirectory adds its own File.length, not the
        	// size of its contents.
        	for (File file : files) {  
        		length += file.length();  
        	}
        }
        return length;  
    }  

	/**
	 * 过滤URL地址
	 */
	public static String sanitizeHttpUrl(String str) {
		if (str == null)
			str = "";
		if (str.startsWith("http://"))
			return str;
		return null;
	}
	
}
