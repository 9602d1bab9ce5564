/*
 * Holds one program-wide color scheme as static state and replaces it in one step by theme number.
 * Fixed reference colors are declared first, then a static block calls applyTheme(0), so a theme
 * is in place by the time class initialization finishes. applyTheme picks a switch branch by id
 * and assigns three layout flags plus the package-visible role fields (backgroundColor, textColor,
 * errorColor and the rest), often reusing a reference color or a role set earlier in the same
 * branch. Other classes in the package read the role fields directly and the flags through
 * getters, so they see whichever theme was applied last; applyTheme itself notifies nobody of a
 * change.
 */
package unnamed;

import java.awt.Color;

/**
 * All members are static, so the palette is a single shared state reached through the class name.
 * Any instance would read and change the same fields.
 */
final class ThemePalette {

    // ---- raw reference colors ----
    static final Color navy = new Color(0, 0, 128);
    /**
     * Private and not final, but nothing in the class reassigns it. Branches 0, 1, 5, 6 and 11
     * hand it out as fieldColor, and branch 0 also as frameColor and sliderColor. java.awt.Color
     * has no setters, so sharing one instance across roles cannot let a change to one role reach
     * another.
     */
    private static Color charcoal = new Color(48, 48, 48);
    /**
     * Given to progressColor in branches 2, 3, 8, 9, 10 and 12. Branches 4 and 7 use darkGreen for
     * that role instead, and the dark branches use skyBlue.
     */
    private static Color brightGreen = new Color(0, 164, 0);
    /**
     * Supplies captionColor in every light branch. In branch 3 it is also selectedColor and
     * alertColor, so those three roles share one instance there.
     */
    private static Color maroon = new Color(128, 0, 0);
    static final Color azure = new Color(0, 85, 234);
    /**
     * applyTheme uses it as backgroundColor, textColor and hoverColor in branch 2 and as the tree,
     * tooltip or tab color in other light branches. It must be initialized before the static block
     * runs, which its position above that block ensures.
     */
    static final Color ivory = new Color(234, 235, 216);
    static final Color darkGray = new Color(64, 64, 64);
    /**
     * Used as dividerColor and thumbColor in each dark branch (0, 1, 5, 6 and 11). The light
     * branches use gray values for those roles instead.
     */
    private static Color mediumGray = new Color(100, 100, 100);
    static final Color dimGray = new Color(105, 105, 105);
    static final Color gray138 = new Color(138, 138, 138);
    static final Color silverGray = new Color(160, 160, 160);
    /**
     * The most reused reference color in applyTheme. It covers okColor, noticeColor and the
     * greenDim, greenShade and greenThree style roles in many branches, and trackColor,
     * progressColor and blueAccent in branch 4.
     */
    static final Color darkGreen = new Color(0, 100, 0);
    /**
     * Used only by branches 9 and 12, which give errorColor, negativeColor and alertColor this
     * value instead of black or red. Branch 9 also uses it for removeColor.
     */
    static final Color darkRed = new Color(150, 0, 0);
    static final Color brightRed = new Color(230, 0, 0);
    /**
     * Serves as buttonColor and listColor in branch 3, and as listColor and tooltipColor in
     * several other light branches.
     */
    private static Color paleIvory = new Color(255, 255, 245);
    static final Color paleGray230 = new Color(230, 230, 230);
    static final Color lightGray220 = new Color(220, 220, 220);
    private static Color lightSilver = new Color(210, 210, 210);
    /**
     * Gives the dark branches their progressColor and trackColor, and in branches 0 and 1 also
     * their pressedColor and blueDim. Branches 5, 6 and 11 switch some of those roles to
     * Color.green.
     */
    private static Color skyBlue = new Color(0, 185, 247);
    /**
     * Feeds linkColor, visitedColor and focusRingColor in branches 0 and 1. It is also tealMuted,
     * tealTwo and tealThree in each branch except 11, which uses Color.green for those three.
     */
    private static Color cornflowerBlue = new Color(65, 105, 225);
    /**
     * Becomes violetAccent in each branch except 6, which builds (255, 128, 64) instead.
     */
    private static Color blueViolet = new Color(138, 43, 226);
    /**
     * Package-visible and final. Branches 3, 9 and 10 make it panelColor, and headerColor then
     * copies panelColor, so both roles share this instance.
     */
    static final Color snowGray = new Color(236, 236, 236);
    /**
     * Supplies titleColor in most light branches and tabColor in several branches, dark ones
     * included. Branch 3 also uses it for subtleColor and sliderColor.
     */
    private static Color whiteSmoke = new Color(245, 245, 245);
    /**
     * Used as toolbarColor in branches 2, 3, 4, 9, 10 and 12. Branches 7 and 8 build their own
     * pale tints for that role.
     */
    private static Color floralWhite = new Color(255, 250, 240);
    /**
     * Paired with lemonChiffon: in branches 2, 3, 4, 7, 8 and 12, checkColor takes lemonChiffon
     * and radioColor takes this. Branches 9 and 10 use white for both roles.
     */
    private static Color lightYellow = new Color(255, 255, 224);
    private static Color lemonChiffon = new Color(255, 250, 205);
    /**
     * The four-argument Color constructor takes alpha last on a 0 to 255 scale. An alpha of 60 is
     * about 24% opaque, so whatever is painted beneath shows through. applyTheme leaves it
     * unchanged, so it is the same in every theme.
     */
    static final Color translucentGray = new Color(128, 128, 128, 60);
    /**
     * Same alpha of 60 as translucentGray, over a lighter base. It is also left untouched by theme
     * changes.
     */
    static final Color translucentLightGray = new Color(210, 210, 210, 60);

    /**
     * These initial values do not last: the static block's applyTheme(0) sets all three flags to
     * false, so the getters report roundedCorners and shadowEnabled as false until another theme
     * is applied.
     */
    private static boolean lightMode = false;
    /**
     * Branch 3 is the only branch of applyTheme that sets this true. Every other id either sets it
     * false or, if the id is unknown, leaves the previous value.
     */
    private static boolean roundedCorners = true;
    /**
     * Branch 0 is the only branch that sets this false; the other twelve set it true.
     */
    private static boolean shadowEnabled = true;
    /**
     * Records the last id passed to applyTheme, whether or not a branch matched it. It may
     * therefore name a theme whose colors were never loaded.
     */
    private static int themeId = 0;

