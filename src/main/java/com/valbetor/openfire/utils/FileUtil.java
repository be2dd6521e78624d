package com.valbetor.openfire.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files of the chat: the images and voice clips a message stands for, sent as base64 text.
 */
public class FileUtil {

	/** A message that is the path of an image file. */
	public static final int TYPE_IMAGE = 0;
	/** A message that is the path of a voice clip. */
	public static final int TYPE_VOICE = 1;
	/** Any other message. */
	public static final int TYPE_TEXT = 2;

	private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

	/** What a message is: the path of an image, of a voice clip (.amr), or text. */
	public static int getType(String msg) {
		if (!msg.startsWith("/")) {
			return TYPE_TEXT;
		}
		String name = msg.toLowerCase(Locale.US);
		if (name.endsWith(".amr")) {
			return TYPE_VOICE;
		}
		for (String suffix : IMAGE_SUFFIXES) {
			if (name.endsWith(suffix)) {
				return TYPE_IMAGE;
			}
		}
		return TYPE_TEXT;
	}

	/** The file's bytes as base64 on one line, or null when it can't be read. */
	public static String getBase64StringFromFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the bytes that the base64 text holds to file; false when that fails. */
	public static boolean saveBase64ToFile(String base64, File file) {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
