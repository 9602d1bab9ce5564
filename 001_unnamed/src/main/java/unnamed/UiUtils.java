package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Static helpers for fonts, dates, formatting, validation and local files. The font getters return
 * null until setLookAndFeel has run.
 */
public final class UiUtils {

	private static Calendar todayCache = null;
	private static String todayText = null;
	private static String cachedDbDate = null;
	private static MixedValueComparator columnComparator = null;

	private static Font fallbackFont = null;
	private static Font arialPlain = null;
	private static Font robotoBase = null;
	private static Font arialBold = null;
	private static Font sansSerifBase = null;
	private static Font titleFont = null;
	private static Font defaultFont = null;
	private static Font baseFont = null;
	private static Font boldSansFont = null;

	/**
	 * One shared Insets instance is set on every button; changing its fields would change all
	 * those margins.
	 */
	private static Insets zeroInsets = new Insets(0, 0, 0, 0);
	private static Graphics2D graphics = null;
	private static BufferedImage scratchImage = null;

	private static boolean isMac = false;
	private static boolean isLinux = false;
	/**
	 * Starts true, so before setLookAndFeel runs isWindowsOs() reports true and applyFonts only
	 * adjusts button margins.
	 */
	private static boolean isWindows = true;

	static Object lock = new Object();
	private static PngImageBank resources = null;

	private static String[] symbols = new String[] { "(", ")", "{", "}", "[", "]", "/", "\\", "|", ";" };
	/**
	 * Index-aligned with plainChars: entry i is replaced by plainChars[i], so both arrays must
	 * keep the same length and order.
	 */
	private static String[] accentedChars = new String[] { "á", "é", "í", "ó", "ú", "Á", "É", "Í", "Ó", "Ú", "à", "è", "ì", "ò", "ù", "À", "È", "Ì", "Ò", "Ù",
			"â", "ê", "î", "ô", "û", "Â", "Ê", "Î", "Ô", "Û", "ã", "õ", "Ã", "Õ", "ç", "Ç" };
	private static String[] plainChars = new String[] { "A", "E", "I", "O", "U", "A", "E", "I", "O", "U", "A", "E", "I", "O", "U", "A", "E", "I", "O", "U",
			"A", "E", "I", "O", "U", "A", "E", "I", "O", "U", "A", "O", "A", "O", "C", "C" };
	
	/**
	 * Returns the base default font.
	 * 
	 * @return the base default font
	 */
	static Font getFont() {
        return baseFont;
    }

	/**
	 * Returns the base bold font.
	 * 
	 * @return a bold font
	 */
	static Font getBoldFont() {
		return boldSansFont;
	}

	/**
	 * Returns the default font.
	 * 
	 * @return the default font.
	 */
	static Font getDefaultFont() {
        return defaultFont;
    }

	/**
	 * Returns the title font.
	 * 
	 * @return the title font.
	 */
	static Font getTitleFont() {
        return titleFont;
    }

	/**
	 * Returns the base font.
	 * 
	 * @return the base font.
	 */
	static Font getBaseFont() {
		return baseFont;
	}

	/**
	 * Derives a font based on the specified font size.
	 * 
	 * @param fontBase
	 *            the base font.
	 * @param sizeIndex
	 *            the font size index.
	 * @return derived font.
	 */
	static Font deriveSized(Font fontBase, int sizeIndex) {
		// Index 0 or a null font returns the argument unchanged. Index 1 is 2pt smaller, and 2, 3
		// and 4 are 2, 4 and 8pt larger, so 11pt at index 3 gives 15pt. Any other index yields a
		// copy at the same size.
		if (fontBase == null) {
			return fontBase;
		}
		if (sizeIndex == 0) {
			return fontBase;
		}
		float size = fontBase.getSize();
		if (sizeIndex == 1) {
			size -= 2;
		} else if (sizeIndex == 2) {
			size += 2;
		} else if (sizeIndex == 3) {
			size += 4;
		} else if (sizeIndex == 4) {
			size += 8;
		}
		return fontBase.deriveFont(size);
	}

	/**
	 * Returns a font with a specified name, style and size.
	 * 
	 * @param fontName
	 *            the font name.
	 * @param bold
	 *            if it should be bold.
	 * @param size
	 *            the font size.
	 * @return the font associated with the provided properties.
	 */
	static Font fontFor(String fontName, boolean bold, float size) {
		// An unknown name returns fallbackFont and a null name throws. For Arial, bold picks
		// between two separate base fonts instead of deriving a style. All bases are null until
		// setLookAndFeel has set them.
		if (fontName.equals("SansSerif")) {
			if (bold) {
				return sansSerifBase.deriveFont(Font.BOLD, size);
			} else {
				return sansSerifBase.deriveFont(Font.PLAIN, size);
			}
		} else if (fontName.equals("Arial")) {
			if (bold) {
				return arialBold.deriveFont(size);
			} else {
				return arialPlain.deriveFont(size);
			}
		} else if (fontName.equals("Roboto")) {
			if (bold) {
				return robotoBase.deriveFont(Font.BOLD).deriveFont(size);
			} else {
				return robotoBase.deriveFont(size);
			}
		}
		return fallbackFont;
	}

	/**
	 * If running in Mac OS.
	 * 
	 * @return if running in Mac OS.
	 */
	static boolean isMacOs() {
        return isMac;
    }

	/**
	 * If it is running in Windows OS.
	 * 
	 * @return if it is running in Windows OS.
	 */
	static boolean isWindowsOs() {
        return isWindows;
    }

	/**
	 * Sets the look-and-feel according with the running OS.
	 */
	static void setLookAndFeel() {
		// The flags are cleared first, so afterwards at most one of isWindows, isLinux and isMac
		// is true. Any exception is swallowed by the outer catch and ends the setup at that step,
		// leaving the fonts after it unset.
		try {
			isMac = false;
			isLinux = false;
			isWindows = false;
            String osName = System.getProperty("os.name");
			try {
                if (osName != null) {
                    if (osName.toLowerCase().indexOf("windows") != -1) {
    					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    					isWindows = true;
    				}
                }
			} catch (Exception error) {
				// If the Windows look-and-feel cannot be loaded, the non-Windows branch below sets
				// the fonts and the cross-platform look-and-feel; osName still contains "windows",
				// so isLinux and isMac stay false.
				isWindows = false;
			}
			if (!(isWindows)) {
				if (osName != null) {
					if (osName.toLowerCase().indexOf("linux") != -1) {
						isLinux = true;
					} else if (osName.toLowerCase().indexOf("mac os") != -1) {
						isMac = true;
					}
				}
			}
			if (isWindows) {
				arialPlain = new Font("Arial", Font.PLAIN, 11);
				arialBold = new Font("Arial", Font.BOLD, 11);
				fallbackFont = new Font("Segoe UI", Font.PLAIN, 12);
				sansSerifBase = new Font("Microsoft Sans Serif", Font.PLAIN, 11);
			} else {
				if (isMac) {
					arialPlain = new Font("Arial", Font.PLAIN, 11);
					arialBold = new Font("Arial", Font.BOLD, 11);
					sansSerifBase = new Font("Arial", Font.PLAIN, 12);
				} else if (isLinux) {
					// Fonts from createFont are 1pt in size; fontFor gives these bundled fonts
					// their real size.
					arialPlain = loadBundledFont("/res/font1.fnt");
					arialBold = loadBundledFont("/res/font2.fnt");
					sansSerifBase = loadBundledFont("/res/font3.fnt");
				}
				fallbackFont = new Font("SansSerif", Font.PLAIN, 11);
				try {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				} catch (Exception error) {
				}
			}
			// These calls read the base fonts assigned above, so they must stay after them.
			// robotoBase is loaded last, so fontFor("Roboto", ...) only works after this method
			// has completed.
			titleFont = fontFor("Arial", true, 12);
			baseFont = fontFor("SansSerif", false, 11);
			boldSansFont = fontFor("SansSerif", true, 11);
			defaultFont = fontFor("Arial", false, 11);
			robotoBase = loadBundledFont("/res/font4.fnt");
		} catch (Exception error) {
		}
	}

	private static Font loadBundledFont(String resourcePath) throws Exception {
		try (InputStream fontStream = AppController.getOwner().getClass().getResourceAsStream(resourcePath)) {
			return Font.createFont(Font.TRUETYPE_FONT, fontStream);
		}
	}