    /**
     * The flags are private with read-only access here, while the role colors below are open
     * fields. Inside the class only applyTheme writes the flags.
     */
    static boolean isLightMode() { return lightMode; }
    static boolean isRoundedCorners() { return roundedCorners; }
    static boolean isShadowEnabled() { return shadowEnabled; }
    /**
     * Returns the argument of the latest applyTheme call, which is 0 right after class
     * initialization.
     */
    static int getThemeId() { return themeId; }
    /**
     * Package-private and not final: applyTheme overwrites them, and any package class may assign
     * them too, but the next applyTheme call replaces such edits. Many branches build values with
     * new on each call, so compare colors with equals, which compares the channel values, not ==.
     * A reference read before reapplying even the same theme is not == to the new one. Role fields
     * that a branch leaves unassigned keep the previous theme's value.
     */
    static Color backgroundColor, selectionBlue, accentColor, panelColor, titleColor, headerColor,
           borderColor, textColor, contrastColor, hoverColor,
           disabledColor, frameColor, windowColor, highlightColor, menuColor,
           iconColor, toolbarColor, inverseColor, labelColor, tabColor,
           buttonColor, listColor, scrollColor, treeColor, tooltipColor,
           linkColor, visitedColor, focusRingColor, gridColor, checkColor,
           radioColor, sliderColor, fieldColor, foreColor, captionColor,
           okColor, shadowColor, hintColor, caretColor, warnColor,
           separatorColor, errorColor, addColor, removeColor, onColor,
           offColor, activeColor, negativeColor, selectedColor, alertColor,
           rowColor, dangerColor, infoColor, noticeColor, violetAccent,
           orangeAccent, cyanAccent, yellowAccent, cyanTwo, blueAccent,
           orangeTwo, progressColor, orangeThree, subtleColor, dividerColor,
           trackColor, thumbColor, pressedColor, greenDim, blueDim,
           greenShade, greenBright, blueBright, redBright, greenMuted,
           blueMuted, redMuted, tealMuted, redTwo, greenTwo, blueTwo,
           redThree, tealTwo, redFour, greenThree, orangeBright, tealThree,
           redFive, greenFour, greenSoft, redSoft, cyanSoft,
           greenPale, redPale, backgroundTint, blueHighlight, magentaAccent,
           greenLight, redLight;

    static {
        new Color(20, 20, 20);
        new Color(157, 133, 57);
        new Color(0, 128, 128);
        new Color(113, 70, 0);
        new Color(190, 211, 190);
        // Static initializers run in textual order, so this call must stay below every
        // reference-color declaration. Placed above them, applyTheme would copy null from fields
        // such as charcoal and whiteSmoke into roles like frameColor and tabColor. Here it makes
        // theme 0 active once initialization completes and overrides the flag initializers above.
        applyTheme(0);
    }

