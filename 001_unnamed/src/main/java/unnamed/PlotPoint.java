/*
 * Builds chart value labels. The constructor formats a value and picks a text color that stands
 * apart from a background color, formatValue gives the same text without building a point, and
 * measureWidth estimates the label's pixel width. Points sort by y1.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

final class PlotPoint implements Comparable {
    int y1 = 0;
    int labelY = 0;
    double value = 0;
    Color color = null;
    String text = "";

    PlotPoint(double temp, double limit, Color hi, int index, Color lo, 
            int places) {
        double scale = 1;
        String format = "";
        String unit = "";

        // The unit comes from the larger of |temp| and |limit|, so labels scaled against one limit
        // share units. Example: temp 2,500,000 gives "2.50M"; temp 1234.5 with places 1 gives
        // "1,234.5" in an English locale. hi and lo must be non-null.
        double maxVal = Math.max(Math.abs(temp), Math.abs(limit));

        if(maxVal >= 1000000.00) {
            if(maxVal < 10000000.00) format = "%,.2f%s";
            else if(maxVal < 100000000.00) format = "%,.1f%s";
            else format = "%,.0f%s";
            scale = 1000000.00;
            unit = "M";
        } else {
            format = "%,.*f%s".replace("*", String.format("%d", places));
        }
        
        double scaled = temp / scale;
        String plotString = String.format(format, scaled, unit);
        
        // Shift the color away from the background when the two are too close.
        Color tempColor = hi;
        // Brightness is the integer mean of R, G and B, with lo as the background. Example: hi
        // mean 100 and lo mean 40 differ by 60, under 132, so hi is shifted by +48; equal means
        // take the -48 branch.
        int darkness = (lo.getRed() + lo.getGreen() + lo.getBlue()) / 3;
        int brightness = (tempColor.getRed() + tempColor.getGreen() +
            tempColor.getBlue()) / 3;

        if(brightness > darkness) {
            if(brightness - darkness < 132) tempColor = UiUtils.shiftColor(hi, 48);
        } else if(darkness - brightness < 132) {
            tempColor = UiUtils.shiftColor(hi, -48);
        }

        y1 = index;
        labelY = y1;
        color = tempColor;
        value = temp;
        text = plotString;
    }

    static String formatValue(double temp, double limit, int places) {
        double fact = 1;
        String format = "";
        String unit = "";

        double maxVal = Math.max(Math.abs(temp), Math.abs(limit));

        if(maxVal >= 1000000.00) {
            if(maxVal < 10000000.00) format = "%,.2f%s";
            else if(maxVal < 100000000.00) format = "%,.1f%s";
            else format = "%,.0f%s";
            fact = 1000000.00;
            unit = "M";
        } else {
            format = "%,.*f%s".replace("*", String.format("%d", places));
        }
        
        return String.format(format, (temp / fact), unit);
    }

    static int measureWidth(double temp, double limit, int places, Font f) {
        String format = "";
        // Formats the larger magnitude rather than temp itself, so the width fits either value,
        // then adds the width of '-' when either is negative.
        double larger = Math.max(Math.abs(temp), Math.abs(limit));
        
        int leader = 0;
        if(larger >= 1000000.00) {
            if(larger < 10000000.00) format = "%,.2fM";
            else if(larger < 100000000.00) format = "%,.1fM";
            else format = "%,.0fM";
            larger /= 1000000.00;
            leader = UiUtils.stringWidth(String.format(format, larger), f);
        } else {
            format = "%,.*f".replace("*", String.format("%d", places));
            leader = UiUtils.stringWidth(String.format(format, larger), f);
        }
        
        if(temp < 0 || limit < 0) leader += UiUtils.stringWidth("-", f);
        return leader;
    }

    @Override
    public final int compareTo(Object p) {
        // Ascending by y1; a null argument counts as y1 0.
        int part1 = this.y1;
        int part2 = (p == null) ? 0 : ((PlotPoint)p).y1;

        if(part1 > part2) return 1;
        else if(part1 < part2) return -1;
        else return 0;
    }
}
