/*
 * Keeps static session limits, counted in minutes since midnight, with built-in defaults that
 * loadConfig can replace from "KEY=a,b,c" lines. getMinMargin and getMaxMargin use per-prefix
 * limits for assets whose catalog kind is 5 and the general limits otherwise. For those other
 * assets, the maximum also gains summerBonus inside an inclusive date window and termoBonus for
 * longer codes ending in "T". valid is a flag that is only set and read through its accessors.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

final class MarginSchedule {
	private static int termoBonus = 30;
	private static int summerBonus = 60;
	/**
	 * Minutes since midnight: 10*60 = 600.
	 */
	private static int defaultBovMin = 10*60;
	private static int defaultBovMax = 17*60;
	private static int defaultBmfMin = 9*60;
	private static int defaultBmfMax = 18*60;
	private static Calendar summerStart = new GregorianCalendar(2017,Calendar.OCTOBER,15);
	private static Calendar summerEnd = new GregorianCalendar(2018,Calendar.FEBRUARY,18);

	//===================================================
	private static boolean valid = false;
	//===================================================
	private static Hashtable minByCode = new Hashtable();
	private static Hashtable maxByCode = new Hashtable();
	//===================================================

	static void loadConfig(String[] lines) {
		try {
			if (lines == null || lines.length<=0) { return; }

			String linha, code;
			String[] elements, parts;

			minByCode.clear();
			maxByCode.clear();
			for (int i=0; i<lines.length; i++) {
				if ((linha=lines[i])!=null && linha.length()>0) {
					if ((elements=linha.split("="))!=null && elements.length >= 2) {
						code = elements[0].trim().toUpperCase();
						if ((parts=elements[1].split(",")) == null || parts.length<=0) { continue; }
						if (code.equals("VERAO")) {
							summerStart = UiUtils.parseIsoDate(parts[0].trim());
							summerEnd = UiUtils.parseIsoDate(parts[1].trim());
							summerBonus = Integer.parseInt(parts[2].trim());
						} else if (code.equals("GERAL-BOV")) {
							defaultBovMin = UiUtils.parseMinutes(parts[0].trim());
							defaultBovMax = UiUtils.parseMinutes(parts[1].trim());
						} else if (code.equals("GERAL-BMF")) {
							defaultBmfMin = UiUtils.parseMinutes(parts[0].trim());
							defaultBmfMax = UiUtils.parseMinutes(parts[1].trim());
						} else if (code.equals("TERMO")) {
							termoBonus = Integer.parseInt(parts[0].trim());
						} else if (code.equals("BMF") || code.equals("BMF-AFTER")) {
							int min = UiUtils.parseMinutes(parts[1].trim());
							int max = UiUtils.parseMinutes(parts[2].trim());
							// BMF and BMF-AFTER lines for the same first field merge: the earliest
							// minimum and the latest maximum win, so minimums of 540 and 570 keep
							// 540. Keys are stored as written, untrimmed.
							if (!minByCode.containsKey(parts[0]) || ((Integer)minByCode.get(parts[0])).intValue()>min) { minByCode.put(parts[0],min); }
							if (!maxByCode.containsKey(parts[0]) || ((Integer)maxByCode.get(parts[0])).intValue()<max) { maxByCode.put(parts[0],max); }
						}
					}
				}
			}
		} catch (Exception exc) {
		}
	}
	
	//===================================================

	static void setValid(boolean value) {
		valid = value;
	}
	static boolean isValid() {
		return valid;
	}
	
	//===================================================

	static int getMinMargin(String code, Calendar date) {
		Asset asset;
		int mode = 0;
		// assets of kind 5 use the BMF session limits
		if ((asset=AssetCatalog.getItem(code)) != null && asset.kind == 5) {
			mode = defaultBmfMin;
			if (minByCode != null && code.length()>=3) {
				String prefix = code.substring(0,3);
				if (minByCode.containsKey(prefix)) {
					mode = ((Integer)minByCode.get(prefix)).intValue();
				}
			}
		}
		// 0 means the asset is not kind 5 or a limit of 0 was configured; both cases fall back to
		// the general minimum.
		if (mode != 0) {
			return mode;
		} else {
			return defaultBovMin;
		}
	}

	static int getMaxMargin(String code, Calendar date) {
		Asset asset;
		int mode = 0;
		if ((asset=AssetCatalog.getItem(code)) != null && asset.kind == 5) {
			mode = defaultBmfMax;
			if (maxByCode != null && code.length()>=3) {
				String prefix = code.substring(0,3);
				if (maxByCode.containsKey(prefix)) {
					mode = ((Integer)maxByCode.get(prefix)).intValue();
				}
			}
		}
		if (mode != 0) {
			return mode;
		} else {
			int value = defaultBovMax;
			// Both ends of the window count as inside it.
			if (date.compareTo(summerStart) >= 0 && date.compareTo(summerEnd) <= 0) {
				value += summerBonus;
			}
			// Requires more than four characters, so a five-character code ending in "T" inside
			// the window gets 1020+60+30 = 1110 with the default values.
			if (code!=null && code.length()>4 && code.endsWith("T")) {
				value += termoBonus;
			}
			return value;
		}
	}
}
