package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * The PNG images the program shows, as byte arrays (ImageIcon, ToolbarButton,
 * UiUtils.addIconButton). The art is not part of this source: every image is a blank, transparent
 * placeholder of 16 by 16 pixels.
 */
final class PngImageBank
{
	//Fields
	// Icons of the panels and frames:
	byte[] configIcon = blank();
	byte[] configureIcon = blank();
	byte[] duplicateIcon = blank();
	byte[] removeIcon = blank();
	byte[] settingsIcon = blank();
	byte[] smallPngC = blank();
	byte[] largePng = blank();
	
	// Arrows and calendars:
	static byte[] CALENDAR_ICON = blank();
	static byte[] calendarIcon = blank();
	static byte[] arrowDown = blank();
	static byte[] arrowUp = blank();
	static byte[] iconDown = blank();
	static byte[] iconUp = blank();
	static byte[] ascendingArrow = blank();
	static byte[] descendingArrow = blank();
	static byte[] indicatorImage = blank();
	
	// Tools of the chart toolbar:
	static byte[] normalModeIcon = blank();
	static byte[] cursorPositionIcon = blank();
	static byte[] magnetIcon = blank();
	static byte[] historyIcon = blank();
	static byte[] saveIcon = blank();
	static byte[] zoomInIcon = blank();
	static byte[] zoomOutIcon = blank();
	static byte[] text_highlighter_icon_512 = blank();
	static byte[] yValueIcon = blank();
	static byte[] lineIcon = blank();
	static byte[] horizontalLineIcon = blank();
	static byte[] channelIcon = blank();
	static byte[] rectangleIcon = blank();
	static byte[] triangleIcon = blank();
	static byte[] ellipseIcon = blank();
	static byte[] riskGainIcon = blank();
	static byte[] fibonacciPriceIcon = blank();
	static byte[] fibonacciProjectionIcon = blank();
	static byte[] fibonacciArcIcon = blank();
	static byte[] fibonacciFanIcon = blank();
	static byte[] gannFanIcon = blank();
	static byte[] speedLinesIcon = blank();
	static byte[] linearRegressionIcon = blank();
	static byte[] timeZonesIcon = blank();
	static byte[] tironeLevelsIcon = blank();
	static byte[] quadrantLinesIcon = blank();
	static byte[] pitchforkIcon = blank();
	static byte[] upArrowIcon = blank();
	static byte[] downArrowIcon = blank();
	static byte[] deleteIcon = blank();
	static byte[] topsBottomsIcon = blank();
	static byte[] percentVariationIcon = blank();
	static byte[] gripImage = blank();
	
	//Methods
	PngImageBank()
	{
		super();
	}
	
	// A transparent PNG image, the placeholder of each icon.
	private static byte[] blank()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try
		{
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", out);
		}
		catch (Exception e)
		{ }
		return out.toByteArray();
	}
	
} // end class
