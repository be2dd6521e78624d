/*
 * Recursively deletes a file tree depth first, so each folder is emptied before it is removed.
 */
package cn.valbetor.tiny.util;

import java.io.File;

/**
 * Deletes cached and downloaded files.
 */
public class DataCleanManager {

	/**
	 * Deletes everything under the folder (or the file itself); the folder itself goes too when
	 * deleteThisDir is set.
	 */
	public static void deleteFolderFile(File file, boolean deleteThisDir) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are always passed true, so only the top folder can be kept; a
					// delete that fails is ignored.
					deleteFolderFile(child, true);
				}
			}
			if (deleteThisDir) {
				file.delete();
			}
		} else {
			file.delete();
		}
	}
}