	/**
	 * Applies default fonts to the provided UI container.
	 * 
	 * @param container
	 *            the UI container.
	 */
	static void applyFonts(Container container) {
		// Off Windows, every component gets defaultFont, titled panel borders get it too, and
		// buttons lose their margins. TabBar components and everything inside them are skipped. On
		// Windows only button margins change.
		if (!(isWindows)) {
			Component[] children = null;
			Border border = null;
			if ((children = container.getComponents()) != null && children.length > 0) {
				for (int idx = 0; idx < children.length; idx++) {
					if (!(children[idx] instanceof TabBar)) {
						if (children[idx] instanceof Container) {
							applyFonts((Container) children[idx]);
						}
						children[idx].setFont(defaultFont);
						if (children[idx] instanceof JPanel) {
							if ((border = ((JPanel) children[idx]).getBorder()) != null) {
								if (border instanceof TitledBorder) {
									((TitledBorder) border).setTitleFont(defaultFont);
								}
							}
						}
						if (children[idx] instanceof JButton) {
							((JButton) children[idx]).setMargin(zeroInsets);
						}
					}
				}
			}
		} else {
			applyMargins(container);
		}
	}

	/**
	 * Applies button margins to the provided UI container.
	 * 
	 * @param container
	 *            the UI container.
	 */
	static void applyMargins(Container container) {
		// Recurses through every nested container, so buttons at any depth get zero margins.
		Component[] children = null;
		if ((children = container.getComponents()) != null && children.length > 0) {
			for (int idx = 0; idx < children.length; idx++) {
				if (children[idx] instanceof Container) {
					applyMargins((Container) children[idx]);
				}
				if (children[idx] instanceof JButton) {
					((JButton) children[idx]).setMargin(zeroInsets);
				}
			}
		}
	}

	/**
	 * Resets today's date.
	 */
	static void resetDate() {
        // Clearing the cache makes getToday rebuild the value at once. todayText is not cleared
        // here; clearCachedDates does that.
        todayCache = null;
        UiUtils.getToday();
    }

