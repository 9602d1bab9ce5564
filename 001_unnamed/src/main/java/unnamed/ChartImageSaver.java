/*
 * Renders the chart area into an off-screen RGB image and writes it as a PNG to the file picked in
 * the controller's file chooser. The image gets a title bar, a footer bar, each toolbar's header
 * and, for a single chart only, the legend. It runs as its own thread and marks the controller
 * busy while working. Its outer finally block clears snap on every toolbar and clears busy on the
 * controller, whether the save succeeds, fails or returns early. The outcome is reported in a
 * warning dialog over the chart panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

final class ChartImageSaver extends Thread {
    private AppController frame;
    private final ChartToolbar[] charts;
    private final JPanel chartPanel;
    private final boolean showHeader;
    private final GradientTextPanel legendPanel;
    private final ChartToolbar legendChart;
    private final ThemeColors legendStyle;

    ChartImageSaver(AppController controller, ChartToolbar[] toolbars, JPanel panel, boolean header,
            GradientTextPanel legend, ChartToolbar legendToolbar, ThemeColors colors) {
        super();

        frame = controller;
        charts = toolbars;
        chartPanel = panel;
        showHeader = header;
        legendPanel = legend;
        legendChart = legendToolbar;
        legendStyle = colors;
    }

    @Override
    public final void run() {
        try {
            frame.setBusy(true);

            // The image size comes from the panel size minus fixed margins, then adjusted. For an
            // 800x600 panel on Windows with the side panel visible, two charts and the header
            // shown: width 800-36=764, -142=622, +1=623, +6=629; height 600-22=578, +47=625; the
            // -19 is skipped because there are not more than two charts.
            int width = chartPanel.getWidth() - 36;
            int height = chartPanel.getHeight() - 22;

            if (UiUtils.isWindowsOs() && frame.sidePanelVisible)
                width = width - 142;

            if (charts.length > 1)
                width = width + 1;

            if (showHeader) {
                width = width + 6;
                height = height + 47;
            }

            if (charts.length > 2)
                height = height - 19;

            BufferedImage im = null;
            Graphics2D g = null;

            im = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

            g = im.createGraphics();

            String footer = String.format("Copyright \u00a9 2011, %d  Acme Markets. Todos os direitos reservados.", Calendar.getInstance().get(Calendar.YEAR));
            // Centres the footer: half of the image width minus the text width in the normal font.
            // If the text is wider than the image, dx is negative and both ends are cut off.
            int dx = (im.getWidth() - UiUtils.stringWidth(footer, UiUtils.getFont())) / 2;

            // The legend's bounds are kept here because the legend is resized for painting and
            // must get them back afterwards.
            Rectangle rect1 = legendPanel.getBounds();
            Rectangle rect2 = legendChart.chart.getBounds();

            g.setColor(Color.white);
            // A one-pixel white border is drawn first; the bars below start at x=1 and are width-2
            // wide so they stay inside it.
            g.drawRect(0, 0, im.getWidth() - 1, im.getHeight() - 1);

            g.setColor(ThemePalette.azure);
            g.fillRect(1, 1, im.getWidth() - 2, 20);

            g.setFont(UiUtils.getTitleFont());
            g.setColor(Color.white);
            g.drawString("SelsaTec", 8, 15);

            g.setColor(legendStyle.headerColor);
            g.fillRect(1, im.getHeight() - 20, im.getWidth() - 2, 19);

            g.setFont(UiUtils.getFont());
            g.setColor(legendStyle.caretColor);
            g.drawString(footer, dx, im.getHeight() - 7);

            // Headers are painted from last to first. The clip is reset to the whole image after
            // each one so a clip left behind by one header cannot cut off the next header or the
            // legend.
            for (int i = charts.length - 1; i >= 0; i--) {
                charts[i].paintHeader(g);

                g.setClip(0, 0, im.getWidth(), im.getHeight());
            }

            // Moves the origin down by 44 plus the chart height, so the legend is painted below
            // the chart rather than over it.
            if (charts.length == 1)
                g.translate(1, 44 + rect2.height);

            // a single chart also gets its legend painted below it
            if (charts.length == 1) {
                // The legend is stretched to the chart's width only for this paint. Restoring
                // rect1 right after leaves the on-screen layout unchanged.
                legendPanel.setSize(rect2.width, rect1.height);
                legendPanel.paint(g);
                legendPanel.setBounds(rect1);
            }

            g.dispose();

            im.flush();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String[] enc = ImageIO.getWriterFormatNames();

            // With no writer format list, the method returns without writing or showing a message.
            // The outer finally block still resets snap and busy.
            if (enc == null)
                return;

            ImageIO.write(im, "png", out);
            byte[] buf = out.toByteArray();

            if (buf != null) {
                boolean success = false;

                // success becomes true only after the whole buffer is written. The inner finally
                // block therefore shows the failure text for any open or write error, and the
                // success text otherwise.
                try (FileOutputStream of = new FileOutputStream(frame.fileChooser.getSelectedFile())) {
                    of.write(buf);
                    of.close();

                    success = true;
                } catch (Exception e) {
                } finally {
                    if (success)
                        UiUtils.showWarning((Component) chartPanel, "Gráfico salvo em arquivo com sucesso.");
                    else
                        UiUtils.showWarning((Component) chartPanel, "Falha ao salvar gráfico em aquivo.");
                }
            }
        } catch (Exception e) {
            // Covers failures before the file step, such as image creation or PNG encoding.
            UiUtils.showWarning((Component) chartPanel, "Falha ao salvar gráfico em aquivo.");
        } finally {
            for (int k = 0; charts != null && k < charts.length; k++)
                charts[k].setSnap(false);

            frame.setBusy(false);
        }
    }
}
