/*
 * Takes a snapshot of one theme's colours and style flags into an object, so callers can hold
 * several themes' colours at once. load switches the shared ThemePalette to the requested theme,
 * copies its flags and Color fields, then switches the palette back. The no-argument constructor
 * snapshots whichever theme is active. The fields keep the Color objects as of that load, so later
 * palette changes reach them only through another load call.
 */
package unnamed;

import java.awt.Color;

class ThemeColors {
   /**
    * These defaults are overwritten by load, which both constructors call.
    */
   int index = 0;
   boolean lightMode = false;
   boolean roundedCorners = true;
   boolean shadowEnabled = true;
   
   /**
    * Each colour field takes the palette field of the same name, except textColor and sectionColor
    * as set in load.
    */
   Color backgroundColor;
   Color selectionBlue;
   Color accentColor;
   Color panelColor;
   Color titleColor;
   Color headerColor;
   Color borderColor;
   Color textColor;
   Color contrastColor;
   Color hoverColor;
   Color disabledColor;
   Color highlightColor;
   Color menuColor;
   Color iconColor;
   Color toolbarColor;
   Color inverseColor;
   Color labelColor;
   Color tabColor;
   Color buttonColor;
   Color listColor;
   Color scrollColor;
   Color treeColor;
   Color tooltipColor;
   Color linkColor;
   Color visitedColor;
   Color focusRingColor;
   Color gridColor;
   Color checkColor;
   Color radioColor;
   Color sliderColor;
   Color fieldColor;
   Color foreColor;
   Color captionColor;
   Color okColor;
   Color shadowColor;
   Color hintColor;
   Color caretColor;
   Color warnColor;
   Color separatorColor;
   Color errorColor;
   Color addColor;
   Color removeColor;
   Color onColor;
   Color offColor;
   Color activeColor;
   Color sectionColor;
   Color selectedColor;
   Color alertColor;
   Color rowColor;
   Color dangerColor;
   Color infoColor;
   Color noticeColor;
   Color violetAccent;
   Color orangeAccent;
   Color cyanAccent;
   Color yellowAccent;
   Color cyanTwo;
   Color blueAccent;
   Color orangeTwo;
   Color progressColor;
   Color orangeThree;
   Color subtleColor;
   Color dividerColor;
   Color trackColor;
   Color thumbColor;
   Color pressedColor;
   Color greenDim;
   Color blueDim;
   Color greenShade;
   Color greenBright;
   Color blueBright;
   Color redBright;
   Color greenMuted;
   Color blueMuted;
   Color redMuted;
   Color tealMuted;
   Color redTwo;
   Color greenTwo;
   Color blueTwo;
   Color redThree;
   Color tealTwo;
   Color redFour;
   Color greenThree;
   Color orangeBright;
   Color tealThree;
   Color redFive;
   Color greenFour;
   Color greenSoft;
   Color redSoft;
   Color cyanSoft;
   Color greenPale;
   Color redPale;
   Color backgroundTint;
   Color blueHighlight;
   Color magentaAccent;

   /**
    * Loading the active theme applies it again and then restores it, leaving the palette on the
    * same theme.
    */
   ThemeColors() {
		this.load(ThemePalette.getThemeId());
	}

	/**
	 * themeId goes to ThemePalette.applyTheme as given; no range check happens here.
	 */
	ThemeColors(int themeId) {
		this.load(themeId);
	}

	boolean isLightMode() {
		return this.lightMode;
	}

	boolean isRoundedCorners() {
		return this.roundedCorners;
	}

	boolean isShadowEnabled() {
		return this.shadowEnabled;
	}

	/**
	 * The id last passed to load, stored before the theme is applied.
	 */
	int getIndex() {
		return this.index;
	}

