/*
 * Serves two roles. An instance records a byte stream: its constructor opens a new timestamped
 * .264 file in the external-storage record directory, WriteData appends and counts bytes only if
 * that open succeeded, and Close releases the stream. The static helpers keep line-based text
 * files in the app's private files directory. Appending, trimming, deleting and replacing lines
 * take the shared fair lock, so their delete-and-rewrite cycles don't interleave.
 */
package com.velleno.vstream.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileOperation {
	public static String FavoriteFile = "FAVO.txt";
	public static String SubFile = "SUB";
	public static String AlarmFile="Alarm";
	/**
	 * Fair lock shared by the static text-file helpers, so waiting threads get it in arrival order
	 * and their rewrites of one file don't interleave.
	 */
	private final static Lock _mutex = new ReentrantLock(true);
	private String filepath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/p2pviewcam/Record/";// sd
																	// card
																	// root
																	// path
	FileOutputStream out = null;
	/**
	 * True only when the constructor opened out; WriteData drops data otherwise, so out is never
	 * null when written.
	 */
	boolean mState = false;
	/**
	 * Byte count written so far, added only after a write succeeds.
	 */
	int nFileLen = 0;
	public int nChannel = 0;

	/**
	 * Creates sDirpath if needed, then creates and opens a new timestamped file in it, returning
	 * true only when the stream opened. sDirpath must end with a separator because the name is
	 * appended directly.
	 */
	public boolean CreateFile(String sDirpath) {
		File dirpath = new File(sDirpath);
		if (!dirpath.exists()) {
			dirpath.mkdirs();
		}

		String filename = sDirpath + getFileNameWithTime();
		File file = new File(filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
	
		}

		// 目录存在，
		if (dirpath.exists()) {
			try {
				out = new FileOutputStream(filename);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
		if (null != out) {
			return true;
		}
		return false;
	
	}

	public int GetFileLen() {
		return nFileLen;
	}

	public void WriteData(byte[] data, int nLen) {
		if (!mState) {
			return;
		}
		try {
			out.write(data, 0, nLen);
			nFileLen += nLen;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void Close() {
		if (null == out) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening happens at construction time; a failure is only logged, and later WriteData calls
	 * then do nothing.
	 */
	public FileOperation(String filename, int nchannel) {
		LogManager.i(getClass(), "filepath =" + filepath);
		nChannel = nchannel;
		mState = CreateFile(filepath);
		if (!mState) {
			LogManager.i(getClass(), "create file failed");
		}
	}

	/**
	 * Builds REC_yyyyMMdd_HHmmss_CHnn.264 from the current local time; nChannel is 0-based but
	 * printed 1-based, so channel 2 gives _CH03.
	 */
	private String getFileNameWithTime() {
		String suffix = "REC_";
		String strout = "";
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		strout = String.format("%04d", year) + String.format("%02d", month)
				+ String.format("%02d", day) + "_"
				+ String.format("%02d", hour) + String.format("%02d", minute)
				+ String.format("%02d", second) + "_CH"
				+ String.format("%02d", (nChannel + 1)) + ".264";
		suffix = suffix + strout;

		return suffix;
	}

	public static void writeToFile(Context context,String filename, String data) {
		// Trimming runs with the lock held here. The lock is reentrant, so check1000Line can take it
		// again for its rewrite.
		_mutex.lock();
		// Trimming comes before the append, so after this call the file can hold 1001 lines until
		// the next call trims it.
		check1000Line(context,filename);
		String s = data+"\n";
		try {
			File file = new File(context.getFilesDir(), filename);
			FileWriter writer = new FileWriter(file, true);
			writer.write(s);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		_mutex.unlock();

	}
	/**
	 * Drops every line that starts with set. The lock covers the read as well as the
	 * delete-and-rewrite. If the read fails, content2 stays "" and the file is
	 * recreated empty.
	 */
	public static void delete2File2(Context context, String filename2, String set) {
		_mutex.lock();
		String content2 = "";
		try {
			File file = new File(context.getFilesDir(), filename2);
			FileReader reader = new FileReader(file);
			BufferedReader reader2 = new BufferedReader(reader);// returns the
			// line-read
			StringBuilder stringBuilder = new StringBuilder();
			String line2;
			while((line2 = reader2.readLine()) != null) {
				if(!line2.startsWith(set)) {
					stringBuilder.append(line2);
					stringBuilder.append("\n");
				}
			}
			reader2.close();
			content2 = stringBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// split drops trailing empty pieces, and an empty content gives one empty piece that the
		// loop writes as nothing.
		String[] split2 = content2.split("\n");

		File file2 = new File(context.getFilesDir(), filename2);
		// Deleting first, then opening in append mode, replaces the whole file with the kept
		// lines.
		file2.delete();
		try {
			FileWriter writer2 = new FileWriter(new File(context.getFilesDir(), filename2), true);
			for (int i = 0; i < split2.length; i++) {
				// Blank lines are written as nothing, so they vanish from the rewritten file.
				if(split2[i].length()==0) {
					writer2.write("");
				} else {
					writer2.write(split2[i]+"\n");
				}
				writer2.flush();
			}
			writer2.close();
		} catch (IOException em) {
			em.printStackTrace();
		}
		_mutex.unlock();
	}

	/**
	 * Rewrites filename2 under the lock for lines starting with seek; String.replace swaps every
	 * occurrence in such a line, so seek "a" with replace "b" turns "a-a" into "b-b". A failed
	 * read recreates the file empty.
	 */
	public static void replace2File(Context context,String filename2, String seek, String replace) {
		_mutex.lock();
		String content2 = "";
		try {
			File file = new File(context.getFilesDir(), filename2);
			FileReader reader = new FileReader(file);
			BufferedReader reader2 = new BufferedReader(reader);// returns the
																// line-read
			StringBuilder stringBuilder = new StringBuilder();
			String line2;
			while((line2 = reader2.readLine()) != null) {
				if(line2.startsWith(seek)) {
					line2 = line2.replace(seek, replace);
				}
				stringBuilder.append(line2);
				stringBuilder.append("\n");
			}
			reader2.close();
			content2 = stringBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] split2 = content2.split("\n");

		File file2 = new File(context.getFilesDir(), filename2);
		file2.delete();
		try {
			FileWriter writer2 = new FileWriter(new File(context.getFilesDir(), filename2), true);
			for (int i = 0; i < split2.length; i++) {
				if(split2[i].length()==0) {
					writer2.write("");
				} else {
					writer2.write(split2[i]+"\n");
				}
				writer2.flush();
			}
			writer2.close();
		} catch (IOException em) {
			em.printStackTrace();
		}
		_mutex.unlock();
	}

	/**
	 * Drops the oldest 300 lines once the file holds more than 1000: with 1001 lines, newSplit
	 * keeps the 701 from index 300 on. The count is read before the lock is taken here, so it
	 * matches the rewrite only when the caller already holds _mutex.
	 */
	public static void check1000Line(Context context, String filename){
			String readData = readFromFile(context, filename);
			String[] split2 = readData.split("\n");
			if (split2.length > 1000){
				String[] newSplit = new String[split2.length-300];
				System.arraycopy(split2, 300, newSplit, 0, newSplit.length);
				_mutex.lock();
				File file2 = new File(context.getFilesDir(), filename);
				file2.delete();
				try {
					FileWriter writer2 = new FileWriter(new File(context.getFilesDir(), filename), true);
					for (int i = 0; i < newSplit.length; i++) {
						if(newSplit[i].length()==0) {
							writer2.write("");
						} else {
							writer2.write(newSplit[i]+"\n");
						}
						writer2.flush();
					}
					writer2.close();
				} catch (IOException em) {
					em.printStackTrace();
				}
				_mutex.unlock();

		}
	}

	/**
	 * Creates the file if absent, then scans to the final line; returns null for an empty file or
	 * one that can't be opened.
	 */
	public static String lastLine(Context context, String filename) {
		createFile(context, filename);
		String lastLine = null;
		try {
			Scanner scaner = new Scanner(new FileReader(new File(context
					.getFilesDir(), filename)));
			while (scaner.hasNextLine()) {
				lastLine = scaner.nextLine();
				if(lastLine == null)
					break;
				else if(!scaner.hasNextLine())
					break;
			}
			scaner.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return lastLine;
	}

	/**
	 * Creates the file if absent and returns every line followed by '\n', so "" means an empty
	 * file or a read error; it does not take _mutex itself.
	 */
	public static String readFromFile(Context context, String filename) {
		String result = "";
		createFile(context, filename);
		try {
			File file = new File(context.getFilesDir(), filename);
			FileReader reader = new FileReader(file);
			BufferedReader reader2 = new BufferedReader(reader);// returns the
			// line-read
			StringBuilder stringBuilder = new StringBuilder();
			String line2;
			while ((line2 = reader2.readLine()) != null) {
				stringBuilder.append(line2);
				stringBuilder.append('\n');
			}
			reader2.close();
			result = stringBuilder.toString();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void createFile(Context context, String filename) {
		File file = new File(context.getFilesDir(), filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
