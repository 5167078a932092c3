/*
 * Gates file operations made by the ExoPlayer package on that package's files toggle. Each method
 * logs its call, asks FilesBridge.isFilesEnabled, and performs the real java.io operation only
 * when allowed. When the toggle is off, queries return a neutral value such as false, zero, an
 * empty name or an empty array. Opening an output stream or a random-access file, and writing,
 * throw instead, so callers see the operation as failed. Building a FileInputStream from a
 * descriptor is not gated.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ExoPlayerFilesBridge {

	public static boolean fileDelete(File file) {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileDelete(Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return file.delete();
		} else {
			// A blocked delete reports failure, the same result File.delete gives when nothing was
			// removed.
			return false;
		}
	}

	public static boolean fileExists(File file) {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileExists(Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return file.exists();
		} else {
			// Reporting the file as absent when blocked keeps callers from going on to read it.
			return false;
		}
	}

	public static String fileGetName(File file) {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return file.getName();
		} else {
			// An empty, non-null name is returned, so callers need no null check.
			return new String();
		}
	}

	public static FileInputStream fileInputStreamCtor(FileDescriptor fileDescriptor) {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileInputStreamCtor(Ljava/io/FileDescriptor;)Ljava/io/FileInputStream;");
		// Not gated by the toggle: the stream is always built from the given descriptor.
		return new FileInputStream(fileDescriptor);
	}

	public static long fileLength(File file) {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileLength(Ljava/io/File;)J");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return file.length();
		} else {
			// Zero matches what File.length returns for a missing file, which agrees with
			// fileExists reporting false.
			return 0;
		}
	}

	public static File[] fileListFiles(File file) {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return file.listFiles();
		} else {
			// An empty array rather than null, so callers can loop over the result; when allowed,
			// File.listFiles itself may still return null.
			return new File[0];
		}
	}


	public static boolean fileMkdirs(File file) {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return file.mkdirs();
		} else {
			// A blocked mkdirs reports that no directory was created.
			return false;
		}
	}

	public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return new FileOutputStream(file);
		} else {
			// Throwing the checked exception the constructor already declares lets callers'
			// existing open-failure handling cover a blocked toggle.
			throw new FileNotFoundException();
		}
	}

	public static void fileOutputStreamWrite(FileOutputStream fileOutputStream, byte[] buffer, int byteOffset, int byteCount) throws IOException {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			fileOutputStream.write(buffer, byteOffset, byteCount);
		} else {
			// A blocked write throws rather than returning quietly, so the caller does not treat
			// unwritten bytes as written.
			throw new IOException();
		}
	}

	public static boolean fileRenameTo(File file, File dest) {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return file.renameTo(dest);
		} else {
			// A blocked rename reports failure and leaves both paths untouched.
			return false;
		}
	}

	public static RandomAccessFile randomAccessFileCtor(String fileName, String mode) throws FileNotFoundException {
		Logger.d("ExoPlayerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/ExoPlayerFilesBridge;->randomAccessFileCtor(Ljava/lang/String;Ljava/lang/String;)Ljava/io/RandomAccessFile;");
		if (FilesBridge.isFilesEnabled("com.google.android.exoplayer")) {
			return new RandomAccessFile(fileName, mode);
		} else {
			// As with the output stream, a blocked open surfaces as the constructor's own
			// FileNotFoundException.
			throw new FileNotFoundException();
		}
	}
}