	/**
	 * Returns today's date.
	 * 
	 * @return today's date.
	 */
	static Calendar getToday() {
		Calendar calendar = null;
		int year = 0, month = 0, day = 0;
		// The midnight value is built once and reused; it does not move past midnight until
		// resetDate is called. The same instance is returned every time, so a caller that modifies
		// it changes what later callers get.
		if (todayCache == null) {
			calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DATE);
			todayCache = new GregorianCalendar(year, month, day, 0, 0, 0);
		}
		return todayCache;
	}

	/**
	 * Returns a copy of a <i>Calendar</i> date.
	 * 
	 * @param source
	 *            the original date.
	 * @return a copy of the original date.
	 */
	static Calendar copyDate(Calendar source) {
		Calendar copy = null;
		int year = 0, month = 0, day = 0;
		// Only year, month and day are copied, so the copy is at midnight in the default time
		// zone. Null input gives null.
		if (source != null) {
			year = source.get(Calendar.YEAR);
			month = source.get(Calendar.MONTH);
			day = source.get(Calendar.DATE);
			copy = new GregorianCalendar(year, month, day);
		}
		return copy;
	}

	/**
	 * Returns today's date as a DD/MM/YYYY string.
	 * 
	 * @return today's date as a DD/MM/YYYY string.
	 */
	static String getTodayString() {
		// Cached apart from todayCache and cleared only by clearCachedDates. Calendar.MONTH is
		// zero-based, hence the + 1.
		if (todayText == null) {
			Calendar calendar = Calendar.getInstance();
			todayText = String.format("%02d/%02d/%04d", calendar.get(Calendar.DATE), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.YEAR));
		}
		return todayText;
	}

	/**
	 * Returns the current minutes of the hour.
	 * 
	 * @return the current minutes of the hour.
	 */
	static int getMinute() {
		Calendar calendar = null;
		int minute = 0;
		minute = (calendar = Calendar.getInstance()).get(Calendar.MINUTE);
		return minute;
	}

	/**
	 * Clears cached dates.
	 */
	static void clearCachedDates() {
        todayText = null;
        cachedDbDate = null;
    }

	/**
	 * Returns a period code for the provided time-frame and period.
	 * 
	 * @param timeFrame
	 *            the time-frame (daily, intraday, ticks, etc.)
	 * @param period
	 *            the period length.
	 * @return the matching period code.
	 */
	static String periodCode(TimeFrame timeFrame, int period) {
		// Daily and longer frames give "D", intraday frames up to 20 minutes except 15 give "1",
		// 15 minutes and 30 minutes or more give "F", and tick frames give "T", "U", "V" or "W" by
		// tick size. Values not listed keep "D".
		String code = "D";
		switch (timeFrame) {
		case Diario:
			code = "D";
			break;
		case Semanal:
			code = "D";
			break;
		case Mensal:
			code = "D";
			break;
		case Trimestral:
			code = "D";
			break;
		case Anual:
			code = "D";
			break;
		case Intra1:
			code = "1";
			break;
		case Intra2:
			code = "1";
			break;
		case Intra3:
			code = "1";
			break;
		case Intra4:
			code = "1";
			break;
		case Intra5:
			code = "1";
			break;
		case Intra10:
			code = "1";
			break;
		case Intra15:
			code = "F";
			break;
		case Intra20:
			code = "1";
			break;
		case Intra30:
			code = "F";
			break;
		case Intra45:
			code = "F";
			break;
		case Intra60:
			code = "F";
			break;
		case Intra90:
			code = "F";
			break;
		case Intra120:
			code = "F";
			break;
		case CustomTime:
			// A custom minute period that is a multiple of 15 uses the 15-minute code: 45 → "F",
			// 50 → "1".
			if ((period % 15) == 0) {
				code = "F";
			} else {
				code = "1";
			}
			break;
		case Ticks1:
			code = "T";
			break;
		case Ticks10:
			code = "U";
			break;
		case Ticks100:
			code = "V";
			break;
		case Ticks1000:
			code = "W";
			break;
		case CustomTicks:
			// Picks the largest power of ten dividing the period, tested from 1000 down: 2500 →
			// "V", 30 → "U", 7 → "T". A zero period gives "W".
			if ((period % 1000) == 0) {
				code = "W";
			} else if ((period % 100) == 0) {
				code = "V";
			} else if ((period % 10) == 0) {
				code = "U";
			} else {
				code = "T";
			}
			break;
		}
		return code;
	}

	/**
	 * Corrects time-frame discrepancies.
	 * 
	 * @param timeFrame
	 *            the original time-frame value.
	 * @param period
	 *            the period.
	 * @return the corrected time-frame.
	 */
	static TimeFrame normalizeTimeFrame(TimeFrame timeFrame, int period) {
		// Each result is the frame whose periodCode matches the input's code, so both methods must
		// group frames the same way. A null time-frame matches no test and returns Intra15.
		TimeFrame correctTimeFrame = TimeFrame.Diario;
		if (timeFrame == TimeFrame.Diario || timeFrame == TimeFrame.Semanal || timeFrame == TimeFrame.Mensal || timeFrame == TimeFrame.Trimestral
				|| timeFrame == TimeFrame.Anual) {
			correctTimeFrame = TimeFrame.Diario;
		} else if (timeFrame == TimeFrame.Ticks1000 || (timeFrame == TimeFrame.CustomTicks && (period % 1000) == 0)) {
			correctTimeFrame = TimeFrame.Ticks1000;
		} else if (timeFrame == TimeFrame.Ticks100 || (timeFrame == TimeFrame.CustomTicks && (period % 100) == 0)) {
			correctTimeFrame = TimeFrame.Ticks100;
		} else if (timeFrame == TimeFrame.Ticks10 || (timeFrame == TimeFrame.CustomTicks && (period % 10) == 0)) {
			correctTimeFrame = TimeFrame.Ticks10;
		} else if (timeFrame == TimeFrame.Ticks1 || (timeFrame == TimeFrame.CustomTicks && (period % 1) == 0)) {
			// period % 1 is always 0, so any CustomTicks not caught above ends here.
			correctTimeFrame = TimeFrame.Ticks1;
		} else if (timeFrame == TimeFrame.Intra1 || timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra3 || timeFrame == TimeFrame.Intra4
				|| timeFrame == TimeFrame.Intra5 || timeFrame == TimeFrame.Intra10 || timeFrame == TimeFrame.Intra20) {
			correctTimeFrame = TimeFrame.Intra1;
		} else if (timeFrame == TimeFrame.CustomTime && (period % 15) != 0) {
			correctTimeFrame = TimeFrame.Intra1;
		} else {
			// Reached by Intra15 through Intra120 and by CustomTime periods that are multiples of
			// 15.
			correctTimeFrame = TimeFrame.Intra15;
		}
		return correctTimeFrame;
	}

	/**
	 * Verifies if two date values are on the same day.
	 * 
	 * @param first
	 *            a date.
	 * @param second
	 *            another date.
	 * @return if both dates are on the same day.
	 */
	static boolean sameDay(Calendar first, Calendar second) {
		// Either argument being null gives false, even when both are null.
		if (first != null && second != null) {
			if (first.get(Calendar.DATE) == second.get(Calendar.DATE)) {
				if (first.get(Calendar.MONTH) == second.get(Calendar.MONTH)) {
					if (first.get(Calendar.YEAR) == second.get(Calendar.YEAR)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Verifies if two date values are on the exact same time.
	 * 
	 * @param first
	 *            a date.
	 * @param second
	 *            another date.
	 * @return if both dates represent the same time.
	 */
	static boolean sameSecond(Calendar first, Calendar second) {
		if (first != null && second != null) {
			// Milliseconds are ignored, and each calendar's fields are read in its own time zone.
			if (first.get(Calendar.DATE) == second.get(Calendar.DATE)) {
				if (first.get(Calendar.MONTH) == second.get(Calendar.MONTH)) {
					if (first.get(Calendar.YEAR) == second.get(Calendar.YEAR)) {
						if (first.get(Calendar.HOUR_OF_DAY) == second.get(Calendar.HOUR_OF_DAY)) {
							if (first.get(Calendar.MINUTE) == second.get(Calendar.MINUTE)) {
								if (first.get(Calendar.SECOND) == second.get(Calendar.SECOND)) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Alerts about an event on a background thread.
	 * 
	 * @param controller
	 *            the parent controller.
	 * @param message
	 *            the alert message.
	 * @param soundCode
	 *            the sound code.
	 * @param times
	 *            the repeat count.
	 */
	static void notifyInBackground(ChangeListener controller, String message, int soundCode, int times) {
		try {
			// Each call starts its own thread; a failure to create or start it is ignored.
			new Thread(new SoundPlayer(controller, message, soundCode, times)).start();
		} catch (Exception error) {
		}
	}

	/**
	 * Formats a <i>float</i> number into a string, with multiple decimal places
	 * or not.
	 * 
	 * @param value
	 *            the <i>float</i> number.
	 * @param multipleDecimals
	 *            if it should show multiple decimal places.
	 * @return the formatted string.
	 */
	static String formatFloat(float value, boolean multipleDecimals) {
		String float_value = " - ";
		// Zero and Float.MIN_VALUE, the failure value of readFloat, both show as " - ". The output
		// has a trailing space and uses the default locale's grouping; 1234.5 with two decimals
		// gives "1,234.50 " in an English locale.
		if (value != 0.0f && value != Float.MIN_VALUE) {
			if (multipleDecimals) {
				float_value = String.format("%,.2f ", value);
			} else {
				float_value = String.format("%,.0f ", value);
			}
		}
		return float_value;
	}

	/**
	 * Formats a <i>double</i> number into a string with two decimal places.
	 * 
	 * @param value
	 *            the <i>double</i> number.
	 * @param multipleDecimals
	 *            not used; both cases show two decimal places.
	 * @return the formatted string.
	 */
	static String formatDouble(double value, boolean multipleDecimals) {
		String float_value = " - ";
		// Zero and Float.MIN_VALUE show as " - "; both branches format with two decimals.
		if (value != 0.0d && value != Float.MIN_VALUE) {
			if (multipleDecimals) {
				float_value = String.format("%,.2f ", value);
			} else {
				float_value = String.format("%,.2f ", value);
			}
		}
		return float_value;
	}

	/**
	 * Formats an <i>int</i> number into a string.
	 * 
	 * @param value
	 *            the <i>int</i> number.
	 * @return the formatted string.
	 */
	static String formatInt(int value) {
		String int_value = " - ";
		// Zero and Integer.MIN_VALUE, the failure value of readInt, show as " - ".
		if (value != 0.0f && value != Integer.MIN_VALUE) {
			int_value = String.format("%,d ", value);
		}
		return int_value;
	}

	/**
	 * Formats a date into a string.
	 * 
	 * @param date
	 *            the date.
	 * @param addTime
	 *            if it should show the time value.
	 * @return the formatted string.
	 */
	static String formatDate(Calendar date, boolean addTime) {
		String date_str = null;
		// The result starts and ends with a space and has two spaces between date and time.
		if (addTime) {
			date_str = String.format(" %td/%tm/%tY  %tH:%tM:%tS ", date, date, date, date, date, date);
		} else {
			date_str = String.format(" %td/%tm/%tY ", date, date, date);
		}
		return date_str;
	}

	/**
	 * Formats a date into a string, optionally followed by the time as <b>HH:MM</b>.
	 * 
	 * @param date
	 *            the date.
	 * @param addTime
	 *            if it should show the time value.
	 * @return the formatted string.
	 */
	static String formatDateMinutes(Calendar date, boolean addTime) {
		String date_str = null;
		if (addTime) {
			date_str = String.format("%td/%tm/%tY %tH:%tM", date, date, date, date, date);
		} else {
			date_str = String.format("%td/%tm/%tY", date, date, date);
		}
		return date_str;
	}

	/**
	 * Formats a date as day/month and time, showing the seconds only when they are
	 * non-zero.
	 * 
	 * @param date
	 *            the date.
	 * @return the formatted string.
	 */
	static String formatShortDateTime(Calendar date) {
		String date_str = null;
		// Seconds are shown only when non-zero.
		if (date.get(Calendar.SECOND) > 0) {
			date_str = String.format(" %td/%tm  %tH:%tM:%tS ", date, date, date, date, date);
		} else {
			date_str = String.format(" %td/%tm  %tH:%tM ", date, date, date, date);
		}
		return date_str;
	}

	/**
	 * Formats a date (ignoring the time value) into a string.
	 * 
	 * @param date
	 *            the date.
	 * @return the formatted string.
	 */
	static String formatDateOnly(Calendar date) {
		String date_str = String.format(" %td/%tm/%tY ", date, date, date);
		return date_str;
	}

	/**
	 * Formats a time string from a date.
	 * 
	 * @param date
	 *            the date.
	 * @return the formatted string.
	 */
	static String formatTime(Calendar date) {
		String time_string = String.format(" %tH:%tM:%tS ", date, date, date);
		return time_string;
	}

	/**
	 * Gets the total number of minutes of an hour representation.
	 * 
	 * @param time
	 *            the time value as a string.
	 * @return the total number of minutes of an hour representation.
	 */
	static int parseMinutes(String time) {
		int minutes = 0;
		try {
			// Expects HH:MM at fixed positions, so "09:30" gives 570. Null, short or non-numeric
			// input returns 0, the same as "00:00".
			minutes = (Integer.parseInt(time.substring(0, 2)) * 60) + Integer.parseInt(time.substring(3, 5));
		} catch (Exception error) {
		}
		return minutes;
	}

	/**
	 * Gets the total number of minutes in a hour representation of a date.
	 * 
	 * @param date
	 *            the date.
	 * @return the total number of minutes in a date.
	 */
	static int minutesOfDay(Calendar date) {
		int minutes = 0;
		// A null date gives 0, the same as midnight; 14:05 gives 845.
		if (date != null) {
			minutes = (date.get(Calendar.HOUR_OF_DAY) * 60) + date.get(Calendar.MINUTE);
		}
		return minutes;
	}

	/**
	 * Removes trailing zeros (and a trailing decimal separator) from a number-string.
	 * 
	 * @param original
	 *            the original value.
	 * @return the treated value.
	 */
	static String trimTrailingZeros(String original) {
		int trailingIdx = 0, position = 0;
		boolean terminated = false;
		String trimmedValue = original;
		// Only strings holding ',' or '.' are trimmed, so "100" stays as is. Zeros are dropped
		// from the end up to and including the first separator met: "12.500" → "12.5", "3.00" →
		// "3". The first character is never examined.
		if (original != null && original.length() > 0 && ((original.indexOf(",") != -1 || original.indexOf(".") != -1))) {
			terminated = false;
			trailingIdx = original.length() - 1;
			while (trailingIdx > 0 && !(terminated)) {
				if (original.charAt(trailingIdx) == '0' || original.charAt(trailingIdx) == ',' || original.charAt(trailingIdx) == '.') {
					if (original.charAt(trailingIdx) == ',' || original.charAt(trailingIdx) == '.') {
						terminated = true;
					}
					position++;
				} else {
					break;
				}
				trailingIdx--;
			}
			if (position > 0) {
				trimmedValue = trimmedValue.substring(0, original.length() - position);
			}
		}
		return trimmedValue;
	}

	/**
	 * Sorts a table by a specified column and direction.
	 * 
	 * @param table
	 *            the target table.
	 * @param sortKey
	 *            the column and sorting direction.
	 */
	static void applySort(JTable table, RowSorter.SortKey sortKey) {
		// Each call replaces any earlier sorter, so the shared comparator has to be set on every
		// column again.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		if (columnComparator == null) {
			columnComparator = new MixedValueComparator();
		}
		for (int idx = 0; idx < table.getTableHeader().getColumnModel().getColumnCount(); idx++) {
			sorter.setComparator(idx, columnComparator);
		}
		table.setRowSorter(sorter);
		// A fresh sorter starts unsorted; one toggle sorts ascending and a second toggle flips to
		// descending.
		sorter.toggleSortOrder(sortKey.getColumn());
		if (sortKey.getSortOrder() == SortOrder.DESCENDING) {
			sorter.toggleSortOrder(sortKey.getColumn());
		}
	}

	/**
	 * Creates a configured table UI component.
	 * 
	 * @param numColumns
	 *            the table column count.
	 * @param headerNames
	 *            the list of header labels.
	 * @param columnWidth
	 *            the column widths (may be null).
	 * @return the configured table component.
	 */
	static QuoteTable createTable(int numColumns, String[] headerNames, int[] columnWidth) {
		TableCellRenderer defRenderer = null;
		QuoteTable table = new QuoteTable();
		table.setRowHeight(18);
		table.setShowGrid(true);
		table.setFocusable(true);
		table.setGridColor(ThemePalette.dimGray);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setUI(new DraggableTableHeaderUI());
		table.getTableHeader().setFont(baseFont);
		table.setFont(baseFont);
		table.setModel(new ColumnTableModel(headerNames, 0));
		// The header's own renderer is captured before it is replaced, so the header
		// CellRenderer can wrap it.
		defRenderer = table.getTableHeader().getDefaultRenderer();
		table.setDefaultRenderer(Object.class, new CellRenderer(numColumns, table));
		table.getTableHeader().setDefaultRenderer(new CellRenderer(numColumns, defRenderer));
		table.getTableHeader().setPreferredSize(new Dimension(200, 23));
		// columnWidth may be shorter than the column count; a longer array throws once it passes
		// the last column from headerNames.
		for (int idx = 0; columnWidth != null && idx < columnWidth.length; idx++) {
			table.getTableHeader().getColumnModel().getColumn(idx).setPreferredWidth(columnWidth[idx]);
			table.getTableHeader().getColumnModel().getColumn(idx).setWidth(columnWidth[idx]);
		}
		return table;
	}

	/**
	 * Hides a table column by setting its widths to zero.
	 * 
	 * @param table
	 *            the target table.
	 * @param columnIdx
	 *            the target column index.
	 */
	static void hideColumn(JTable table, int columnIdx) {
		TableColumn column = table.getColumnModel().getColumn(columnIdx);
		// All four widths are set to zero so the column keeps no visible width.
		column.setWidth(0);
		column.setMinWidth(0);
		column.setMaxWidth(0);
		column.setPreferredWidth(0);
	}

	/**
	 * Wraps a component in a scroll-pane.
	 * 
	 * @param component
	 *            the component.
	 * @return the wrapped scroll-pane.
	 */
	static JScrollPane wrapScroll(JComponent component) {
		JScrollPane scroller = null;
		// Tables get StyledScrollPane and other components a plain JScrollPane. Horizontal
		// scrolling is always off, so wide content is clipped.
		if (component instanceof JTable) {
			scroller = new StyledScrollPane();
		} else {
			scroller = new JScrollPane();
		}
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		scroller.getViewport().setBackground(ThemePalette.lightGray220);
		scroller.setBorder(new LineBorder(new Color(160, 171, 182)));
		scroller.setBackground(ThemePalette.snowGray);
		scroller.setViewportView(component);
		scroller.setAutoscrolls(true);
		scroller.setOpaque(true);
		return scroller;
	}

	/**
	 * Returns the display width of a string in a specified font.
	 * 
	 * @param str
	 *            the string.
	 * @param font
	 *            the font.
	 * @return the string width.
	 */
	static int stringWidth(String str, Font font) {
		int width = 0;
		if (str != null && font != null) {
			// A scratch image supplies a Graphics2D for its font-render context. It is created on
			// first use and shared with charWidth and centerLabel. Widths are truncated to int.
			if (graphics == null) {
				scratchImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
				graphics = scratchImage.createGraphics();
			}
			width = (int) font.getStringBounds(str, graphics.getFontRenderContext()).getWidth();
		}
		return width;
	}

	/**
	 * Returns the display width of the first letter of a char-array in a specified
	 * font.
	 * 
	 * @param chars
	 *            the char-array.
	 * @return the character width.
	 */
	static int charWidth(char[] chars, int begin, int length, Font font) {
		int width = 0;
		if (font != null) {
			if (graphics == null) {
				scratchImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
				graphics = scratchImage.createGraphics();
			}
			width = (int) font.getStringBounds(chars, 0, 1, graphics.getFontRenderContext()).getWidth();
		}
		return width;
	}

	/**
	 * Centers a UI window on the screen.
	 * 
	 * @param window
	 *            the target UI window.
	 */
	static void centerDialog(JDialog window) {
		// Uses the dialog's current size, so it must be called after the dialog is sized. A
		// 1920×1080 screen and a 400×300 dialog give location (760, 390).
		Rectangle bounds = window.getBounds();
		Dimension screenSize = window.getToolkit().getScreenSize();
		window.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
	}

	/**
	 * Centers a label on a parent panel.
	 * 
	 * @param panel
	 *            the parent panel.
	 * @param label
	 *            the label UI component.
	 */
	static void centerLabel(JPanel panel, JLabel label) {
		if (graphics == null) {
			scratchImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			graphics = scratchImage.createGraphics();
		}
		// The label's bounds become exactly its text size, centred in the panel's current size; a
		// panel not yet laid out has size 0, which gives the label negative coordinates.
		Rectangle2D bounds = label.getFont().getStringBounds(label.getText(), graphics.getFontRenderContext());
		label.setBounds((int) (((panel.getWidth() - bounds.getWidth()) / 2)), (int) (((panel.getHeight() - bounds.getHeight()) / 2)), (int) bounds.getWidth(),
				(int) bounds.getHeight());
	}

	/**
	 * Assigns application icons to a window.
	 * 
	 * @param window
	 *            the target window.
	 */
	public static void setAppIcons(Window window) {
		List<Image> frameIcons = null;
		frameIcons = new ArrayList<Image>();
		frameIcons.add(new ImageIcon(UiUtils.getResources().smallPngC).getImage());
		frameIcons.add(new ImageIcon(UiUtils.getResources().largePng).getImage());
		window.setIconImages(frameIcons);
	}

	/**
	 * Returns the PNG image resource bank.
	 * 
	 * @return the PNG image resource bank.
	 */
	static PngImageBank getResources() {
        // Built on first use and reused afterwards.
        if (resources == null) {
            resources = new PngImageBank();
        }
        return resources;
    }

	/**
	 * Adds a label to a parent component.
	 * 
	 * @param panel
	 *            the parent component.
	 * @param text
	 *            the label text.
	 * @param textColor
	 *            the color of the text.
	 * @param labelFont
	 *            the font style.
	 * @param x
	 *            the X-axis of the label.
	 * @param y
	 *            the Y-axis of the label.
	 * @param width
	 *            the label width.
	 * @param height
	 *            the label height.
	 * @return the added label.
	 */
	static JLabel addLabel(JPanel panel, String text, Color textColor, Font labelFont, int x, int y, int width, int height) {
		JLabel label = new JLabel(text);
		label.setForeground(textColor);
		label.setBounds(x, y, width, height);
		label.setFont(labelFont);
		if (panel != null) {
			panel.add(label);
		}
		return label;
	}

	/**
	 * Adds a hoverable clickable label to a parent component.
	 * 
	 * @param panel
	 *            the parent component.
	 * @param text
	 *            the label text.
	 * @param tooltipText
	 *            the tooltip text.
	 * @param listener
	 *            the click listener.
	 * @return the added hoverable label.
	 */
	static HoverLabel addClickable(JPanel panel, String text, String tooltipText, MouseListener listener) {
		HoverLabel linkLabel = null;
		linkLabel = new HoverLabel(text);
		linkLabel.setToolTipText(tooltipText);
		linkLabel.addMouseListener(listener);
		if (panel != null) {
			panel.add(linkLabel);
		}
		return linkLabel;
	}

	/**
	 * Adds a hoverable icon-button for a specified icon and tooltip label.
	 * 
	 * @param panel
	 *            the parent component.
	 * @param iconBytes
	 *            the icon picture as a byte array.
	 * @param tooltipText
	 *            the tooltip text.
	 * @param clickListener
	 *            the click listener.
	 * @return the icon-button.
	 */
	static HoverLabel addIconButton(JPanel panel, byte[] iconBytes, String tooltipText, MouseListener clickListener) {
		HoverLabel buttonLabel = null;
		ImageIcon buttonIcon = null;
		buttonIcon = new ImageIcon(iconBytes);
		buttonLabel = new HoverLabel(buttonIcon);
		buttonLabel.setToolTipText(tooltipText);
		buttonLabel.addMouseListener(clickListener);
		if (panel != null) {
			panel.add(buttonLabel);
		}
		return buttonLabel;
	}

	/**
	 * Adds a panel-box filled with a specified color to a parent component.
	 * 
	 * @param panel
	 *            the parent component.
	 * @param color
	 *            the box color.
	 * @param x
	 *            the x axis of the box.
	 * @param y
	 *            the y axis of the box.
	 * @param width
	 *            the box width.
	 * @param height
	 *            the box height.
	 * @return the added colored box.
	 */
	static JPanel addColorPanel(JPanel panel, Color color, int x, int y, int width, int height) {
		JPanel colorPanel = null;
		colorPanel = new JPanel();
		colorPanel.setLayout(null);
		colorPanel.setBackground(color);
		colorPanel.setBounds(x, y, width, height);
		if (panel != null) {
			panel.add(colorPanel);
		}
		return colorPanel;
	}

	/**
	 * Adds a titled section-panel to a container.
	 * 
	 * @param panel
	 *            the parent component.
	 * @param title
	 *            the section panel title.
	 * @return the panel component.
	 */
	static JPanel addSectionPanel(JPanel panel, String title) {
		JPanel sectionPanel = null;
		int labelY = 0;
		sectionPanel = new JPanel();
		// On macOS the title is drawn one pixel lower.
		if (isMac) {
            labelY = 1;
        }
		sectionPanel.setLayout(null);
		sectionPanel.setBackground(ThemePalette.azure);
		// This title label is the panel's first JLabel, so setLabelText on the section panel
		// changes the title.
		addLabel(sectionPanel, title, Color.white, titleFont, 4, 2 + labelY, 250, 15);
		if (panel != null) {
			panel.add(sectionPanel);
		}
		return sectionPanel;
	}

	/**
	 * Assigns the text of the first label of a panel.
	 * 
	 * @param panel
	 *            the parent component.
	 * @param message
	 *            the label text.
	 */
	static void setLabelText(JPanel panel, String message) {
		Component child = null;
		// Only direct children are searched and only the first JLabel changes; a panel with none
		// is left as is.
		for (int idx = 0; idx < panel.getComponentCount(); idx++) {
			if ((child = panel.getComponent(idx)) instanceof JLabel) {
				((JLabel) child).setText(message);
				break;
			}
		}
	}

	/**
	 * Creates a new color by shading an existing color with a specified magnitude.
	 * 
	 * @param originalColor
	 *            the original color.
	 * @param delta
	 *            the amount of change on the original color.
	 * @return the new derived color.
	 */
	static Color shiftColor(Color originalColor, int delta) {
		int deltaRed = 0, deltaGreen = 0, deltaBlue = 0;
		int originalRed = originalColor.getRed();
		int originalGreen = originalColor.getGreen();
		int originalBlue = originalColor.getBlue();
		// Each channel is clamped to 0–255, so (250, 10, 10) with +20 gives (255, 30, 30). Alpha
		// is not carried over.
		if (delta > 0) {
			deltaRed = Math.min(255, originalRed + delta);
			deltaGreen = Math.min(255, originalGreen + delta);
			deltaBlue = Math.min(255, originalBlue + delta);
		} else {
			deltaRed = Math.max(0, originalRed + delta);
			deltaGreen = Math.max(0, originalGreen + delta);
			deltaBlue = Math.max(0, originalBlue + delta);
		}
		return new Color(deltaRed, deltaGreen, deltaBlue);
	}

	/**
	 * Returns the luminance of a color in a value range between 0 and 1.
	 * 
	 * @param color
	 *            the target color.
	 * @return the color luminance.
	 */
	static float luminance(Color color) {
		// The weights sum to 1 and the divisor is 256, so white gives about 0.996 and the result
		// stays below 1.
		final float luminance = (0.2126f * color.getRed() + 0.7152f * color.getGreen() + 0.0722f * color.getBlue()) / (256);
		return luminance;
	}

	/**
	 * Returns a darker version of a color by halving its components.
	 * 
	 * @param color
	 *            the target base color.
	 * @return the darker color.
	 */
	static Color darken(Color color) {
		int darkenScale = 50;
		// Halves each channel and truncates: (200, 101, 50) → (100, 50, 25). Alpha is dropped.
		float redIncrement = color.getRed() * (darkenScale / 100.0f);
		float greenIncrement = color.getGreen() * (darkenScale / 100.0f);
		float blueIncrement = color.getBlue() * (darkenScale / 100.0f);
		Color darkerColor = new Color((int) redIncrement, (int) greenIncrement, (int) blueIncrement);
		return darkerColor;
	}

	/**
	 * Returns a lighter version of a color.
	 * 
	 * @param baseColor
	 *            the original color.
	 * @return the lighter version of a color.
	 */
	static Color getLightColor(Color baseColor) {
		int lightScale = 50;
		// Moves each channel halfway toward 255 with a truncated step: 100 → 100 + 77 = 177. Alpha
		// is dropped.
		float redIncrement = (255.0f - baseColor.getRed()) * (lightScale / 100.0f);
		float greenIncrement = (255.0f - baseColor.getGreen()) * (lightScale / 100.0f);
		float blueIncrement = (255.0f - baseColor.getBlue()) * (lightScale / 100.0f);
		Color lightColor = new Color(baseColor.getRed() + (int) redIncrement, baseColor.getGreen() + (int) greenIncrement, baseColor.getBlue()
				+ (int) blueIncrement);
		return lightColor;
	}

	/**
	 * Converts a text-field's content into a string value.
	 * 
	 * @param textField
	 *            the text field.
	 * @return the field's content as a string.
	 */
	static String readText(JTextField textField) {
		String value = null;
		char[] password = null;
		// An empty password leaves value null, which becomes "" below. The result is never null
		// and always trimmed.
		if (textField instanceof JPasswordField) {
			if ((password = ((JPasswordField) textField).getPassword()) != null && password.length > 0) {
				value = new String(password);
			}
		} else {
			value = textField.getText();
		}
		if (value == null) {
			value = "";
		}
		value = value.trim();
		return value;
	}

	/**
	 * Converts a text-field's content into a number (which fails as <i>Float.MIN_VALUE</i>).
	 * 
	 * @param textField
	 *            the text field.
	 * @return the field's content as a float value.
	 */
	static float readFloat(JTextField textField) {
		return readFloatOr(textField, Float.MIN_VALUE);
	}

	/**
	 * Converts a text-field's content into a number, with a specified fallback value.
	 * 
	 * @param textField
	 *            the text field.
	 * @param fallback
	 *            the fallback value.
	 * @return the field's content as a float value.
	 */
	static float readFloatOr(JTextField textField, float fallback) {
		float value = 0;
		try {
			// A comma is read as the decimal point, so "3,5" gives 3.5. Text with both grouping
			// and decimal marks, such as "1.234,5", fails and returns the fallback.
			value = Float.parseFloat(textField.getText().replace(",", "."));
		} catch (Exception error) {
			value = fallback;
		}
		return value;
	}

	/**
	 * Converts a text-field's content into an int value (which fails as <i>Integer.MIN_VALUE</i>).
	 * 
	 * @param textField
	 *            the text field.
	 * @return the field's content as an integer value.
	 */
	static int readInt(JTextField textField) {
		return readIntOr(textField, Integer.MIN_VALUE);
	}

	/**
	 * Converts a text-field's content into an integer, with a specified fallback value.
	 * 
	 * @param textField
	 *            the text field.
	 * @param fallback
	 *            the fallback value.
	 * @return the field's content as an integer value.
	 */
	static int readIntOr(JTextField textField, int fallback) {
		int value = 0;
		try {
			// Integer.parseInt rejects surrounding spaces and decimal marks, so " 5" or "5.0"
			// gives the fallback.
			value = Integer.parseInt(textField.getText());
		} catch (Exception error) {
			value = fallback;
		}
		return value;
	}

	/**
	 * Converts a date string with the format <b>DD/MM/YYYY</b> into a date object.
	 * 
	 * @param dateString
	 *            the date string.
	 * @return the date object.
	 */
	static Calendar parseDate(String dateString) {
		int day = 0, month = 0, year = 0;
		GregorianCalendar calendar = null;
		try {
			// Fields are read at fixed positions and the separators are not checked.
			// GregorianCalendar is lenient, so "31/02/…" rolls into March; isValidDate rejects
			// such input. Null or short input gives null.
			day = Integer.parseInt(dateString.substring(0, 2));
			month = Integer.parseInt(dateString.substring(3, 5)) - 1;
			year = Integer.parseInt(dateString.substring(6, 10));
			calendar = new GregorianCalendar(year, month, day);
		} catch (Exception error) {
			calendar = null;
		}
		return calendar;
	}

	/**
	 * Converts a date string with the format <b>YYYY/MM/DD</b> into a date object.
	 * 
	 * @param dateString
	 *            the date string.
	 * @return the date object.
	 */
	static Calendar parseIsoDate(String dateString) {
		int day = 0, month = 0, year = 0;
		GregorianCalendar calendar = null;
		try {
			// Fixed positions YYYY?MM?DD; any single character may separate the fields.
			year = Integer.parseInt(dateString.substring(0, 4));
			month = Integer.parseInt(dateString.substring(5, 7)) - 1;
			day = Integer.parseInt(dateString.substring(8, 10));
			calendar = new GregorianCalendar(year, month, day);
		} catch (Exception error) {
			calendar = null;
		}
		return calendar;
	}

	/**
	 * Verifies if a string field is non-empty.
	 * 
	 * @param parentComponent
	 *            the parent component.
	 * @param textField
	 *            the string field.
	 * @param errorMessage
	 *            the error message.
	 * @return if the field contents are non-empty (also displays the error
	 *         message).
	 */
	static boolean requireText(Component parentComponent, JTextField textField, String errorMessage) {
		String value = null;
		// readText never returns null, so only the empty check decides. The warning is queued on
		// the event thread, so it appears after this returns false and focus has been requested.
		if ((value = readText(textField)) != null) {
			if (value.length() == 0) {
				showWarning(parentComponent, errorMessage);
				textField.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * Displays a warning message box.
	 * 
	 * @param parentComponent
	 *            the parent component.
	 * @param warningMessage
	 *            the warning message text.
	 */
	static void showWarning(Component parentComponent, String warningMessage) {
		showMessage(parentComponent, warningMessage, false);
	}

	/**
	 * Displays a message box.
	 * 
	 * @param parentComponent
	 *            the parent component.
	 * @param message
	 *            the message text.
	 * @param immediate
	 *            if the message box should be shown immediately (otherwise it is
	 *            shown later on the event thread).
	 */
	static void showMessage(Component parentComponent, String message, boolean immediate) {
		// When true the dialog is modal and blocks the caller until it is closed; otherwise the
		// message is queued with invokeLater and this returns at once.
		if (immediate) {
            JOptionPane.showMessageDialog(parentComponent, message, "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
			SwingUtilities.invokeLater(new MessageDialogRunner(parentComponent, message));
        }
	}

	/**
	 * Registers an listener for a keystroke event on a root pane.
	 * 
	 * @param rootPane
	 *            the target root pane.
	 * @param actionListener
	 *            the listener action.
	 * @param keyCode
	 *            the keystroke code as in <i>KeyEvent</i>.
	 * @param alias
	 *            the listener alias.
	 */
	static void bindKey(JRootPane rootPane, ActionListener actionListener, int keyCode, String alias) {
		// No modifier keys. WHEN_IN_FOCUSED_WINDOW fires the action whichever component in the
		// window has focus.
		rootPane.registerKeyboardAction(actionListener, alias, KeyStroke.getKeyStroke(keyCode, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Registers an listener for a keystroke event on a root pane.
	 * 
	 * @param rootPane
	 *            the root pane.
	 * @param actionListener
	 *            the listener action.
	 * @param stroke
	 *            the keystroke object.
	 * @param alias
	 *            the listener alias.
	 */
	static void bindKeyStroke(JRootPane rootPane, ActionListener actionListener, KeyStroke stroke, String alias) {
		rootPane.registerKeyboardAction(actionListener, alias, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Remove special character symbols from a string.
	 * 
	 * @param source
	 *            the original string.
	 * @return the filtered string.
	 */
	static String stripSymbols(String source) {
		String filtered = source;
		if (source != null && filtered.length() > 0) {
			// Trimming happens before the symbols are removed, so "( a )" becomes " a ". Null or
			// empty input gives "".
			filtered = filtered.trim();
			for (int idx = 0; idx < symbols.length; idx++) {
				if (filtered.indexOf(symbols[idx]) != -1) {
					filtered = filtered.replace(symbols[idx], "");
				}
			}
		} else {
			filtered = "";
		}
		return filtered;
	}

	/**
	 * Replaces accented characters by their equivalent on the alphabet and
	 * converts the result to upper case.
	 * 
	 * @param source
	 *            the original string.
	 * @return the filtered string.
	 */
	static String removeAccents(String source) {
		String name = source;
		if (source != null && name.length() > 0) {
			// Lower-case accents map to upper-case letters, which matches because the whole string
			// is upper-cased afterwards. Characters missing from the table are only upper-cased.
			// Null is returned as null.
			for (int idx = 0; idx < accentedChars.length; idx++) {
				if (name.indexOf(accentedChars[idx]) != -1) {
					name = name.replace(accentedChars[idx], plainChars[idx]);
				}
			}
			name = name.toUpperCase();
		}
		return name;
	}

	/**
	 * Joins a first and last name into a complete form name.
	 * 
	 * @param firstName
	 *            the first name.
	 * @param lastName
	 *            the last name.
	 * @return the complete name, with both first and last names together.
	 */
	static String joinName(String firstName, String lastName) {
		String concatenatedName = "";
		// Either part null or empty gives "". Emptiness is tested before trimming, so a part made
		// only of spaces still counts.
		if (firstName != null && lastName != null && firstName.length() > 0 && lastName.length() > 0) {
			concatenatedName = String.format("%s %s", firstName.trim(), lastName.trim());
		}
		return concatenatedName;
	}

	/**
	 * Checks the validity of a provided email.
	 * 
	 * @param email
	 *            the target email.
	 * @return if the email is valid or not.
	 */
	static boolean isEmail(String email) {
		if (email != null && email.length() > 0) {
			int arroba_idx = 0;
			if ((arroba_idx = email.indexOf("@")) > 0) {
				if (email.indexOf(".", arroba_idx) > (arroba_idx + 1)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if a number, represented as a string of at least eight characters,
	 * has at least one non-zero digit.
	 * 
	 * @param number
	 *            the target number, as a string.
	 * @return if the number has a non-zero digit on it.
	 */
	static boolean hasNonZeroDigit(String number) {
		int idx = 0;
		boolean found = false;
		// Strings shorter than 8 characters return false whatever they hold; non-digit characters
		// are skipped.
		if (number != null && number.length() > 0 && number.length() >= 8) {
			while (idx < number.length() && !found) {
				if (number.charAt(idx) >= '0' && number.charAt(idx) <= '9' && number.charAt(idx) != '0') {
					found = true;
					// found is now true, so continue ends the loop without advancing idx.
					continue;
				}
				idx++;
			}
		}
		if (found) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if a CPF number is valid.
	 * 
	 * @param cpfNumber
	 *            the CPF number, as a string.
	 * @return if it is a valid CPF.
	 */
	static boolean isValidCpf(String cpfNumber) {
		// Eleven identical digits are rejected up front, because such strings would otherwise pass
		// the check-digit test; 11111111111 yields check digits 1 and 1.
		boolean uniqueFound = false;
		int idx = 0, mod = 0, a = 0, b = 0, da = 0, db = 0, ida = 0, idb = 0;
		// Only a string of exactly 11 characters is checked, so punctuated input such as
		// formatTaxId output returns false. Non-digit characters are not rejected, only turned
		// into out-of-range digit values.
		if (cpfNumber != null && cpfNumber.length() == 11) {
			uniqueFound = false;
			for (idx = 1; idx < 11 && !(uniqueFound); idx++) {
				if (cpfNumber.charAt(0) != cpfNumber.charAt(idx)) {
					uniqueFound = true;
				}
			}
			if (uniqueFound) {
				// First check digit: the nine leading digits weighted 10 down to 2, times 10, mod
				// 11, with 10 folded to 0. The second uses weights 11 down to 3 plus twice the
				// first check digit. For 123456789, a = 210 and 2100 % 11 = 10 → 0; b = 255 and
				// 2550 % 11 = 9, so 12345678909 is accepted.
				for (idx = 0, a = 0, b = 0; idx < 9; idx++) {
					da = cpfNumber.charAt(idx) - '0';
					ida = 10 - idx;
					idb = 11 - idx;
					a += (da * ida);
					b += (da * idb);
				}
				mod = (a * 10) % 11;
				da = mod % 10;
				mod = ((b + (2 * da)) * 10) % 11;
				db = mod % 10;
				a = cpfNumber.charAt(9) - '0';
				b = cpfNumber.charAt(10) - '0';
				if (da == a && db == b) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if a CNPJ number is valid.
	 * 
	 * @param cnpjNumber
	 *            the CNPJ number, as a string.
	 * @return if it is a valid CNPJ.
	 */
	static boolean isValidCnpj(String cnpjNumber) {
		int[] cnpj = null;
		int[] mult = null;
		int idx = 0, mod = 0, j = 0;
		// Only exactly 14 characters are checked; formatted input returns false.
		if (cnpjNumber != null && cnpjNumber.length() == 14) {
			cnpj = new int[14];
			// mult is read from index 1 for the first check digit (weights 5,4,3,2,9,8,7,6,5,4,3,2
			// over 12 digits) and from index 0 for the second (6 down to 2, then 9 down to 2, over
			// 13 digits including the computed first check digit). A remainder below 2 gives 0,
			// otherwise 11 minus the remainder. For 11222333000181: 102 % 11 = 3 → 8, then 120 %
			// 11 = 10 → 1, so it is accepted.
			mult = new int[] { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };
			for (idx = 0, j = 0; idx < 12; idx++) {
				cnpj[idx] = cnpjNumber.charAt(idx) - '0';
				j += (cnpj[idx] * mult[idx + 1]);
			}
			mod = j % 11;
			cnpj[12] = mod < 2 ? 0 : 11 - mod;
			for (idx = 0, j = 0; idx < (cnpj.length - 1); idx++) {
				j += (cnpj[idx] * mult[idx]);
			}
			mod = j % 11;
			cnpj[13] = mod < 2 ? 0 : 11 - mod;
			if (((cnpjNumber.charAt(12) - '0') == cnpj[12]) && ((cnpjNumber.charAt(13) - '0') == cnpj[13])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if a string represents a valid date with the format <b>DD/MM/YYYY</b>.
	 * 
	 * @param dateStr
	 *            the date string.
	 * @return it is a valid date.
	 */
	static boolean isValidDate(String dateStr) {
		int day = 0, month = 0, year = 0;
		try {
			// Null or short strings throw and return false. The lenient calendar's fields must
			// match the input after parsing, which rejects rolled-over values such as day 31 in
			// February or month 00. Characters after position 10 are ignored.
			if (dateStr.charAt(2) == '/' && dateStr.charAt(5) == '/') {
				day = Integer.parseInt(dateStr.substring(0, 2));
				month = Integer.parseInt(dateStr.substring(3, 5)) - 1;
				year = Integer.parseInt(dateStr.substring(6, 10));
				GregorianCalendar calendar = new GregorianCalendar(year, month, day);
				if (calendar.get(Calendar.YEAR) == year) {
					if (calendar.get(Calendar.MONTH) == month) {
						if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
							return true;
						}
					}
				}
			}
		} catch (Exception error) {
			return false;
		}
		return false;
	}

	/**
	 * Checks if a string represents a valid date and time with the format
	 * <b>DD/MM/YYYY HH:MM</b>.
	 * 
	 * @param dateStr
	 *            the date string.
	 * @return it is a valid date and time.
	 */
	static boolean isValidDateTime(String dateStr) {
		int day = 0, month = 0, year = 0, hour = 0, minute = 0;
		try {
			if (dateStr.charAt(2) == '/' && dateStr.charAt(5) == '/') {
				day = Integer.parseInt(dateStr.substring(0, 2));
				month = Integer.parseInt(dateStr.substring(3, 5)) - 1;
				year = Integer.parseInt(dateStr.substring(6, 10));
				// Exactly 10 characters means midnight. A longer string must have " HH:MM" at
				// positions 10–15, and anything after that is ignored. An hour of 24 or more rolls
				// over and fails the checks below.
				if (dateStr.length() > 10) {
					if (dateStr.charAt(10) == ' ' && dateStr.charAt(13) == ':') {
						hour = Integer.parseInt(dateStr.substring(11, 13));
						minute = Integer.parseInt(dateStr.substring(14, 16));
					} else {
						return false;
					}
				}
				GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute);
				if (calendar.get(Calendar.YEAR) == year) {
					if (calendar.get(Calendar.MONTH) == month) {
						if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
							if (calendar.get(Calendar.HOUR_OF_DAY) == hour) {
								if (calendar.get(Calendar.MINUTE) == minute) {
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception error) {
			return false;
		}
		return false;
	}

	/**
	 * Formats a CPF or CNPJ number.
	 * 
	 * @param taxId
	 *            the taxId number, without a formatting.
	 * @return the formatted taxId number.
	 */
	static String formatTaxId(String taxId) {
		StringBuilder taxIdNumber = new StringBuilder(30);
		if (taxId != null) {
			taxIdNumber.append(taxId);
			if (taxId.length() == 11) {
				// Each insert position counts the characters already inserted: "12345678909" →
				// "123.456.789-09".
				taxIdNumber.insert(3, ".");
				taxIdNumber.insert(7, ".");
				taxIdNumber.insert(11, "-");
			} else if (taxId.length() == 14) {
				// "11222333000181" → "11.222.333/0001-81". Other lengths are returned unchanged,
				// and null gives "".
				taxIdNumber.insert(2, ".");
				taxIdNumber.insert(6, ".");
				taxIdNumber.insert(10, "/");
				taxIdNumber.insert(15, "-");
			}
		}
		return taxIdNumber.toString();
	}

	/**
	 * Formats an eight-digit date string.
	 * 
	 * @param dateStr
	 *            the date, with no formatting.
	 * @return the formatted date.
	 */
	static String formatDateString(String dateStr) {
		StringBuilder dateNumber = new StringBuilder(30);
		if (dateStr != null) {
			dateNumber.append(dateStr);
			// Eight characters DDMMYYYY become DD/MM/YYYY; the insert at 5 counts the first slash.
			if (dateStr.length() == 8) {
				dateNumber.insert(2, "/");
				dateNumber.insert(5, "/");
			}
		}
		return dateNumber.toString();
	}

	/**
	 * Places the bytes of a buffer into another at a specified position.
	 * 
	 * @param dest
	 *            the destination byte array.
	 * @param startIdx
	 *            the start position on the destination byte array.
	 * @param source
	 *            the source byte array.
	 */
	static void copyBytes(byte[] dest, int startIdx, byte[] source) {
		int targetIdx = 0, sourceIdx = 0, limit = 0;
		// dest must hold startIdx + source.length bytes; otherwise the copy stops with an
		// exception after writing the bytes that fit.
		limit = startIdx + source.length;
		for (targetIdx = startIdx, sourceIdx = 0; targetIdx < limit; targetIdx++, sourceIdx++) {
			dest[targetIdx] = source[sourceIdx];
		}
	}

	/**
	 * Encodes a string of characters.
	 * 
	 * @param str
	 *            the raw string.
	 * @return the encoded string.
	 */
	static String encode(String str) {
		StringBuffer encoded = new StringBuffer();
		char c = 0;
		int skip = 0;
		if (str != null && str.length() > 0) {
			for (int idx = 0; idx < str.length(); idx++) {
				// Characters below 200 are shifted by position: +22 when idx % 3 == 0, else +33
				// when idx % 5 == 0, else +44 when idx % 7 == 0, else −21. The tests run in that
				// order, so indexes 0 and 15 use +22 and index 10 uses +33. Characters from 200 up
				// are not shifted.
				skip = -21;
				if ((c = str.charAt(idx)) < 200) {
					if (idx % 3 == 0) {
						skip = 22;
					} else if (idx % 5 == 0) {
						skip = 33;
					} else if (idx % 7 == 0) {
						skip = 44;
					}
				} else {
					skip = 0;
				}
				encoded.append(String.format("%02X", ((int) (c + skip))));
			}
		}
		return encoded.toString();
	}

	/**
	 * Decodes a string produced by {@link #encode(String)}.
	 * 
	 * @param encoded
	 *            the encoded string.
	 * @return the decoded string.
	 */
	static String decode(String encoded) {
		String str = "";
		StringBuffer decoded = new StringBuffer();
		char c = 0;
		int skip = 0, idx = 0, cyclic = 0, j = 0;
		if (encoded != null && encoded.length() % 2 == 0) {
			// Reads two hex digits per character and applies the opposite shifts by pair index;
			// the below-200 test is made on the encoded value. Odd-length input returns "", and a
			// non-hex pair throws NumberFormatException out of this method.
			for (idx = 0, cyclic = 0; idx < encoded.length(); idx += 2, cyclic++) {
				skip = 21;
				if ((j = Integer.parseInt(encoded.substring(idx, idx + 2), 16)) < 200) {
					if (cyclic % 3 == 0) {
						skip = -22;
					} else if (cyclic % 5 == 0) {
						skip = -33;
					} else if (cyclic % 7 == 0) {
						skip = -44;
					}
				} else {
					skip = 0;
				}
				decoded.append((char) (j + skip));
			}
			str = decoded.toString();
		}
		return str;
	}

	/**
	 * Decodes a byte-array into a string of characters.
	 * 
	 * @param encoded
	 *            the encoded byte-array.
	 * @return the decoded string.
	 */
	static String bytesToString(byte[] encoded) {
		int idx = 0, j = 0, cyclic = 0, skip = 0;
		String str = "";
		StringBuffer decoded = new StringBuffer();
		if (encoded.length > 0) {
			// Same shifts as decode, one byte per character; an empty array gives "".
			for (idx = 0, cyclic = 0; idx < encoded.length; idx++, cyclic++) {
				skip = 21;
				if ((j = BinaryUtils.byteToInt(encoded[idx])) < 200) {
					if (cyclic % 3 == 0) {
						skip = -22;
					} else if (cyclic % 5 == 0) {
						skip = -33;
					} else if (cyclic % 7 == 0) {
						skip = -44;
					}
				} else {
					skip = 0;
				}
				decoded.append((char) (j + skip));
			}
			str = decoded.toString();
		}
		return str;
	}

	/**
	 * Returns the path for a local resource file.
	 * 
	 * @param fileName
	 *            the file name.
	 * @return the system path of a resource file.
	 */
	static String getAppFile(String fileName) {
		String separator = "\\";
		String userHome = null;
		String appFilePath = null;
		File appFolder = null;
		try {
			// The separator is inferred from the home path: any '/' means '/', otherwise '\'. A
			// null home falls back to "C:\".
			if ((userHome = System.getProperty("user.home")) == null) {
				userHome = "C:\\";
			} else {
				if (userHome.indexOf("/") != -1) {
					separator = "/";
				}
			}
			if (!(userHome.endsWith(separator))) {
				userHome += separator;
			}
			appFilePath = String.format("%sinvestcharts", userHome);
			// Only one folder level is created, and the path is returned even if creation fails.
			// Home /home/u gives /home/u/selsatec/<fileName>.
			if (!((appFolder = new File(appFilePath)).exists())) {
				appFolder.mkdir();
			}
			appFilePath = String.format("%s%s%s", appFilePath, separator, fileName);
		} catch (Exception error) {
			appFilePath = null;
		}
		return appFilePath;
	}

	/**
	 * Returns the path for the desktop shortcut.
	 * 
	 * @return the path for the app-shortcut.
	 */
	static String getDesktopShortcut() {
		String directoryPath = null;
		String userHome = null;
		String separator = "\\";
		String desktopShortcutPath = null;
		File file = null;
		try {
			// A path is returned only when the Desktop folder exists; the SelsaTec.exe file
			// itself is not checked.
			if ((userHome = System.getProperty("user.home")) != null) {
				if (userHome.indexOf("/") != -1) {
					separator = "/";
				}
				if (!(userHome.endsWith(separator))) {
					userHome += separator;
				}
				directoryPath = String.format("%sDesktop", userHome);
				if ((file = new File(directoryPath)).exists()) {
					desktopShortcutPath = String.format("%s%sSelsaTec.exe", directoryPath, separator);
				}
			}
		} catch (Exception error) {
			desktopShortcutPath = null;
		}
		return desktopShortcutPath;
	}

	/**
	 * Gets the correct path for the application <i>.jar</i> file.
	 * 
	 * @return the path for the application <i>.jar</i> file.
	 */
	static String getJarPath() {
		String path = null;
		try {
			// On Windows the jar is expected in the working directory. Elsewhere its path comes
			// from the desktop shortcut path, so it is null when there is no Desktop folder.
			if (isWindows) {
				path = new File("").getAbsolutePath();
				if (!(path.endsWith("\\")) && !(path.endsWith("/"))) {
					if (path.indexOf("\\") != -1) {
						path = path + "\\";
					} else {
						path = path + "/";
					}
				}
				path = path + "SelsaTec.jar";
			} else {
				path = getDesktopShortcut();
				if (path != null) {
                    path = path.replace(".exe", ".jar");
                }
			}
		} catch (Exception error) {
			path = null;
		}
		return path;
	}

	/**
	 * Returns the expected path for a Windows executable file.
	 * 
	 * @return the windows executable file path.
	 */
	static String getExePath() {
		String path = null;
		if ((path = getJarPath()) != null) {
            // replace changes every ".jar" in the path, including any in folder names.
            path = path.replace(".jar", ".exe");
        }
		return path;
	}

	/**
	 * Writes a file into the application data directory.
	 * 
	 * @param fileName
	 *            the file name.
	 * @param fileBytes
	 *            the file bytes.
	 * @return if the file was successfully written.
	 */
	static boolean writeAppFile(String fileName, byte[] fileBytes) {
		boolean success = true;
		String appFilePath = null;
		try {
			// A null path from getAppFile makes the stream constructor throw, which returns false.
			appFilePath = getAppFile(fileName);
			try (FileOutputStream writer = new FileOutputStream(appFilePath)) {
				writer.write(fileBytes);
			}
		} catch (Exception error) {
			success = false;
		}
		return success;
	}

	/**
	 * Reads a file into a byte buffer.
	 * 
	 * @param fileName
	 *            the file name.
	 * @return the file contents, as a byte array.
	 */
	static byte[] readFile(String fileName) {
		byte[] bytes = null;
		String filePath = null;
		try {
			filePath = getAppFile(fileName);
			// Any failure, including a missing file, returns null.
			bytes = Files.readAllBytes(Paths.get(filePath));
		} catch (Exception error) {
			bytes = null;
		}
		return bytes;
	}

	/**
	 * Verifies if the control cache file holds today's date.
	 * 
	 * @return if the control cache file is valid.
	 */
	static boolean isCacheValid() {
		byte[] buffer = null;
		StringBuffer cacheinfo = null;
		int idx = 0;
		try {
			// The file is read once and its text kept in cachedDbDate until clearCachedDates runs.
			// A leading zero byte is skipped; after that, reading stops at the first zero byte.
			if (cachedDbDate == null) {
				if ((buffer = readFile("CacheCtrl.db")) != null && buffer.length > 0) {
					cacheinfo = new StringBuffer(32);
					for (idx = 0; idx < buffer.length; idx++) {
						if (buffer[idx] != 0) {
							cacheinfo.append(BinaryUtils.byteToChar(buffer[idx]));
						}
						if (idx + 1 < buffer.length && buffer[idx + 1] == 0) {
							break;
						}
					}
					cachedDbDate = cacheinfo.toString();
				}
			}
			if (cachedDbDate != null) {
				// Valid only when the stored text equals today's DD/MM/YYYY string.
				if (cachedDbDate.equals(UiUtils.getTodayString())) {
					return true;
				}
			}
		} catch (Exception error) {
			return false;
		}
		return false;
	}

	/**
	 * Opens a URL in the default application for the platform.
	 * 
	 * @param parent
	 *            the parent component.
	 * @param url
	 *            the location URL.
	 */
	static void openUrl(Component parent, String url) {
		boolean failed = true;
		URL urlLocation = null;
		try {
			urlLocation = new URL(url);
			// An applet context opens the page itself. Otherwise the system browser is used only
			// when a host is set and BROWSE is supported, and nothing happens when either is
			// missing.
			if (AppController.getApplet() != null) {
				AppController.getApplet().getAppletContext().showDocument(urlLocation, "new");
			} else {
				if (AppController.getHost() != null) {
					Desktop desktop = null;
					if ((desktop = Desktop.getDesktop()).isSupported(Desktop.Action.BROWSE)) {
						desktop.browse(urlLocation.toURI());
					}
				}
			}
		} catch (Exception error) {
			// Reached only when a call above throws. The error dialog appears only if launching
			// firefox also fails, since exec returns a process or throws.
			failed = true;
			try {
				// the URL is passed as a single argument so it cannot add further options
				if (Runtime.getRuntime().exec(new String[] { "firefox", url }) != null) {
					failed = false;
				}
			} catch (Exception error2) {
			}
			if (failed) {
				JOptionPane.showMessageDialog(parent, "Não foi possível abrir o endereço solicitado.", "Atenção", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
