/*
 * Paints a four-pixel grey drop shadow along the bottom and right edges of a Swing component and
 * reserves that space through its insets. Grey levels come from integer shade tables that the
 * first constructed instance turns into static Color arrays shared by all later instances.
 * paintBorder draws the bottom-left 4x4 corner, the bottom-right 6x4 corner and the top-right 4x4
 * corner one pixel at a time from those arrays. It then fills the bottom and right edges between
 * the corners with four solid lines each.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

final class ShadowBorder implements Border
{
    /**
     * Reserves 4 pixels at the bottom and right and none at the top and left.
     */
    private Insets insets = new Insets( 0, 0, 4, 4 );
    private int[] leftShades =
        {
        146, 105, 71, 50,
        161, 130, 105, 90,
        180, 161, 145, 136,
        196, 187, 179, 175 };
    
    private int[] bottomShades =
        {
        50, 71, 105, 146, 179, 200,
        90, 105, 130, 161, 187, 202,
        136, 145, 161, 180, 196, 205,
        175, 179, 187, 196, 204, 208 };
    
    private int[] rightShades =
        {
        187, 196, 204, 208,
        161, 180, 196, 205,
        130, 161, 187, 202,
        105, 146, 179, 200,
        };
    
    private int[] topShades =
        {
        40, 82, 131, 173
        };
    
    private int[] innerShades =
        {
        83, 132, 173, 197
        };
    
    /**
     * Static and shared by every instance; the constructor fills each array once, on the first
     * construction, from the shade tables.
     */
    private static Color[] leftColors = null;
    private static Color[] bottomColors = null;
    private static Color[] rightColors = null;
    private static Color[] topColors = null;
    private static Color[] innerColors = null;
    
    public ShadowBorder()
    {
        if ( ShadowBorder.leftColors == null )
            ShadowBorder.leftColors = toColors(leftShades);
        
        if ( ShadowBorder.bottomColors == null )
            ShadowBorder.bottomColors = toColors(bottomShades);
        
        if ( ShadowBorder.rightColors == null )
            ShadowBorder.rightColors = toColors(rightShades);
        
        if ( ShadowBorder.topColors == null )
            ShadowBorder.topColors = toColors(topShades);
        
        if ( ShadowBorder.innerColors == null )
            ShadowBorder.innerColors = toColors(innerShades);
    }

    @Override
    public final Insets getBorderInsets(Component c)
    {
        return insets;
    }

    @Override
    public final boolean isBorderOpaque()
    {
        // Reported as non-opaque, so Swing does not count on this border to cover its inset area.
        return false;
    }

    @Override
    public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Components narrower than 10 or shorter than 4 pixels get no shadow at all.
        if ( width < 10 || height < 4 )
            return;
        
        for ( int j = 0; j < 4; j++ )
            for ( int i = 0; i < 4; i++ ) {
                // (j<<2)+i indexes the 4x4 table row by row: row j times 4 plus column i.
                g.setColor( ShadowBorder.leftColors[(j<<2) + i] );
                // A line from a point to itself paints a single pixel.
                g.drawLine( i+x, height-4+j+y, i+x, height-4+j+y );
            }
        
        for ( int j = 0; j < 4; j++ )
            for ( int i = 0; i < 6; i++ ) {
                // This table has six columns per row, so row j starts at 6*j.
                g.setColor( ShadowBorder.bottomColors[6*j + i] );
                g.drawLine( width-6+i+x, height-4+j+y, width-6+i+x, height-4+j+y );
            }
        
        for ( int j = 0; j < 4; j++ )
            for ( int i = 0; i < 4; i++ ) {
                g.setColor( ShadowBorder.rightColors[(j<<2) + i] );
                g.drawLine( width-4+i+x, j+y, width-4+i+x, j+y );
            }
        
        for ( int j = 0; j < 4; j++ ) {
            // At a width of exactly 10 the edge would run from x 4 to x 3, so it is skipped.
            if ( width > 10 ) {
                g.setColor( ShadowBorder.topColors[j] );
                g.drawLine( 4+x, height-4+j+y, width-7+x, height-4+j+y );
            }
            
            // Likewise a height of 8 or less leaves no span between y 4 and height-5.
            if ( height > 8 ) {
                g.setColor( ShadowBorder.innerColors[j] );
                g.drawLine( width-4+j+x, 4+y, width-4+j+x, height-5+y );
            }
        }
    }
    
    /**
     * Each shade becomes a grey with equal red, green and blue, from 0 for black to 255 for white.
     */
    private static Color[] toColors( int[] shades )
    {
        Color[] result = new Color[shades.length];
        for ( int i = 0; i < shades.length; i++ )
            result[i] = new Color( shades[i], shades[i], shades[i] );
        
        return result;
    }
}
