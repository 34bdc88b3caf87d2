/*
 * Provides ready-made comparators for sorting lists of app entries stored as string-keyed maps.
 * Each one reads a fixed key: pinyin name, size string, last update time, installed flag,
 * hasUpdate flag or UnBackup flag. The comparators can be used alone or one after another in
 * stable sorts. The name comparator first drops leading characters that are not ASCII letters or
 * digits, then orders the rest with the default locale's Collator.
 */
package com.talletia.backup.utils;

import com.talletia.backup.common.Logging;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Pattern;

public class Sorter {

	/**
	 * Shared by every compare call; the instance comes from the default locale at class load.
	 */
	private static final Collator collator = Collator.getInstance();
	private static final Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");

	/**
	 * 根据应用首字母进行比较，按照字母从A->Z
	 */
	public static final Comparator<Map<String, Object>> sort_Pin_yin_A_Z = new Comparator<Map<String, Object>>() {
		@Override
		public int compare( Map<String, Object> map1, Map<String, Object> map2) {

			String appnamePinyin1 = getlegalName(map1.get("appNamePinyin").toString());
			String appnamePinyin2 = getlegalName(map2.get("appNamePinyin").toString());
			// Names reduced to "" by getlegalName sort before any non-empty name.
			return collator.compare(appnamePinyin1, appnamePinyin2);
		}
	};

	/**
	 * 按照应用的大小进行比较，从小到大
	 */
	public static final Comparator<Map<String, Object>> sort_size_asc = new Comparator<Map<String, Object>>() {

		@Override
		public int compare( Map<String, Object> map1, Map<String, Object> map2) {

			int result = 0;
			String size1 = (String) map1.get("size");
			String size2 = (String) map2.get("size");

			try {
				// The last two characters are treated as a unit suffix, so "12.5MB" becomes 12.5.
				// Any parse failure leaves result at 0, so those entries count as equal.
				double a = Double.parseDouble(size1.substring(0, size1.length() - 2));
				double b = Double.parseDouble(size2.substring(0, size2.length() - 2));
				BigDecimal data1 = new BigDecimal(a);
				BigDecimal data2 = new BigDecimal(b);
				result = data1.compareTo(data2);
			} catch (NumberFormatException e) {
				Logging.d(e.getMessage());
			} catch (Exception e) {
				Logging.d(e.getMessage());
			}

			return result;
		}

	};

	/**
	 * 按照更新时间进行比较，时间近的排在前面
	 */
	public static final Comparator<Map<String, Object>> sort_updateTime_Desc = new Comparator<Map<String, Object>>() {
		@Override
		public int compare( Map<String, Object> map1, Map<String, Object> map2) {

			Long date1 = (Long) map1.get("lastUpdateTime");
			Long date2 = (Long) map2.get("lastUpdateTime");
			// The arguments are swapped to give descending order, so the larger (more recent)
			// timestamp comes first.
			return date2.compareTo(date1);

		}
	};

	/**
	 * 将应用按照安装状态分组来进行排序，将未安装的排在已安装前面
	 */
	public static final Comparator<Map<String, Object>> sort_Unstall_install = new Comparator<Map<String, Object>>() {

		@Override
		public int compare( Map<String, Object> map1, Map<String, Object> map2) {

			int obj1Value = -1;
			int obj2Value = -1;
			Boolean isInstalled1 = (Boolean) map1.get("isInstalled");
			Boolean isInstalled2 = (Boolean) map2.get("isInstalled");

			if (isInstalled1) {
				obj1Value = 1;
			}

			if (isInstalled2) {
				obj2Value = 1;
			}

			// Not installed maps to -1 and installed to 1, giving -2, 0 or 2; e.g. not installed
			// versus installed gives -2, so uninstalled entries come first.
			return obj1Value - obj2Value;
		}
	};

	/**
	 * 将应用按照更新状态来进行排序，将有更新（hasUpdate）的排在前面
	 */
	public static final Comparator<Map<String, Object>> sort_UnBackup_Backup = new Comparator<Map<String, Object>>() {

		@Override
		public int compare( Map<String, Object> map1, Map<String, Object> map2) {

			int obj1Value = 1;
			int obj2Value = 1;
			Boolean isUpdated1 = (Boolean) map1.get("hasUpdate");
			Boolean isUpdated2 = (Boolean) map2.get("hasUpdate");

			if (isUpdated1) {
				obj1Value = -1;
			}

			if (isUpdated2) {
				obj2Value = -1;
			}

			// hasUpdate maps to -1 and otherwise 1, so entries with updates sort ahead of those
			// without.
			return obj1Value - obj2Value;
		}
	};

	/**
	 * 两者都有更新（hasUpdate）时，将未备份（UnBackup）的排在前面
	 */
	public static final Comparator<Map<String, Object>> sort_UnBackup_Upgrade = new Comparator<Map<String, Object>>() {

		@Override
		public int compare( Map<String, Object> map1, Map<String, Object> map2) {

			int obj1Value = 1;
			int obj2Value = 1;
			Boolean isUpdated1 = (Boolean) map1.get("hasUpdate");
			Boolean isUpdated2 = (Boolean) map2.get("hasUpdate");

			// Unless both entries have updates the result stays 0, leaving their order to any
			// earlier sort; within that group, UnBackup true comes first.
			if (isUpdated1 && isUpdated2) {
				Boolean isBackup1 = (Boolean) map1.get("UnBackup");
				Boolean isBackup2 = (Boolean) map2.get("UnBackup");
				if (isBackup1) {
					obj1Value = -1;
				}

				if (isBackup2) {
					obj2Value = -1;
				}
			}
			return obj1Value - obj2Value;
		}
	};

	/**
	 * 去掉首部非法的中文字符是为了排序考虑的， 如：木头可能在联系人列表中代表g，h等，这些都是合法的。加入本函数后是为了排除类似“ü"
	 * ,"〇千"", "█"", "□"这类联系人备份时本身存在的符号
	 * 
	 */
	private static String getlegalName( String str) {

		if (str == null || str.length() == 0) {
			return "";
		}

		String opStr = str.trim();

		int index = 0;
		int len = opStr.length();

		for (index = 0; index < len; index++) {
			String subStr = opStr.substring(index, index + 1);
			// The scan stops at the first ASCII letter or digit; e.g. "□Tom" skips one character
			// and returns "Tom".
			if (pattern.matcher(subStr.charAt(0) + "").matches()) {
				break;
			}
		}

		// If no character matches, index equals the length and the empty string is returned.
		return index == opStr.length() ? "" : opStr.substring(index, len);
	}
}