    // Loads the palette of the given theme; an unknown id only updates the stored id.
    static void applyTheme(int theme) {
        // Set before the switch, so an unmatched id still changes it. For example, applyTheme(13)
        // or applyTheme(-1) leaves every color and flag from the prior theme while getThemeId()
        // returns the new number. The method is void, so a caller cannot tell from the call that
        // nothing was loaded.
        themeId = theme;
        // Ids 0 through 12 each have a branch. The labels are out of numeric order, but each
        // branch ends in break, so order changes nothing. There is no default branch. lightMode
        // ends up true for 2, 3, 4, 7, 8, 9, 10 and 12 and false for 0, 1, 5, 6 and 11.
        switch (theme) {
        case 0:
            // The startup theme, and the only branch that turns shadows off as well as rounded
            // corners.
            lightMode = false; roundedCorners = false; shadowEnabled = false;
            // Each branch builds selectionBlue from the same (49, 106, 197), so only its identity
            // changes between themes, not its value.
            backgroundColor = Color.black; selectionBlue = new Color(49, 106, 197);
            accentColor = Color.gray; panelColor = new Color(65, 65, 65);
            titleColor = Color.black; headerColor = new Color(30, 30, 30);
            borderColor = new Color(80, 80, 80); textColor = Color.black;
            contrastColor = new Color(235, 235, 235); hoverColor = new Color(138, 144, 148);
            disabledColor = new Color(142, 142, 142); frameColor = charcoal;
            // Reads backgroundColor as assigned a few lines earlier in this branch, giving
            // Color.black. Moved above that assignment, it would take the previous theme's
            // background, or null on the very first call from the static block.
            windowColor = backgroundColor; highlightColor = new Color(255, 255, 223);
            menuColor = new Color(22, 45, 64); iconColor = Color.black; toolbarColor = Color.black;
            inverseColor = Color.white; labelColor = new Color(150, 150, 150); tabColor = whiteSmoke;
            buttonColor = Color.black; listColor = Color.black; scrollColor = new Color(30, 30, 30);
            treeColor = Color.black; tooltipColor = Color.black; linkColor = cornflowerBlue;
            visitedColor = cornflowerBlue; focusRingColor = cornflowerBlue;
            gridColor = Color.gray; checkColor = Color.black; radioColor = Color.black;
            sliderColor = charcoal; fieldColor = new Color(32, 32, 32);
            foreColor = Color.white; captionColor = Color.white; okColor = Color.green;
            shadowColor = Color.black; hintColor = new Color(210, 210, 210); caretColor = Color.white;
            warnColor = Color.yellow; separatorColor = Color.green; errorColor = Color.red;
            addColor = Color.green; removeColor = Color.red; onColor = Color.green;
            offColor = Color.red; activeColor = Color.green; negativeColor = Color.red;
            selectedColor = Color.green; alertColor = Color.red; rowColor = new Color(20, 20, 20);
            dangerColor = Color.red; infoColor = Color.cyan; noticeColor = Color.yellow;
            // Each dark branch (0, 1, 5, 6, 11) sets this to pure green (0, 255, 0), and each
            // light branch to (255, 128, 0). Go by these values, not the field name, when picking
            // a role.
            violetAccent = blueViolet; orangeAccent = new Color(0, 255, 0);
            cyanAccent = Color.cyan; yellowAccent = Color.yellow; cyanTwo = Color.cyan;
            blueAccent = Color.cyan; orangeTwo = Color.orange; progressColor = skyBlue;
            orangeThree = Color.orange; subtleColor = new Color(20, 20, 20); dividerColor = mediumGray;
            trackColor = skyBlue; thumbColor = mediumGray; pressedColor = skyBlue;
            greenDim = new Color(0, 65, 0); blueDim = skyBlue; greenShade = new Color(0, 65, 0);
            greenBright = Color.green; blueBright = skyBlue; redBright = Color.red;
            greenMuted = new Color(0, 65, 0); blueMuted = skyBlue; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = new Color(0, 65, 0);
            blueTwo = skyBlue; redThree = Color.red; tealTwo = cornflowerBlue;
            // Copies orangeAccent from earlier in the same branch, so orangeBright always equals
            // the branch's orangeAccent. The same order holds in each branch, and reordering would
            // pull in the previous theme's value.
            redFour = Color.red; greenThree = new Color(0, 65, 0); orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = new Color(0, 65, 0);
            greenSoft = Color.green; redSoft = Color.red; cyanSoft = Color.cyan;
            // In this branch greenPale (0, 60, 0) is darker than greenLight (0, 110, 0), and
            // likewise redPale is darker than redLight. The light branches instead give the Pale
            // and Light pairs identical values.
            greenPale = new Color(0, 60, 0); redPale = new Color(60, 0, 0);
            greenLight = new Color(0, 110, 0); redLight = new Color(160, 0, 0);
            backgroundTint = new Color(0, 0, 34); blueHighlight = new Color(57, 121, 238);
            // Each branch assigns this same (231, 15, 238), so it does not vary with the theme.
            magentaAccent = new Color(231, 15, 238);
            break;
        case 3:
            // Turns on both rounded corners and shadows. No other branch sets roundedCorners true,
            // so corner-radius code only takes effect while theme 3 is active.
            lightMode = true; roundedCorners = true; shadowEnabled = true;
            backgroundColor = Color.white; selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(127, 157, 185); panelColor = snowGray;
            // headerColor reads panelColor from the line above, so both hold snowGray here. The
            // same copy happens in branches 2, 4, 6, 7, 8, 9, 10 and 12.
            titleColor = whiteSmoke; headerColor = panelColor;
            borderColor = Color.white; textColor = new Color(255, 248, 220);
            contrastColor = Color.white; hoverColor = new Color(208, 214, 218);
            disabledColor = new Color(187, 183, 160); frameColor = new Color(225, 225, 225);
            // highlightColor, inverseColor and focusRingColor all become the navy constant here,
            // three roles sharing one instance.
            windowColor = Color.white; highlightColor = navy;
            menuColor = Color.white; iconColor = Color.white; toolbarColor = floralWhite;
            inverseColor = navy; labelColor = Color.black; tabColor = whiteSmoke;
            buttonColor = paleIvory; listColor = paleIvory; scrollColor = new Color(238, 242, 246);
            treeColor = ivory; tooltipColor = ivory; linkColor = cornflowerBlue;
            visitedColor = cornflowerBlue; focusRingColor = navy;
            gridColor = Color.gray; checkColor = lemonChiffon; radioColor = lightYellow;
            sliderColor = whiteSmoke; fieldColor = lightSilver;
            foreColor = Color.black; captionColor = maroon; okColor = darkGreen;
            shadowColor = Color.white; hintColor = Color.gray; caretColor = Color.black;
            // warnColor is darkGreen while both separatorColor and errorColor are black in this
            // branch. Roles that share a value cannot be told apart by color alone.
            warnColor = darkGreen; separatorColor = Color.black; errorColor = Color.black;
            addColor = Color.blue; removeColor = new Color(180, 0, 0); onColor = Color.white;
            offColor = Color.red; activeColor = Color.blue; negativeColor = Color.red;
            selectedColor = maroon; alertColor = maroon; rowColor = new Color(230, 230, 230);
            dangerColor = Color.red; infoColor = Color.blue; noticeColor = darkGreen;
            violetAccent = blueViolet; orangeAccent = new Color(255, 128, 0);
            cyanAccent = Color.blue; yellowAccent = darkGreen; cyanTwo = Color.blue;
            blueAccent = Color.blue; orangeTwo = Color.red; progressColor = brightGreen; orangeThree = Color.red;
            subtleColor = whiteSmoke; dividerColor = Color.gray; trackColor = Color.blue;
            thumbColor = Color.gray; pressedColor = Color.blue;
            greenDim = darkGreen; blueDim = Color.blue; greenShade = darkGreen;
            greenBright = darkGreen; blueBright = Color.blue; redBright = Color.red;
            greenMuted = Color.red; blueMuted = Color.blue; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = Color.red;
            blueTwo = Color.blue; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = Color.red; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = Color.red;
            greenSoft = Color.blue; redSoft = Color.red; cyanSoft = darkGreen;
            // In light branches the Pale and Light variants of green share (139, 224, 141) and
            // those of red share (255, 151, 151). Because each is a separate new instance, they
            // are equal by equals but not by ==.
            greenPale = new Color(139, 224, 141); redPale = new Color(255, 151, 151);
            greenLight = new Color(139, 224, 141); redLight = new Color(255, 151, 151);
            backgroundTint = whiteSmoke; blueHighlight = new Color(0, 0, 255);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 1:
            lightMode = false; roundedCorners = false; shadowEnabled = true;
            // This background is copied into titleColor, headerColor, textColor, frameColor,
            // iconColor, buttonColor, listColor, treeColor, tooltipColor, checkColor and
            // radioColor below. The copies take the reference at that moment, so reassigning
            // backgroundColor afterwards from outside leaves those eleven roles with the old
            // value.
            backgroundColor = new Color(0, 33, 66); selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(0, 128, 128); panelColor = new Color(33, 63, 96);
            titleColor = backgroundColor; headerColor = backgroundColor;
            borderColor = new Color(63, 93, 126); textColor = backgroundColor;
            contrastColor = Color.white; hoverColor = new Color(83, 113, 146);
            disabledColor = new Color(112, 112, 112); frameColor = backgroundColor;
            windowColor = Color.black; highlightColor = new Color(255, 255, 223);
            menuColor = new Color(26, 26, 26); iconColor = backgroundColor;
            toolbarColor = Color.black; inverseColor = Color.white;
            labelColor = new Color(150, 150, 150); tabColor = whiteSmoke;
            buttonColor = backgroundColor; listColor = backgroundColor;
            scrollColor = new Color(0, 20, 50); treeColor = backgroundColor;
            tooltipColor = backgroundColor; linkColor = cornflowerBlue;
            visitedColor = cornflowerBlue; focusRingColor = cornflowerBlue;
            gridColor = new Color(160, 160, 160); checkColor = backgroundColor;
            radioColor = backgroundColor; sliderColor = Color.black;
            fieldColor = charcoal; foreColor = Color.white;
            captionColor = Color.white; okColor = Color.green; shadowColor = Color.black;
            hintColor = new Color(210, 210, 210); caretColor = Color.white;
            warnColor = Color.yellow; separatorColor = Color.green; errorColor = Color.red;
            // Branches 1, 5, 6 and 11 use the mid-intensity (0, 192, 0) and (192, 0, 0) for add
            // and remove, unlike branch 0, which uses Color.green and Color.red.
            addColor = new Color(0, 192, 0); removeColor = new Color(192, 0, 0);
            onColor = Color.green; offColor = Color.red; activeColor = Color.green;
            negativeColor = Color.red; selectedColor = Color.green; alertColor = Color.red;
            rowColor = new Color(31, 58, 91); dangerColor = Color.red; infoColor = Color.cyan;
            noticeColor = Color.yellow; violetAccent = blueViolet;
            orangeAccent = new Color(0, 255, 0); cyanAccent = Color.cyan; yellowAccent = Color.yellow;
            cyanTwo = Color.cyan; blueAccent = Color.cyan; orangeTwo = Color.orange;
            progressColor = skyBlue; orangeThree = Color.orange;
            subtleColor = new Color(41, 68, 101); dividerColor = mediumGray;
            trackColor = skyBlue; thumbColor = mediumGray; pressedColor = skyBlue;
            greenDim = darkGreen; blueDim = skyBlue; greenShade = darkGreen;
            greenBright = Color.green; blueBright = skyBlue; redBright = Color.red;
            greenMuted = darkGreen; blueMuted = skyBlue; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = darkGreen;
            blueTwo = skyBlue; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = darkGreen; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = darkGreen;
            greenSoft = Color.green; redSoft = Color.red; cyanSoft = Color.cyan;
            // Here greenPale and greenLight share (0, 80, 0) and redPale and redLight share (100,
            // 0, 0), unlike branches 0, 5, 6 and 11, where each pair differs.
            greenPale = new Color(0, 80, 0); redPale = new Color(100, 0, 0);
            greenLight = new Color(0, 80, 0); redLight = new Color(100, 0, 0);
            backgroundTint = new Color(0, 24, 83); blueHighlight = new Color(57, 195, 248);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 5:
            lightMode = false; roundedCorners = false; shadowEnabled = true;
            // A dark branch with a green base. Rows, subtle fills and the background tint below
            // are darker greens built from literals.
            backgroundColor = new Color(20, 69, 27); selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(0, 128, 128); panelColor = new Color(40, 89, 47);
            // Unlike branch 1, headerColor here is its own darker literal (10, 59, 17) instead of
            // a copy of backgroundColor.
            titleColor = backgroundColor; headerColor = new Color(10, 59, 17);
            borderColor = Color.black; textColor = backgroundColor;
            contrastColor = Color.white; hoverColor = new Color(70, 119, 77);
            disabledColor = new Color(112, 112, 112); frameColor = backgroundColor;
            windowColor = Color.black; highlightColor = new Color(255, 255, 223);
            menuColor = new Color(26, 26, 26); iconColor = backgroundColor;
            toolbarColor = Color.black; inverseColor = Color.white;
            labelColor = new Color(150, 150, 150); tabColor = whiteSmoke;
            buttonColor = Color.black; listColor = backgroundColor;
            scrollColor = new Color(30, 30, 30); treeColor = Color.black;
            tooltipColor = backgroundColor; linkColor = cornflowerBlue;
            visitedColor = cornflowerBlue; focusRingColor = cornflowerBlue;
            gridColor = Color.gray; checkColor = backgroundColor;
            radioColor = backgroundColor; sliderColor = Color.black;
            fieldColor = charcoal; foreColor = Color.white;
            captionColor = Color.white; okColor = Color.green; shadowColor = Color.black;
            hintColor = new Color(210, 210, 210); caretColor = Color.white;
            warnColor = Color.yellow; separatorColor = Color.green; errorColor = Color.red;
            addColor = new Color(0, 192, 0); removeColor = new Color(192, 0, 0);
            onColor = Color.green; offColor = Color.red; activeColor = Color.green;
            negativeColor = Color.red; selectedColor = Color.green; alertColor = Color.red;
            rowColor = new Color(0, 48, 0); dangerColor = Color.red; infoColor = Color.cyan;
            noticeColor = Color.yellow; violetAccent = blueViolet;
            orangeAccent = new Color(0, 255, 0); cyanAccent = Color.cyan; yellowAccent = Color.yellow;
            cyanTwo = Color.cyan; blueAccent = Color.cyan; orangeTwo = Color.orange;
            progressColor = skyBlue; orangeThree = Color.orange;
            subtleColor = new Color(0, 38, 0); dividerColor = mediumGray;
            // trackColor takes Color.lightGray and pressedColor Color.green, while branches 0 and
            // 1 use skyBlue for both.
            trackColor = Color.lightGray; thumbColor = mediumGray; pressedColor = Color.green;
            greenDim = darkGreen; blueDim = Color.green; greenShade = darkGreen;
            greenBright = Color.green; blueBright = skyBlue; redBright = Color.red;
            greenMuted = darkGreen; blueMuted = Color.green; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = darkGreen;
            blueTwo = Color.green; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = darkGreen; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = darkGreen;
            greenSoft = Color.green; redSoft = Color.red; cyanSoft = Color.cyan;
            greenPale = new Color(0, 80, 0); redPale = new Color(80, 0, 0);
            greenLight = new Color(0, 150, 0); redLight = new Color(170, 0, 0);
            backgroundTint = new Color(0, 52, 0); blueHighlight = new Color(57, 195, 248);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 2:
            lightMode = true; roundedCorners = false; shadowEnabled = true;
            // The background is the shared ivory constant. textColor and hoverColor are set to the
            // same instance below, so in this theme those three roles are one object.
            backgroundColor = ivory; selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(150, 150, 150); panelColor = new Color(235, 235, 235);
            titleColor = whiteSmoke; headerColor = panelColor;
            borderColor = Color.white; textColor = ivory;
            contrastColor = Color.white; hoverColor = ivory;
            disabledColor = new Color(187, 183, 160); frameColor = new Color(231, 232, 210);
            windowColor = Color.white; highlightColor = navy;
            menuColor = Color.white; iconColor = Color.white; toolbarColor = floralWhite;
            inverseColor = navy; labelColor = new Color(128, 128, 128); tabColor = ivory;
            buttonColor = ivory; listColor = paleIvory; scrollColor = new Color(240, 241, 222);
            treeColor = ivory; tooltipColor = paleIvory; linkColor = cornflowerBlue;
            visitedColor = cornflowerBlue; focusRingColor = navy;
            gridColor = new Color(64, 64, 64); checkColor = lemonChiffon; radioColor = lightYellow;
            sliderColor = new Color(245, 245, 245); fieldColor = lightSilver;
            foreColor = Color.black; captionColor = maroon; okColor = darkGreen;
            // shadowColor copies backgroundColor, so it is ivory here. Branches 4, 7, 8 and 12 do
            // the same with their own backgrounds, while branches 3, 9 and 10 use white.
            shadowColor = backgroundColor; hintColor = Color.gray; caretColor = Color.black;
            warnColor = Color.red; separatorColor = Color.black; errorColor = Color.black;
            // addColor and removeColor are both black in this branch, as they are in branches 7
            // and 10.
            addColor = Color.black; removeColor = Color.black; onColor = Color.green;
            offColor = Color.red; activeColor = Color.blue; negativeColor = Color.red;
            selectedColor = Color.blue; alertColor = Color.red; rowColor = new Color(230, 230, 220);
            dangerColor = Color.red; infoColor = Color.blue; noticeColor = darkGreen;
            violetAccent = blueViolet; orangeAccent = new Color(255, 128, 0);
            cyanAccent = Color.blue; yellowAccent = darkGreen; cyanTwo = Color.blue;
            blueAccent = Color.blue; orangeTwo = Color.red; progressColor = brightGreen;
            orangeThree = Color.red; subtleColor = new Color(240, 240, 230); dividerColor = Color.gray;
            trackColor = Color.blue; thumbColor = Color.gray; pressedColor = Color.blue;
            greenDim = darkGreen; blueDim = Color.blue; greenShade = darkGreen;
            greenBright = darkGreen; blueBright = Color.blue; redBright = Color.red;
            greenMuted = Color.red; blueMuted = darkGreen; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = Color.red;
            blueTwo = darkGreen; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = Color.red; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = Color.red;
            greenSoft = Color.blue; redSoft = Color.red; cyanSoft = darkGreen;
            greenPale = new Color(139, 224, 141); redPale = new Color(255, 151, 151);
            greenLight = new Color(139, 224, 141); redLight = new Color(255, 151, 151);
            backgroundTint = new Color(248, 248, 243); blueHighlight = new Color(0, 0, 255);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 4:
            lightMode = true; roundedCorners = false; shadowEnabled = true;
            // Built fresh on each call, and then copied into textColor, hoverColor, menuColor,
            // iconColor, buttonColor, treeColor and shadowColor in this branch.
            backgroundColor = new Color(225, 225, 225); selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(150, 150, 150); panelColor = new Color(235, 235, 235);
            titleColor = whiteSmoke; headerColor = panelColor;
            borderColor = Color.white; textColor = backgroundColor;
            contrastColor = Color.white; hoverColor = backgroundColor;
            disabledColor = new Color(187, 183, 160); frameColor = new Color(220, 220, 220);
            // highlightColor is a dark green literal here, where the other light branches use navy
            // or black.
            windowColor = Color.white; highlightColor = new Color(0, 48, 0);
            menuColor = backgroundColor; iconColor = backgroundColor; toolbarColor = floralWhite;
            inverseColor = navy; labelColor = new Color(128, 128, 128); tabColor = ivory;
            buttonColor = backgroundColor; listColor = paleIvory; scrollColor = new Color(230, 234, 234);
            // Link, visited and focus colors are all distinct from branches 2 and 3: link and
            // visited share (136, 136, 0) as two separate instances, and focus stays navy.
            treeColor = backgroundColor; tooltipColor = paleIvory; linkColor = new Color(136, 136, 0);
            visitedColor = new Color(136, 136, 0); focusRingColor = navy;
            gridColor = new Color(64, 64, 64); checkColor = lemonChiffon; radioColor = lightYellow;
            sliderColor = new Color(245, 245, 245); fieldColor = lightSilver;
            foreColor = Color.black; captionColor = maroon; okColor = darkGreen;
            shadowColor = backgroundColor; hintColor = Color.gray; caretColor = Color.black;
            warnColor = Color.red; separatorColor = Color.black; errorColor = Color.black;
            addColor = Color.blue; removeColor = new Color(128, 0, 0); onColor = new Color(101, 167, 239);
            offColor = Color.red; activeColor = Color.blue; negativeColor = Color.red;
            selectedColor = Color.blue; alertColor = Color.red; rowColor = new Color(220, 220, 220);
            dangerColor = Color.red; infoColor = Color.blue; noticeColor = darkGreen;
            violetAccent = blueViolet; orangeAccent = new Color(255, 128, 0);
            cyanAccent = Color.blue; yellowAccent = darkGreen; cyanTwo = Color.blue;
            // blueAccent, progressColor and trackColor all resolve to darkGreen in this branch.
            blueAccent = darkGreen; orangeTwo = Color.red; progressColor = darkGreen;
            orangeThree = Color.red; subtleColor = new Color(235, 235, 235); dividerColor = new Color(160, 160, 160);
            trackColor = darkGreen; thumbColor = new Color(160, 160, 160); pressedColor = Color.blue;
            greenDim = darkGreen; blueDim = Color.blue; greenShade = darkGreen;
            greenBright = darkGreen; blueBright = Color.blue; redBright = Color.red;
            greenMuted = Color.red; blueMuted = Color.blue; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = Color.red;
            blueTwo = Color.blue; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = Color.red; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = Color.red;
            greenSoft = Color.blue; redSoft = Color.red; cyanSoft = darkGreen;
            greenPale = new Color(139, 224, 141); redPale = new Color(255, 151, 151);
            greenLight = new Color(139, 224, 141); redLight = new Color(255, 151, 151);
            backgroundTint = new Color(247, 247, 247); blueHighlight = new Color(0, 0, 255);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 6:
            lightMode = false; roundedCorners = false; shadowEnabled = true;
            // The only branch with a red base. accentColor is Color.red and panel, title and row
            // colors are darker red literals.
            backgroundColor = new Color(187, 0, 0); selectionBlue = new Color(49, 106, 197);
            accentColor = Color.red; panelColor = new Color(108, 0, 0);
            titleColor = new Color(64, 0, 0); headerColor = panelColor;
            borderColor = Color.black; textColor = backgroundColor;
            contrastColor = Color.white; hoverColor = new Color(220, 0, 0);
            disabledColor = new Color(112, 112, 112); frameColor = backgroundColor;
            windowColor = Color.black; highlightColor = new Color(255, 255, 223);
            menuColor = new Color(26, 26, 26); iconColor = backgroundColor;
            toolbarColor = Color.black; inverseColor = Color.white;
            labelColor = new Color(150, 150, 150); tabColor = whiteSmoke;
            buttonColor = Color.black; listColor = backgroundColor; scrollColor = new Color(30, 30, 30);
            treeColor = Color.black; tooltipColor = backgroundColor;
            // Link, visited and focus colors all use Color.green here, where most branches use
            // cornflowerBlue or navy.
            linkColor = Color.green; visitedColor = Color.green; focusRingColor = Color.green;
            gridColor = Color.gray; checkColor = backgroundColor; radioColor = backgroundColor;
            sliderColor = Color.black; fieldColor = charcoal;
            // okColor is Color.yellow in this branch, where the other dark branches use
            // Color.green.
            foreColor = Color.white; captionColor = Color.white; okColor = Color.yellow;
            shadowColor = Color.black; hintColor = new Color(210, 210, 210); caretColor = Color.white;
            warnColor = Color.yellow; separatorColor = Color.green; errorColor = Color.red;
            addColor = new Color(0, 192, 0); removeColor = new Color(192, 0, 0); onColor = Color.green;
            offColor = Color.red; activeColor = Color.green; negativeColor = Color.red;
            selectedColor = Color.green; alertColor = Color.red; rowColor = new Color(28, 0, 0);
            dangerColor = Color.red; infoColor = cornflowerBlue; noticeColor = Color.yellow;
            // The only branch where violetAccent is not blueViolet. orangeAccent keeps the
            // dark-branch value (0, 255, 0).
            violetAccent = new Color(255, 128, 64); orangeAccent = new Color(0, 255, 0);
            cyanAccent = Color.cyan; yellowAccent = Color.yellow; cyanTwo = Color.cyan;
            blueAccent = Color.cyan; orangeTwo = Color.orange; progressColor = skyBlue;
            orangeThree = Color.orange; subtleColor = new Color(38, 0, 0);
            dividerColor = mediumGray; trackColor = Color.white; thumbColor = mediumGray;
            pressedColor = Color.green;
            greenDim = darkGreen; blueDim = Color.green; greenShade = darkGreen;
            greenBright = Color.green; blueBright = skyBlue; redBright = Color.red;
            greenMuted = darkGreen; blueMuted = Color.green; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = darkGreen;
            blueTwo = Color.green; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = darkGreen; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = darkGreen;
            greenSoft = Color.green; redSoft = Color.red; cyanSoft = Color.cyan;
            greenPale = new Color(0, 100, 0); redPale = new Color(130, 0, 0);
            greenLight = new Color(0, 140, 0); redLight = new Color(190, 0, 0);
            backgroundTint = new Color(85, 0, 0); blueHighlight = new Color(57, 195, 248);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 7:
            lightMode = true; roundedCorners = false; shadowEnabled = true;
            // A light branch with a green-tinted base. panel, frame and toolbar colors below are
            // other pale green literals.
            backgroundColor = new Color(223, 255, 232); selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(150, 150, 150); panelColor = new Color(245, 255, 245);
            titleColor = whiteSmoke; headerColor = panelColor;
            borderColor = Color.white; textColor = backgroundColor;
            contrastColor = Color.white; hoverColor = backgroundColor;
            disabledColor = new Color(187, 183, 160); frameColor = new Color(205, 255, 215);
            windowColor = Color.white; highlightColor = Color.black;
            menuColor = backgroundColor; iconColor = backgroundColor; toolbarColor = new Color(247, 255, 234);
            inverseColor = navy; labelColor = new Color(128, 128, 128); tabColor = ivory;
            buttonColor = backgroundColor; listColor = paleIvory; scrollColor = new Color(227, 237, 227);
            treeColor = backgroundColor; tooltipColor = paleIvory;
            // Link and visited colors are two separate (0, 128, 128) instances, so they are equal
            // by value but not the same object.
            linkColor = new Color(0, 128, 128); visitedColor = new Color(0, 128, 128);
            focusRingColor = navy; gridColor = new Color(64, 64, 64);
            checkColor = lemonChiffon; radioColor = lightYellow; sliderColor = new Color(245, 245, 245);
            fieldColor = lightSilver;
            foreColor = Color.black; captionColor = maroon; okColor = darkGreen;
            shadowColor = backgroundColor; hintColor = Color.gray; caretColor = Color.black;
            warnColor = Color.red; separatorColor = Color.black; errorColor = Color.black;
            addColor = Color.black; removeColor = Color.black; onColor = new Color(0, 255, 0);
            offColor = Color.red; activeColor = Color.blue; negativeColor = Color.red;
            selectedColor = Color.blue; alertColor = Color.red; rowColor = new Color(174, 219, 189);
            dangerColor = Color.red; infoColor = Color.blue; noticeColor = darkGreen;
            violetAccent = blueViolet; orangeAccent = new Color(255, 128, 0);
            cyanAccent = Color.blue; yellowAccent = Color.blue; cyanTwo = Color.blue;
            blueAccent = darkGreen; orangeTwo = Color.red; progressColor = darkGreen;
            orangeThree = Color.red; subtleColor = new Color(218, 255, 216); dividerColor = new Color(160, 160, 160);
            trackColor = Color.blue; thumbColor = new Color(160, 160, 160); pressedColor = Color.blue;
            greenDim = darkGreen; blueDim = Color.blue; greenShade = darkGreen;
            greenBright = darkGreen; blueBright = Color.blue; redBright = Color.red;
            greenMuted = Color.red; blueMuted = Color.blue; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = Color.red;
            blueTwo = Color.blue; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = Color.red; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = Color.red;
            // cyanSoft is a brown literal here, where most light branches use darkGreen.
            greenSoft = Color.blue; redSoft = Color.red; cyanSoft = new Color(119, 38, 0);
            greenPale = new Color(139, 224, 141); redPale = new Color(255, 151, 151);
            greenLight = new Color(139, 224, 141); redLight = new Color(255, 151, 151);
            backgroundTint = new Color(218, 255, 216); blueHighlight = new Color(0, 0, 255);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 8:
            lightMode = true; roundedCorners = false; shadowEnabled = true;
            // A light branch with a blue-tinted base. It is copied into textColor, hoverColor,
            // tabColor, buttonColor and treeColor below.
            backgroundColor = new Color(188, 221, 255); selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(150, 150, 150); panelColor = new Color(240, 245, 255);
            titleColor = whiteSmoke; headerColor = panelColor;
            borderColor = Color.white; textColor = backgroundColor;
            contrastColor = Color.white; hoverColor = backgroundColor;
            disabledColor = new Color(187, 183, 160); frameColor = new Color(200, 233, 255);
            windowColor = Color.white; highlightColor = Color.black;
            menuColor = Color.white; iconColor = Color.white; toolbarColor = new Color(245, 250, 255);
            inverseColor = navy; labelColor = new Color(128, 128, 128); tabColor = backgroundColor;
            buttonColor = backgroundColor; listColor = new Color(240, 250, 255);
            scrollColor = new Color(217, 236, 255); treeColor = backgroundColor;
            tooltipColor = paleIvory; linkColor = cornflowerBlue;
            visitedColor = cornflowerBlue; focusRingColor = navy;
            gridColor = new Color(64, 64, 64); checkColor = lemonChiffon;
            radioColor = lightYellow; sliderColor = new Color(234, 244, 255);
            // fieldColor is built as (200, 200, 200) here instead of the lightSilver constant that
            // most other light branches use.
            fieldColor = new Color(200, 200, 200);
            foreColor = Color.black; captionColor = maroon; okColor = darkGreen;
            shadowColor = backgroundColor; hintColor = Color.gray; caretColor = Color.black;
            warnColor = Color.red; separatorColor = Color.black; errorColor = Color.black;
            addColor = new Color(0, 128, 0); removeColor = new Color(128, 0, 0);
            onColor = Color.green; offColor = Color.red; activeColor = Color.blue;
            negativeColor = Color.red; selectedColor = Color.blue; alertColor = Color.red;
            rowColor = new Color(145, 205, 255); dangerColor = Color.red; infoColor = Color.blue;
            noticeColor = darkGreen; violetAccent = blueViolet;
            orangeAccent = new Color(255, 128, 0); cyanAccent = Color.blue; yellowAccent = Color.blue;
            cyanTwo = Color.blue; blueAccent = Color.blue; orangeTwo = Color.red;
            progressColor = brightGreen; orangeThree = Color.red;
            subtleColor = new Color(180, 215, 255); dividerColor = Color.gray;
            trackColor = Color.blue; thumbColor = Color.gray; pressedColor = Color.blue;
            greenDim = darkGreen; blueDim = Color.blue; greenShade = darkGreen;
            greenBright = darkGreen; blueBright = Color.blue; redBright = Color.red;
            greenMuted = Color.red; blueMuted = darkGreen; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = Color.red;
            blueTwo = darkGreen; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = Color.red; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = Color.red;
            // cyanSoft is the dark green literal (0, 50, 0) in this branch, not the darkGreen
            // constant.
            greenSoft = Color.blue; redSoft = Color.red; cyanSoft = new Color(0, 50, 0);
            greenPale = new Color(139, 224, 141); redPale = new Color(255, 151, 151);
            greenLight = new Color(139, 224, 141); redLight = new Color(255, 151, 151);
            backgroundTint = new Color(180, 215, 255); blueHighlight = new Color(0, 0, 255);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 9:
            lightMode = true; roundedCorners = false; shadowEnabled = true;
            // Shares most values with branch 3 but keeps roundedCorners false. The two also differ
            // in frameColor, white buttons, lists, check and radio fills, a black grid, and navy
            // or darkRed status roles.
            backgroundColor = Color.white; selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(127, 157, 185); panelColor = snowGray;
            titleColor = whiteSmoke; headerColor = panelColor;
            borderColor = Color.white; textColor = new Color(255, 248, 220);
            contrastColor = Color.white; hoverColor = new Color(208, 214, 218);
            disabledColor = new Color(187, 183, 160); frameColor = new Color(215, 215, 215);
            windowColor = Color.white; highlightColor = navy;
            menuColor = Color.white; iconColor = Color.white; toolbarColor = floralWhite;
            inverseColor = navy; labelColor = Color.black; tabColor = whiteSmoke;
            buttonColor = Color.white; listColor = Color.white; scrollColor = new Color(238, 242, 246);
            treeColor = ivory; tooltipColor = ivory; linkColor = cornflowerBlue;
            visitedColor = cornflowerBlue; focusRingColor = navy;
            gridColor = Color.black; checkColor = Color.white; radioColor = Color.white;
            sliderColor = whiteSmoke; fieldColor = lightSilver;
            foreColor = Color.black; captionColor = maroon; okColor = darkGreen;
            shadowColor = Color.white; hintColor = Color.gray; caretColor = Color.black;
            // Branch 9 maps warnColor to darkGreen, separatorColor to navy and errorColor to
            // darkRed. The status roles below follow the same navy and darkRed split.
            warnColor = darkGreen; separatorColor = navy; errorColor = darkRed;
            addColor = navy; removeColor = darkRed; onColor = new Color(86, 145, 254);
            offColor = Color.red; activeColor = navy; negativeColor = darkRed;
            selectedColor = navy; alertColor = darkRed; rowColor = new Color(230, 230, 230);
            dangerColor = Color.red; infoColor = Color.blue; noticeColor = darkGreen;
            violetAccent = blueViolet; orangeAccent = new Color(255, 128, 0);
            cyanAccent = Color.blue; yellowAccent = darkGreen; cyanTwo = Color.blue;
            blueAccent = Color.blue; orangeTwo = Color.red; progressColor = brightGreen;
            orangeThree = Color.red; subtleColor = Color.white; dividerColor = Color.gray;
            trackColor = Color.blue; thumbColor = Color.gray; pressedColor = Color.blue;
            greenDim = darkGreen; blueDim = Color.blue; greenShade = darkGreen;
            greenBright = darkGreen; blueBright = Color.blue; redBright = Color.red;
            greenMuted = Color.red; blueMuted = Color.blue; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = Color.red;
            blueTwo = Color.blue; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = Color.red; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = Color.red;
            greenSoft = Color.blue; redSoft = Color.red; cyanSoft = darkGreen;
            greenPale = new Color(139, 224, 141); redPale = new Color(255, 151, 151);
            greenLight = new Color(139, 224, 141); redLight = new Color(255, 151, 151);
            backgroundTint = new Color(242, 242, 242); blueHighlight = new Color(0, 0, 255);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 10:
            lightMode = true; roundedCorners = false; shadowEnabled = true;
            // Starts like branch 9 but makes links, visited links and the focus ring (0, 51, 102),
            // and listColor a gray literal.
            backgroundColor = Color.white; selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(127, 157, 185); panelColor = snowGray;
            titleColor = whiteSmoke; headerColor = panelColor;
            borderColor = Color.white; textColor = new Color(255, 248, 220);
            contrastColor = Color.white; hoverColor = new Color(208, 214, 218);
            disabledColor = new Color(187, 183, 160); frameColor = new Color(210, 210, 210);
            windowColor = Color.white; highlightColor = navy;
            menuColor = Color.white; iconColor = Color.white; toolbarColor = floralWhite;
            inverseColor = navy; labelColor = Color.black; tabColor = whiteSmoke;
            buttonColor = Color.white; listColor = new Color(230, 230, 230); scrollColor = new Color(238, 242, 246);
            treeColor = ivory; tooltipColor = ivory; linkColor = new Color(0, 51, 102);
            visitedColor = new Color(0, 51, 102); focusRingColor = new Color(0, 51, 102);
            gridColor = Color.black; checkColor = Color.white; radioColor = Color.white;
            sliderColor = whiteSmoke; fieldColor = lightSilver;
            foreColor = Color.black; captionColor = maroon; okColor = darkGreen;
            shadowColor = Color.white; hintColor = Color.gray; caretColor = Color.black;
            warnColor = darkGreen; separatorColor = darkGreen; errorColor = Color.black;
            // onColor is white while offColor, activeColor, negativeColor, selectedColor and
            // alertColor are all black, so those five states share one color in this theme.
            addColor = Color.black; removeColor = Color.black; onColor = Color.white;
            offColor = Color.black; activeColor = Color.black; negativeColor = Color.black;
            selectedColor = Color.black; alertColor = Color.black; rowColor = new Color(230, 230, 230);
            dangerColor = Color.red; infoColor = Color.blue; noticeColor = darkGreen;
            violetAccent = blueViolet; orangeAccent = new Color(255, 128, 0);
            cyanAccent = Color.blue; yellowAccent = darkGreen; cyanTwo = Color.blue;
            blueAccent = Color.blue; orangeTwo = Color.red; progressColor = brightGreen;
            orangeThree = Color.red; subtleColor = new Color(240, 240, 240); dividerColor = Color.gray;
            trackColor = Color.blue; thumbColor = Color.gray; pressedColor = Color.blue;
            greenDim = darkGreen; blueDim = Color.blue; greenShade = darkGreen;
            greenBright = darkGreen; blueBright = Color.blue; redBright = Color.red;
            greenMuted = Color.red; blueMuted = Color.blue; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = Color.red;
            blueTwo = Color.blue; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = Color.red; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = Color.red;
            greenSoft = Color.blue; redSoft = Color.red; cyanSoft = darkGreen;
            greenPale = new Color(139, 224, 141); redPale = new Color(255, 151, 151);
            greenLight = new Color(139, 224, 141); redLight = new Color(255, 151, 151);
            backgroundTint = new Color(230, 230, 230); blueHighlight = new Color(0, 0, 255);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 11:
            lightMode = false; roundedCorners = false; shadowEnabled = true;
            // A dark branch with a mid-blue base. Panel, title, header and border below are four
            // separate (27, 49, 75) instances, equal by equals but not by ==.
            backgroundColor = new Color(54, 97, 148); selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(0, 128, 128); panelColor = new Color(27, 49, 75);
            titleColor = new Color(27, 49, 75); headerColor = new Color(27, 49, 75);
            borderColor = new Color(27, 49, 75); textColor = Color.black;
            contrastColor = Color.white; hoverColor = new Color(83, 113, 146);
            disabledColor = new Color(112, 112, 112); frameColor = new Color(32, 62, 94);
            windowColor = Color.black; highlightColor = new Color(255, 255, 223);
            menuColor = new Color(26, 26, 26); iconColor = backgroundColor;
            toolbarColor = Color.black; inverseColor = Color.white;
            labelColor = new Color(150, 150, 150); tabColor = whiteSmoke;
            buttonColor = Color.black; listColor = backgroundColor;
            scrollColor = new Color(30, 30, 30); treeColor = backgroundColor;
            // Link, visited and focus colors use Color.yellow here, the only branch that does.
            tooltipColor = backgroundColor; linkColor = Color.yellow;
            visitedColor = Color.yellow; focusRingColor = Color.yellow;
            gridColor = new Color(160, 160, 160); checkColor = backgroundColor;
            radioColor = backgroundColor; sliderColor = Color.black;
            fieldColor = charcoal; foreColor = Color.white;
            captionColor = Color.white; okColor = Color.green; shadowColor = Color.black;
            hintColor = new Color(210, 210, 210); caretColor = Color.white;
            warnColor = Color.yellow; separatorColor = Color.green; errorColor = Color.red;
            addColor = new Color(0, 192, 0); removeColor = new Color(192, 0, 0);
            onColor = Color.green; offColor = Color.red; activeColor = Color.green;
            negativeColor = Color.red; selectedColor = Color.green; alertColor = Color.red;
            rowColor = new Color(31, 58, 91); dangerColor = Color.red; infoColor = Color.cyan;
            noticeColor = Color.yellow; violetAccent = blueViolet;
            orangeAccent = new Color(0, 255, 0); cyanAccent = Color.cyan; yellowAccent = Color.yellow;
            cyanTwo = Color.cyan; blueAccent = Color.cyan; orangeTwo = Color.orange;
            progressColor = skyBlue; orangeThree = Color.orange;
            subtleColor = new Color(29, 48, 71); dividerColor = mediumGray;
            trackColor = skyBlue; thumbColor = mediumGray; pressedColor = Color.green;
            greenDim = darkGreen; blueDim = Color.green; greenShade = darkGreen;
            greenBright = Color.green; blueBright = skyBlue; redBright = Color.red;
            greenMuted = darkGreen; blueMuted = skyBlue; redMuted = Color.red;
            // tealMuted, tealTwo and tealThree are Color.green in this branch. Each of the other
            // twelve branches uses cornflowerBlue for them.
            tealMuted = Color.green; redTwo = Color.red; greenTwo = darkGreen;
            blueTwo = Color.green; redThree = Color.red; tealTwo = Color.green;
            redFour = Color.red; greenThree = darkGreen; orangeBright = orangeAccent;
            tealThree = Color.green; redFive = Color.red; greenFour = darkGreen;
            greenSoft = Color.green; redSoft = Color.red; cyanSoft = Color.cyan;
            greenPale = new Color(0, 80, 0); redPale = new Color(100, 0, 0);
            greenLight = new Color(0, 90, 0); redLight = new Color(120, 0, 0);
            backgroundTint = new Color(39, 66, 99); blueHighlight = new Color(57, 195, 248);
            magentaAccent = new Color(231, 15, 238);
            break;
        case 12:
            lightMode = true; roundedCorners = false; shadowEnabled = true;
            // A light branch with a warm tan base. listColor and shadowColor copy it below, while
            // buttonColor gets its own literal.
            backgroundColor = new Color(239, 223, 175); selectionBlue = new Color(49, 106, 197);
            accentColor = new Color(150, 150, 150); panelColor = new Color(235, 235, 235);
            titleColor = whiteSmoke; headerColor = panelColor;
            borderColor = Color.white; textColor = ivory;
            contrastColor = Color.white; hoverColor = ivory;
            disabledColor = new Color(187, 183, 160); frameColor = new Color(231, 232, 210);
            windowColor = Color.white; highlightColor = navy;
            menuColor = Color.white; iconColor = Color.white; toolbarColor = floralWhite;
            inverseColor = navy; labelColor = new Color(128, 128, 128); tabColor = ivory;
            buttonColor = new Color(202, 230, 225); listColor = backgroundColor;
            scrollColor = new Color(240, 241, 222); treeColor = ivory; tooltipColor = paleIvory;
            linkColor = new Color(119, 111, 83); visitedColor = new Color(119, 111, 83);
            focusRingColor = navy; gridColor = new Color(64, 64, 64); checkColor = lemonChiffon;
            radioColor = lightYellow; sliderColor = new Color(245, 245, 245); fieldColor = lightSilver;
            foreColor = Color.black; captionColor = maroon; okColor = darkGreen;
            shadowColor = backgroundColor; hintColor = Color.gray; caretColor = Color.black;
            // separatorColor, activeColor and selectedColor use darkGreen, and errorColor,
            // negativeColor and alertColor use darkRed. The only other branch with darkRed for
            // those three is branch 9.
            warnColor = Color.red; separatorColor = darkGreen; errorColor = darkRed;
            addColor = Color.black; removeColor = Color.black; onColor = Color.green;
            offColor = Color.red; activeColor = darkGreen; negativeColor = darkRed;
            selectedColor = darkGreen; alertColor = darkRed;
            rowColor = new Color(230, 230, 220); dangerColor = Color.red; infoColor = Color.blue;
            noticeColor = darkGreen; violetAccent = blueViolet;
            orangeAccent = new Color(255, 128, 0); cyanAccent = Color.blue; yellowAccent = darkGreen;
            cyanTwo = Color.blue; blueAccent = Color.blue; orangeTwo = Color.red;
            progressColor = brightGreen; orangeThree = Color.red;
            subtleColor = new Color(215, 230, 206); dividerColor = Color.gray;
            trackColor = Color.blue; thumbColor = Color.gray; pressedColor = Color.blue;
            greenDim = darkGreen; blueDim = Color.blue; greenShade = darkGreen;
            greenBright = darkGreen; blueBright = Color.blue; redBright = Color.red;
            greenMuted = Color.red; blueMuted = darkGreen; redMuted = Color.red;
            tealMuted = cornflowerBlue; redTwo = Color.red; greenTwo = Color.red;
            blueTwo = darkGreen; redThree = Color.red; tealTwo = cornflowerBlue;
            redFour = Color.red; greenThree = Color.red; orangeBright = orangeAccent;
            tealThree = cornflowerBlue; redFive = Color.red; greenFour = Color.red;
            greenSoft = Color.blue; redSoft = Color.red; cyanSoft = darkGreen;
            greenPale = new Color(139, 224, 141); redPale = new Color(255, 151, 151);
            greenLight = new Color(139, 224, 141); redLight = new Color(255, 151, 151);
            backgroundTint = new Color(215, 236, 226); blueHighlight = new Color(0, 0, 255);
            magentaAccent = new Color(231, 15, 238);
            // The last branch. Nothing follows the switch, so an id without a case simply returns
            // with only themeId changed.
            break;
        }
    }
}
