package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The colour schemes (ThemePalette, ThemeColors) chosen for a chart in its settings, and the fonts. */
public class ThemesTest {

    private static AppController controller;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
        controller = StandIn.logIn("demo@selsatec.local", "demo123");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void theChartsColourSchemeIsChosenInItsSettings() throws Exception {
        StandIn.click(OptionsTest.menuItem(SwingUtilities.getWindowAncestor(controller), "Novo Gráfico"));
        ChartFrame frame = StandIn.window(ChartFrame.class);
        StandIn.waitFor(() -> frame.chart.getChart().asset != null, 20000);
        int active = ThemePalette.getThemeId();
        SwingUtilities.invokeLater(() -> frame.stateChanged(new ChangeEvent("Config")));
        ChartSettingsDialog dialog = StandIn.window(ChartSettingsDialog.class);
        JComboBox schemes = (JComboBox) StandIn.get(dialog, "colorSchemeCombo");
        assertEquals(13, schemes.getItemCount());
        SwingUtilities.invokeAndWait(() -> schemes.setSelectedItem("Azul"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 10000);

        ThemeColors scheme = frame.chart.getChart().colorScheme;
        StandIn.waitFor(() -> scheme.getIndex() == 1, 5000);
        ThemeColors blue = new ThemeColors(1);
        assertEquals(blue.backgroundColor, scheme.backgroundColor);
        assertEquals(blue.gridColor, scheme.gridColor);
        // the header's asset stands out from the header
        StandIn.waitFor(() -> ((Component) StandIn.get(frame.chart, "headerPanel")).getBackground().equals(blue.backgroundColor), 5000);
        assertNotEquals(blue.backgroundColor, ((Component) StandIn.get(frame.chart, "symbolButton")).getForeground());
        assertEquals(1, frame.chart.getChart().chartModel.kind);
        assertEquals(active, ThemePalette.getThemeId());         // the program's theme stays
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    @Test
    public void theMainChartsSchemeIsChosenInItsSettingsAndSaved() throws Exception {
        ChartToolbar chart = controller.charts[0];
        Object button = StandIn.get(chart, "configButton");
        SwingUtilities.invokeLater(() -> chart.mouseClicked(
                new java.awt.event.MouseEvent((Component) button, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        ChartSettingsDialog dialog = StandIn.window(ChartSettingsDialog.class);
        JComboBox schemes = (JComboBox) StandIn.get(dialog, "colorSchemeCombo");
        SwingUtilities.invokeAndWait(() -> schemes.setSelectedItem("Sunset"));
        StandIn.click(StandIn.button(dialog.getContentPane(), "OK"));
        StandIn.waitFor(() -> !dialog.isShowing(), 10000);
        StandIn.waitFor(() -> chart.getChart().colorScheme.getIndex() == 12, 5000);
        assertEquals(new ThemeColors(12).backgroundColor, chart.getChart().colorScheme.backgroundColor);
        // kept in the chart's settings, which the workspace saves
        assertEquals(12, new FibonacciRetracement(chart.settings.description).kind);
    }

    @Test
    public void eachSchemeIsASnapshotThatLeavesTheActiveThemeAlone() throws Exception {
        int active = ThemePalette.getThemeId();
        HashSet palettes = new HashSet();
        for (int theme = 0; theme <= 12; theme++) {
            ThemeColors colors = new ThemeColors(theme);
            assertEquals(theme, colors.getIndex());
            assertEquals(active, ThemePalette.getThemeId());
            java.util.ArrayList palette = new java.util.ArrayList();
            for (Field f : ThemeColors.class.getDeclaredFields())
                if (f.getType() == Color.class) {
                    assertNotNull(theme + " " + f.getName(), f.get(colors));
                    palette.add(f.get(colors));
                }
            palettes.add(palette);
        }
        assertEquals(13, palettes.size());                       // thirteen different schemes
        assertEquals(new Color(49, 106, 197), new ThemeColors(7).selectionBlue);

        // an unknown scheme keeps the colours of the theme before it
        ThemePalette.applyTheme(3);
        try {
            ThemeColors unknown = new ThemeColors(13);
            assertEquals(13, unknown.getIndex());
            assertEquals(new ThemeColors(3).backgroundColor, unknown.backgroundColor);
            assertEquals(3, ThemePalette.getThemeId());
        } finally {
            ThemePalette.applyTheme(active);
        }
    }

    @Test
    public void theBundledFontsAreApplied() throws Exception {
        // Linux: res/font1.fnt (DejaVu) at 11 points is the dialogs' font
        assertTrue(UiUtils.getDefaultFont().getFamily(), UiUtils.getDefaultFont().getFamily().startsWith("DejaVu"));
        assertEquals(11, UiUtils.getDefaultFont().getSize());
        OptionsDialog[] dialog = new OptionsDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new OptionsDialog(SwingUtilities.getWindowAncestor(controller)));
        int[] titled = new int[1];
        assertFonts(dialog[0].getContentPane(), titled);
        assertEquals(5, titled[0]);
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }

    private static void assertFonts(Container container, int[] titled) {
        for (Component c : container.getComponents()) {
            assertEquals(c.toString(), UiUtils.getDefaultFont(), c.getFont());
            if (c instanceof JPanel && ((JComponent) c).getBorder() instanceof TitledBorder) {
                assertEquals(UiUtils.getDefaultFont(), ((TitledBorder) ((JComponent) c).getBorder()).getTitleFont());
                titled[0]++;
            }
            if (c instanceof Container)
                assertFonts((Container) c, titled);
        }
    }
}
