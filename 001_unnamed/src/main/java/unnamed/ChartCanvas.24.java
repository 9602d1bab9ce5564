package unnamed;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends
JPanel
implements
ActionListener,
AdjustmentListener,
KeyListener,
MouseListener,
MouseMotionListener,
MouseWheelListener,
Runnable,
ChangeListener
{
  private float              zoom            = 1.000f;
  private static ChartCanvas INSTANCE        = null;
  private Font               boldFont;
  private Font               fontHuge;
  PriceSeries                dataSource      = null;
  private int                offsetPixels;
  boolean                    compactMode;
  private int                alphaValue;
  private static int[]       TIMEFRAME_ORDINALS;

  private Color resolveColor(ChartSeries series, int targetSeries,
      boolean isMainChart, int index)
  {
    Color color = null;

    // A series with no entries returns null.
    if (series.getEntryCount() > 0)
    {
      // Legends are queried with the series-mapped index, not the caller's raw index.
      index = series.mapIndex(index);
      ArrayList x = null;

      if (dataSource != null)
      {
        x = dataSource.getValues();
      }

      int countLegends = 0;

      // The first legend that yields a colour wins; later legends are not consulted.
      for (;
           (countLegends < series.getEntryCount()) && (color == null);
           countLegends++
           )
      {
        Legend legend = series.getEntry(countLegends);

        color = legend.resolveColor(
            0,
            targetSeries,
            isMainChart,
            index,
            x,
            isSpecialMode());

        // Mode 0 is tried first, and mode 2 only if mode 0 gives null for this legend.
        if (color == null)
        {
          color =   legend.resolveColor(
              2,
              targetSeries,
              isMainChart,
              index,
              x,
              isSpecialMode());
        }
      }

      if (series instanceof PriceSeries)
      {
        color = applyAlpha(color);
      }
    }

    return color;
  }

  private Color applyAlpha(final Color color)
  {
    Color color1  = color;

    // An alphaValue of 0 means the colour is returned unchanged, not made fully transparent. For
    // example, 128 keeps the RGB and makes it about half transparent.
    if (compactMode && (alphaValue > 0))
    {
      color1  =   new Color( color.getRed(),
          color.getGreen(),
          color.getBlue(),
          alphaValue );
    }

    return color1;
  }


  // Lazily builds and caches the lookup table indexed by TimeFrame ordinal.
  private static int[] buildIntervalOrdinals()

  {
    // The static is read once into a local so the null check and the return use the same value.
    // Without locking, two threads may each build a table, but both build identical contents.
    final int[] a = TIMEFRAME_ORDINALS;

    if (a != null)
    {
      return a;
    }

    // Sized by the enum's own constant count, so every ordinal is a valid index; any constant not
    // assigned below maps to 0.
    int[] result = new int[TimeFrame.values().length];

    try
    {
      result[TimeFrame.Anual.ordinal()] = 5;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.CustomTicks.ordinal()] = 24;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.CustomTime.ordinal()] = 19;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Diario.ordinal()] = 1;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra1.ordinal()] = 6;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra10.ordinal()] = 11;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra120.ordinal()] = 18;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra15.ordinal()] = 12;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra2.ordinal()] = 7;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra20.ordinal()] = 13;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra3.ordinal()] = 8;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra30.ordinal()] = 14;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra4.ordinal()] = 9;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra45.ordinal()] = 15;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra5.ordinal()] = 10;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra60.ordinal()] = 16;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra90.ordinal()] = 17;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Mensal.ordinal()] = 3;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Semanal.ordinal()] = 2;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks1.ordinal()] = 20;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks10.ordinal()] = 21;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks100.ordinal()] = 22;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks1000.ordinal()] = 23;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Trimestral.ordinal()] = 4;
    }
    catch (  NoSuchFieldError x)
    {
    }

    TIMEFRAME_ORDINALS = result;
    return result;
  }

}
