/*
 * Orders files by last-modified time in ascending order, so the oldest comes first and equal times
 * compare as 0.
 */
package com.ixvera.launchersub.util;

import java.io.File;
import java.util.Comparator;

class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() > rhs.lastModified()) {
				return 1;
			} else if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