	// Copies the palette of the given theme, then restores the previously active theme.
	synchronized void load(int themeId) {
		// Read before applyTheme changes the shared palette, so the restore at the end returns to
		// the theme active on entry.
		int previousThemeId = ThemePalette.getThemeId();
		this.index = themeId;
		// Until the restore, the shared palette shows themeId to any code reading ThemePalette;
		// synchronized only orders load calls on this one instance.
		ThemePalette.applyTheme(themeId);
		// Flags are read after applyTheme, so they describe themeId.
		this.lightMode = ThemePalette.isLightMode();
		this.roundedCorners = ThemePalette.isRoundedCorners();
		this.shadowEnabled = ThemePalette.isShadowEnabled();
		// References are copied, not colours; java.awt.Color instances are immutable, so sharing
		// them with the palette is enough.
		this.backgroundColor = ThemePalette.backgroundColor;
		this.selectionBlue = ThemePalette.selectionBlue;
		this.accentColor = ThemePalette.accentColor;
		this.panelColor = ThemePalette.panelColor;
		this.titleColor = ThemePalette.titleColor;
		this.headerColor = ThemePalette.headerColor;
		this.borderColor = ThemePalette.borderColor;
		// The chart's text colour (header, date field, axis, tooltips, legends) is the palette's
		// caret colour, dark on the light backgrounds and light on the dark ones; the contrast
		// colour is white in the light themes too.
		this.textColor = ThemePalette.caretColor;
		this.contrastColor = ThemePalette.contrastColor;
		this.hoverColor = ThemePalette.hoverColor;
		this.disabledColor = ThemePalette.disabledColor;
		this.highlightColor = ThemePalette.highlightColor;
		this.menuColor = ThemePalette.menuColor;
		this.iconColor = ThemePalette.iconColor;
		this.toolbarColor = ThemePalette.toolbarColor;
		this.inverseColor = ThemePalette.inverseColor;
		this.labelColor = ThemePalette.labelColor;
		this.tabColor = ThemePalette.tabColor;
		this.buttonColor = ThemePalette.buttonColor;
		this.listColor = ThemePalette.listColor;
		this.scrollColor = ThemePalette.scrollColor;
		this.treeColor = ThemePalette.treeColor;
		this.tooltipColor = ThemePalette.tooltipColor;
		this.linkColor = ThemePalette.linkColor;
		this.visitedColor = ThemePalette.visitedColor;
		this.focusRingColor = ThemePalette.focusRingColor;
		this.gridColor = ThemePalette.gridColor;
		this.checkColor = ThemePalette.checkColor;
		this.radioColor = ThemePalette.radioColor;
		this.sliderColor = ThemePalette.sliderColor;
		this.fieldColor = ThemePalette.fieldColor;
		this.foreColor = ThemePalette.foreColor;
		this.captionColor = ThemePalette.captionColor;
		this.okColor = ThemePalette.okColor;
		this.shadowColor = ThemePalette.shadowColor;
		this.hintColor = ThemePalette.hintColor;
		// Same palette colour as textColor.
		this.caretColor = ThemePalette.caretColor;
		this.warnColor = ThemePalette.warnColor;
		this.separatorColor = ThemePalette.separatorColor;
		this.errorColor = ThemePalette.errorColor;
		this.addColor = ThemePalette.addColor;
		this.removeColor = ThemePalette.removeColor;
		this.onColor = ThemePalette.onColor;
		this.offColor = ThemePalette.offColor;
		this.activeColor = ThemePalette.activeColor;
		// sectionColor comes from the palette's negativeColor field, not one named sectionColor.
		this.sectionColor = ThemePalette.negativeColor;
		this.selectedColor = ThemePalette.selectedColor;
		this.alertColor = ThemePalette.alertColor;
		this.rowColor = ThemePalette.rowColor;
		this.dangerColor = ThemePalette.dangerColor;
		this.infoColor = ThemePalette.infoColor;
		this.noticeColor = ThemePalette.noticeColor;
		// The named accent and shade colours copy straight across; adding a palette colour means
		// adding a field above and a line here.
		this.violetAccent = ThemePalette.violetAccent;
		this.orangeAccent = ThemePalette.orangeAccent;
		this.cyanAccent = ThemePalette.cyanAccent;
		this.yellowAccent = ThemePalette.yellowAccent;
		this.cyanTwo = ThemePalette.cyanTwo;
		this.blueAccent = ThemePalette.blueAccent;
		this.orangeTwo = ThemePalette.orangeTwo;
		this.progressColor = ThemePalette.progressColor;
		this.orangeThree = ThemePalette.orangeThree;
		this.subtleColor = ThemePalette.subtleColor;
		this.dividerColor = ThemePalette.dividerColor;
		this.trackColor = ThemePalette.trackColor;
		this.thumbColor = ThemePalette.thumbColor;
		this.pressedColor = ThemePalette.pressedColor;
		this.greenDim = ThemePalette.greenDim;
		this.blueDim = ThemePalette.blueDim;
		this.greenShade = ThemePalette.greenShade;
		this.greenBright = ThemePalette.greenBright;
		this.blueBright = ThemePalette.blueBright;
		this.redBright = ThemePalette.redBright;
		this.greenMuted = ThemePalette.greenMuted;
		this.blueMuted = ThemePalette.blueMuted;
		this.redMuted = ThemePalette.redMuted;
		this.tealMuted = ThemePalette.tealMuted;
		this.redTwo = ThemePalette.redTwo;
		this.greenTwo = ThemePalette.greenTwo;
		this.blueTwo = ThemePalette.blueTwo;
		this.redThree = ThemePalette.redThree;
		this.tealTwo = ThemePalette.tealTwo;
		this.redFour = ThemePalette.redFour;
		this.greenThree = ThemePalette.greenThree;
		this.orangeBright = ThemePalette.orangeBright;
		this.tealThree = ThemePalette.tealThree;
		this.redFive = ThemePalette.redFive;
		this.greenFour = ThemePalette.greenFour;
		this.greenSoft = ThemePalette.greenSoft;
		this.redSoft = ThemePalette.redSoft;
		this.cyanSoft = ThemePalette.cyanSoft;
		this.greenPale = ThemePalette.greenPale;
		this.redPale = ThemePalette.redPale;
		this.backgroundTint = ThemePalette.backgroundTint;
		this.blueHighlight = ThemePalette.blueHighlight;
		this.magentaAccent = ThemePalette.magentaAccent;
		// Restores the theme read on entry; if a call above throws, this line is skipped and the
		// palette stays on themeId.
		ThemePalette.applyTheme(previousThemeId);
	}
}
