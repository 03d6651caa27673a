/*
 * Cuts a file into fixed-size pieces, named by a caller-given prefix plus a running index, and
 * joins pieces back in index order. split reads the source in sequence through one
 * RandomAccessFile, so each piece starts where the previous one ended, and it returns an
 * UploadListener status code instead of throwing. unite selects pieces by name, sorts them by
 * index and appends their bytes to one file.
 */
package com.ixvera.launchersub.framework.file;

import com.ixvera.launchersub.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

public class SplitFileUtil {

	public static void main(String[] args) throws Exception {
	}

	/**
	 * 
	 * @param filePath 需要分割文件的全路径
	 * @param saveDirPath  分割的文件存放的目录
	 * @param capacity	 分割文件为多大即多少个字节(K)
	 */
	@SuppressWarnings("resource")
	public static int split(String filePath, String saveDirPath,
			String fileName, int capacity) {
		RandomAccessFile inputFile = null;
		RandomAccessFile randomOutputFile = null;
		File inFile = new File(filePath);
		if (!inFile.exists()) {
			return UploadListener.NON_FILE;
		}
		int maxSize = capacity * 1024;// 按字节分割
		int fileLength = (int) inFile.length();
		// count full pieces plus one remainder piece, e.g. 70000 bytes at 30720 gives count 2:
		// pieces 0 and 1 of 30720 bytes and piece 2 of 8560. An exact multiple gives a last piece
		// of zero bytes.
		int count = fileLength / maxSize;
		LogUtil.d("sys.out", "fileLength:" + fileLength + "    count:" + count);
		File saveDirFile = new File(saveDirPath);
		// 目录路径不存在，先自动创建目录
		if (!saveDirFile.exists()) {
			// The mkdirs result isn't checked; if the folder can't be made, opening a piece throws
			// FileNotFoundException, which becomes NON_FILE.
			saveDirFile.mkdirs();
		}
		try {
			// 读取源文件分割
			inputFile = new RandomAccessFile(inFile, "r");
			int startPos = 0;
			for (int i = 0; i <= count; i++) {
				// 存放这次读出的字节数
				int mBufferLen = 0;
				File sigfile = new File(saveDirPath + "/" + fileName + i
						+ ".split");
				// Mode "rw" reuses an existing piece of the same name and writes over it from the
				// start.
				randomOutputFile = new RandomAccessFile(sigfile, "rw");
				if (i == count) {
					// 最后一次只读剩下的数据
					mBufferLen = fileLength - startPos;
				} else {
					// 每次读一次maxsize的数据到byte数组里
					mBufferLen = maxSize;
				}
				byte[] buffer = new byte[mBufferLen];
				// 读指针的位置随着读出的东西变
				startPos = startPos + mBufferLen;
				// There is no seek; each read continues from the file pointer, so startPos is used
				// only to size the remainder piece.
				inputFile.read(buffer);
				randomOutputFile.write(buffer);// 写文件
				randomOutputFile.close();
			}
			inputFile.close();// 关闭源文件句柄
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A source or piece that can't be opened gives NON_FILE; any other IOException gives
			// UNREAD_SDCARD.
			return UploadListener.NON_FILE;
		} catch (IOException e1) {
			e1.printStackTrace();
			return UploadListener.UNREAD_SDCARD;
		} finally {
			if (null != inputFile) {
				try {
					inputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != randomOutputFile) {
				try {
					randomOutputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return UploadListener.OK;
	}

	/**
	 * 
	 * @param splitDir 分割文件所在目录的路径
	 * @param allFileName 合并成的文件的全部路径名 eg: d:/temp/aa.txt
	 * @throws Exception
	 */
	public static void unite(String splitDir, String allFileName)
			throws Exception {
		// split() names the pieces <name without extension><index>.split
		String allName = new File(allFileName).getName();
		// The prefix is the target name without its last extension, or the whole name when it has
		// no '.'.
		final String prefix = allName.lastIndexOf(".") < 0 ? allName : allName.substring(0, allName.lastIndexOf("."));
		File inFile = new File(splitDir);
		File[] files = inFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				File rr = new File(filename);
				String name = rr.toString();
				return name.startsWith(prefix) && name.substring(prefix.length()).matches("\\d+\\.split");
			}
		});
		// 按分割序号排序: 名称较短的序号较小, 等长时按字典序
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				String n1 = f1.getName();
				String n2 = f2.getName();
				if (n1.length() != n2.length()) {
					return n1.length() - n2.length();
				}
				return n1.compareTo(n2);
			}
		});
		RandomAccessFile raf;
		RandomAccessFile rs;
		int b;
		raf = new RandomAccessFile(new File(allFileName), "rw");

		for (File f : files) {
			rs = new RandomAccessFile(f, "r");
			// Copies one byte at a time, appending pieces in sorted index order.
			while ((b = rs.read()) != -1) {
				raf.write(b);
			}
			rs.close();
		}
		raf.close();
	}

	/**
	 * Two random uppercase letters 'A' to 'Z' followed by eight '1' characters, e.g. "QK11111111".
	 */
	public static String getFileName() {
		StringBuffer fileName = new StringBuffer();
		fileName.append((char) (Math.random() * 26 + 'A'));
		fileName.append((char) (Math.random() * 26 + 'A'));
		fileName.append("11111111");
		return fileName.toString();
	}
}
