package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.swing.JPanel;

/** Serviço para representar graficamente a evolução patrimonial obtida pela otimização. */
final class EquityChartPanel extends JPanel implements MouseListener, MouseMotionListener {

  /** Cor usada para preencher o fundo da área do gráfico. */
  private Color gradientColor = new Color(206, 255, 227);

  /** Cor usada para desenhar linhas de grade no eixo. */
  private Color gridColor = new Color(215, 215, 215);

  /** Cor usada para desenhar a borda do painel gráfico. */
  private Color borderColor = new Color(171, 173, 179);

  /** Cor da linha que indica o capital inicial. */
  private Color initialCapitalColor = new Color(0, 0, 160, 150);

  /** Cor do cursor posicionado sobre o gráfico. */
  private Color crosshairColor = new Color(158, 158, 158);

  /** Cor da curva de evolução patrimonial. */
  private Color equityColor = new Color(0, 128, 0);

  /** Estilo de pincel fino, usado na legenda e no cursor. */
  private Stroke thinStroke = new BasicStroke(1f);

  /** Estilo de pincel usado para desenhar a linha do capital inicial, entre outros. */
  private Stroke thickStroke = new BasicStroke(2f);

  /** Fonte padrão para desenhar textos no gráfico. */
  private Font regularFont = null;

  /** Fonte em negrito para desenhar textos no gráfico. */
  private Font boldFont = null;

  /** Fonte rotacionada 270 graus usada para desenhar o título do eixo vertical. */
  private Font rotatedFont = null;

  /** Armazena a largura do painel do gráfico com uma unidade a menos. */
  private int panelWidth = 0;

  /** Armazena a altura do painel do gráfico com uma unidade a menos. */
  private int panelHeight = 0;

  /** Armazena a coordenada X do cursor do mouse posicionado sobre o gráfico. */
  private int mouseX = -1;

  /** Armazena a coordenada Y do cursor do mouse posicionado sobre o gráfico. */
  private int mouseY = -1;

  /** Margem esquerda da área de plotagem. */
  private int plotLeft = 80;

  /** Margem inferior da área de plotagem. */
  private int bottomMargin = 40;

  /** Valor mínimo do eixo horizontal X. */
  private float xMin = 0.0f;

  /** Valor máximo do eixo horizontal X. */
  private float xMax = 0.0f;

  /** Valor mínimo do eixo vertical Y. */
  private float yMin = 0.0f;

  /** Valor máximo do eixo vertical Y. */
  private float yMax = 0.0f;

  /** Espaçamento entre as linhas de grade do eixo horizontal X. */
  private float xStep = 0.0f;

  /** Espaçamento entre as linhas de grade do eixo vertical Y. */
  private float yStep = 0.0f;

  /** Referência a estrutura que contém a evolução patrimonial apresentada no gráfico. */
  private TradeSummary2 backtest = null;

  /** Armazena a lista de pontos de coordenada X do gráfico da evolução patrimonial. */
  private int[] xPoints = null;

  /** Armazena a lista de pontos de coordenada Y do gráfico da evolução patrimonial. */
  private int[] yPoints = null;

  /** Construtor. Constrói a tela gráfica da evolução patrimonial da otimização. */
  EquityChartPanel() {
    super();
    final AffineTransform transform = new AffineTransform();
    // Rotating by 270 degrees makes text drawn with the derived font run upward, which the
    // vertical axis title needs.
    transform.rotate(Math.toRadians(270), 0.0f, 0.0f);
    this.regularFont = UiUtils.fontFor("Arial", false, 11f);
    this.boldFont = UiUtils.fontFor("Arial", true, 11f);
    this.rotatedFont = this.boldFont.deriveFont(transform);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
  }

  /** Atualiza o resultado financeiro de um backtest a ser plotado no histórico de evolução patrimonial 
      @param r Resultado financeiro do backtest em questão.
      */
  final void setBacktest(final TradeSummary2 r) {
    this.backtest = r;
    this.repaint();
  }

  @Override
  public final void mouseMoved(final MouseEvent e) {
    this.mouseX = e.getX();
    this.mouseY = e.getY();
    this.repaint();
  }

  @Override
  public final void mouseDragged(final MouseEvent e) {
    this.mouseMoved(e);
  }

  @Override
  public final void mouseExited(final MouseEvent e) {
    this.mouseX = -1;
    this.mouseY = -1;
    this.repaint();
  }

  @Override
  public final void mouseClicked(final MouseEvent e) {/* nada a fazer. */
  }

  @Override
  public final void mousePressed(final MouseEvent e) {/* nada a fazer. */
  }

  @Override
  public final void mouseEntered(final MouseEvent e) {/* nada a fazer. */
  }

  @Override
  public final void mouseReleased(final MouseEvent e) {/* nada a fazer. */
  }

  @Override
  public final void paint(final Graphics g) {
    // Any exception silently ends painting for this frame, and the next repaint starts again from
    // scratch.
    try {
      final Graphics2D g2 = (Graphics2D) g;
      Paint oldPaint;
      // drawRect covers width + 1 by height + 1 pixels, so one pixel is taken off each size to
      // keep the right and bottom border inside the panel.
      this.panelWidth = this.getWidth() - 1;
      this.panelHeight = this.getHeight() - 1;
      // The axes are fitted to data only when there is at least one trade. Otherwise fixed 0..10
      // axes are drawn, with no curve, lines or legend.
      if ((this.backtest != null) && (this.backtest.tradeCount() > 0)) {
        // readequa os eixos de exibição do gráfico.
        final float xm = this.backtest.tradeCount();
        final float ym = (float) this.backtest.minEquity;
        final float yM = (float) this.backtest.maxEquity;
        this.xStep = Math.abs(xm) / 10f;
        this.yStep = Math.abs(yM - ym) / 10f;
        this.xMin = 0.0f;
        this.xMax = xm;
        this.xStep = Math.abs(this.xMax) / 10f;
        this.yMin = ym - this.yStep;
        // The vertical range gets one step of room below the lowest capital and three steps above
        // the highest, which leaves free space near the top where the legend is drawn. For
        // example, capital between 9,000 and 11,000 gives a first step of 200, an axis from 8,800
        // to 11,600 and a final grid step of 280.
        this.yMax = yM + (this.yStep * 3f);
        this.yStep = Math.abs(this.yMax - this.yMin) / 10f;

        // mede o capital máximo e mínimo para determinar o recuo da
        // margem esquerda, no qual escreve os valores do eixo vertical.
        int leftpadding = 0;
        if (this.backtest != null) {
          // The left margin is the wider of the two capital labels plus 35 pixels. That holds the
          // tick labels, drawn 6 pixels left of the axis, and the rotated title at x = 15. Labels
          // 40 pixels wide give plotLeft = 75.
          leftpadding = Math.max(UiUtils.stringWidth(String.format("%,.0f", Double.valueOf(this.backtest.minEquity)),
              this.regularFont), UiUtils.stringWidth(String.format("%,.0f", Double.valueOf(this.backtest.maxEquity)),
                  this.regularFont)) + 35;
        }
        // plotLeft and the axis limits must be set before the toPixelX and toPixelY calls below,
        // because both conversions depend on them.
        this.plotLeft = leftpadding;
        final ArrayList trades = this.backtest.trades;
        // The arrays hold one extra point: index 0 is the initial capital at x = 0, and index i +
        // 1 is the balance after trade i at x = i + 1.
        this.xPoints = new int[trades.size() + 1];
        this.yPoints = new int[trades.size() + 1];
        this.xPoints[0] = this.toPixelX(0f);
        this.yPoints[0] = this.toPixelY((float) this.backtest.initialCapital);
        for (int step = 0; step < trades.size(); step++) {
          final Trade2 outcome = (Trade2) trades.get(step);
          this.xPoints[step + 1] = this.toPixelX(step + 1);
          this.yPoints[step + 1] = this.toPixelY((float) outcome.balance);
        }
      } else {
        // coloca valores padrão.
        this.xMin = 0.0f;
        this.xMax = 10.0f;
        this.xStep = 1f;
        this.yMin = 0.0f;
        this.yMax = 10f;
        this.yStep = 1f;
        this.plotLeft = 50;
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // plota o fundo e a borda
      oldPaint = g2.getPaint();
      this.gradientColor = new Color(206, 255, 227);
      // The gradient runs vertically, from white at the top to light green at the bottom edge.
      g2.setPaint(new GradientPaint(0f, 0f, Color.white, 0f, this.panelHeight, this.gradientColor));
      g2.fillRect(0, 0, this.panelWidth, this.panelHeight);
      g2.setPaint(oldPaint);
      g2.setColor(this.borderColor);
      g2.drawRect(0, 0, this.panelWidth, this.panelHeight);
  
      // plota os eixos,
      this.drawAxes(g2);
  
      if ((this.backtest != null) && (this.backtest.tradeCount() > 0)) {
        final Shape oldClip = g2.getClip();
        // ajusta a área de clip;
        g2.setClip(this.plotLeft, 15, (this.panelWidth - 20) - this.plotLeft, (this.panelHeight - 15)
            - this.bottomMargin);
        // plota linha do capital inicial;
        final int initialCapital = this.toPixelY((int) this.backtest.initialCapital);
        // The curve puts the initial capital at x = 0, so the trade at maxDrawdownIndex sits at x
        // = maxDrawdownIndex + 1.
        int lastBarPixelX = this.toPixelX(this.backtest.maxDrawdownIndex + 1);
        // verifica se a linha está sobre a borda direita do painel gráfico, se
        // sim, joga um pixel para a esquerda, para que não seja cortada parcialmente.
        if (lastBarPixelX >= (oldClip.getBounds().width - 21)) {
          lastBarPixelX--;
        }
        g2.setStroke(this.thickStroke);
  
        g2.setColor(this.initialCapitalColor);
        g2.drawLine(this.plotLeft, initialCapital, this.panelWidth - 20, initialCapital);
        // plota a linha do max drawdown;
        g2.setColor(Color.red);
        g2.drawLine(lastBarPixelX, 15, lastBarPixelX, this.panelHeight - this.bottomMargin);
        // plota a curva de evolução patrimonial.
        if ((this.xPoints != null) && (this.yPoints != null)) {
          g2.setColor(this.equityColor);
          g2.drawPolyline(this.xPoints, this.yPoints, Math.min(this.xPoints.length, this.yPoints.length));
        }
        // The full clip is restored so the crosshair value boxes can be drawn outside the plot
        // rectangle.
        g2.setClip(oldClip);
      }
      // plota a legenda.
      if ((this.backtest != null) && (this.backtest.tradeCount() > 0)) {
        final int leftDist = this.plotLeft + 6;
        final String label1 = "Capital final (saldo)";
        final String label2 = "Capital inicial";
        final String label3 = "Max drawdown (%)";
        final int width1 = UiUtils.stringWidth(label1, this.regularFont);
        final int width2 = UiUtils.stringWidth(label2, this.regularFont);
        final int width3 = UiUtils.stringWidth(label3, this.regularFont);
        // The 32 extra pixels hold a 6-pixel margin, the 15-pixel swatch, a 5-pixel gap and a
        // 6-pixel right margin, so the text starts 26 pixels in.
        final int boxWidth = Math.max(Math.max(width1, width2), width3) + 32;
        g2.setStroke(this.thinStroke);
        // fundo;
        g2.setColor(Color.white);
        g2.fillRect(leftDist, 21, boxWidth, 45);
        g2.setColor(Color.lightGray);
        g2.drawRect(leftDist, 21, boxWidth, 45);
  
        g2.setColor(this.equityColor);
        g2.fillRect(leftDist + 6, 29, 15, 3);
        g2.setColor(this.initialCapitalColor);
        g2.fillRect(leftDist + 6, 42, 15, 3);
        g2.setColor(Color.red);
        g2.fillRect(leftDist + 6, 55, 15, 3);
        g2.setFont(this.regularFont);
        g2.setColor(Color.black);
        g2.drawString(label1, leftDist + 26, 35);
        g2.drawString(label2, leftDist + 26, 47);
        g2.drawString(label3, leftDist + 26, 59);
      }
      // se houver posição do mouse
      if ((this.mouseX > this.plotLeft) && (this.mouseX < (this.panelWidth - 20)) && (this.mouseY > 15)
          && (this.mouseY < (this.panelHeight - this.bottomMargin))) {
        g2.setColor(this.crosshairColor);
        g2.setStroke(this.thinStroke);
        g2.drawLine(this.mouseX, 15, this.mouseX, this.panelHeight - this.bottomMargin);
        g2.drawLine(this.plotLeft, this.mouseY, this.panelWidth - 20, this.mouseY);
        // escreve os valores nos eixos.
        final String xValue = String.format("%,d", Integer.valueOf(Math.round(this.xMin + ((this.xMax / (this.panelWidth - 20 - this.plotLeft)) * (this.mouseX - this.plotLeft)))));
        // This is the inverse of toPixelY: the top edge (y = 15) reads yMax and the bottom edge
        // reads yMin.
        final String yValue = String.format("%,.0f", Float.valueOf(this.yMax - (((this.yMax - this.yMin) / (this.panelHeight - 15 - this.bottomMargin)) * (this.mouseY - 15))));
        final int width1 = UiUtils.stringWidth(xValue, this.boldFont);
        final int width2 = UiUtils.stringWidth(yValue, this.boldFont);
        g2.setColor(Color.black);
        // The black boxes pad each value by 4 pixels on each side. The X value is centred on the
        // pointer below the axis, and the Y value sits just left of the axis.
        g2.fillRect(this.mouseX - (width1 / 2) - 4, this.panelHeight - 36, width1 + 8, 16);
        g2.fillRect(this.plotLeft - width2 - 10, this.mouseY - 8, width2 + 8, 16);
        g2.setFont(this.boldFont);
        g2.setColor(Color.white);
        g2.drawString(xValue, this.mouseX - (width1 / 2), this.panelHeight - 24);
        g2.drawString(yValue, (this.plotLeft - width2) - 6, this.mouseY + 4);
      }
    } catch (final Exception e) {/* nada a fazer */
    }
  }

  /** Plota os eixos do gráfico, e imprime os valores da grade de plotagem. 
      @param g Área gráfica para desenhar o eixo.
      */
  private void drawAxes(final Graphics2D g) {
    g.setColor(this.gridColor);
    // plota o retângulo da área do gráfico.
    g.drawRect(this.plotLeft, 15, (this.panelWidth - 20) - this.plotLeft, (this.panelHeight - 15)
        - this.bottomMargin);
    // plota a linha dos eixos.
    g.drawLine(this.plotLeft - 4, 15, this.plotLeft, 15);
    // These draw 4-pixel tick marks left of the top and bottom corners of the plot.
    g.drawLine(this.plotLeft - 4, this.panelHeight - this.bottomMargin, this.plotLeft, this.panelHeight
        - this.bottomMargin);
    float xo = 0;
    float yo = this.yMin;
    int xnew;
    int ynew;
    String text;
    g.setFont(this.regularFont);
    // There are eleven passes, 0 to 10. Only the inner nine get grid lines, because the first and
    // last coincide with the plot rectangle.
    for (int step = 0; step <= 10; step++) {
      xnew = this.toPixelX(xo);
      ynew = this.toPixelY(yo);
      if ((step > 0) && (step < 10)) {
        g.setColor(this.gridColor);
        g.drawLine(xnew, 15, xnew, this.panelHeight - this.bottomMargin + 4);
        g.drawLine(this.plotLeft - 4, ynew, this.panelWidth - 20, ynew);
      }
      // escreve o valor correspondente a linha.
      text = String.format("%,.0f", Float.valueOf(yo));
      final int xp = UiUtils.stringWidth(text, this.regularFont);
      g.setColor(Color.black);
      g.drawString(text, this.plotLeft - xp - 6, ynew + 4);
      // escreve o valor correspondente no eixo X.
      if (step > 0) {
        // With fewer than ten trades the step is fractional. For example, 4 trades give a step of
        // 0.4 and labels with two decimals.
        if (this.xStep < 1) {
          text = String.format("%,.2f", Float.valueOf(xo));
        } else {
          text = String.format("%,.0f", Float.valueOf(xo));
        }
        g.drawString(text, xnew - (UiUtils.stringWidth(text, this.regularFont) / 2) + 1,
            this.panelHeight - 24);
      }
      // Values are built by repeated float addition, so the last labels can differ slightly from
      // xMax and yMax.
      xo += this.xStep;
      yo += this.yStep;
    }
    // escreve os títulos dos eixos horizontal e vertical;
    final String title = "Capital final (saldo)";
    text = "Trades";
    final int xpos = UiUtils.stringWidth(text, this.boldFont);
    g.setFont(this.boldFont);
    g.setColor(Color.black);
    g.drawString(text, (this.panelWidth - xpos) / 2, this.panelHeight - 7);
    g.setFont(this.rotatedFont);
    // With the rotated font the text runs upward from this point, inside the left margin.
    g.drawString(title, 15, 40 + (this.panelHeight / 2));
  }

  /** Retorna a coordenada X, em pixels obtida a partir de um valor passado como argumento.
      @param value Valor a ser convertido em pixels.
      @return Coordenada X em pixels.
      */
  private int toPixelX(final float value) {
    // This maps 0..xMax onto plotLeft..panelWidth - 20, so xMax must not be zero; both branches of
    // paint keep it positive. For example, with panelWidth 599, plotLeft 80 and xMax 50, trade 25
    // lands at 80 + 249 = 329.
    return this.plotLeft + (int) (value * (((float) (this.panelWidth - 20 - this.plotLeft)) / this.xMax));
  }

  /** Retorna a coordenada Y em pixels obtida a partir de um valor passado como argumento. 
      @param value Valor a ser convertido em pixels.
      @return Coordenada Y em pixels.
      */
  private int toPixelY(final float value) {
    // Screen Y grows downward, so yMin maps to panelHeight - bottomMargin and yMax maps to 15.
    // This requires yMax to differ from yMin.
    return (this.panelHeight - this.bottomMargin)
        - (int) ((value - this.yMin) * (((float) (this.panelHeight - 15 - this.bottomMargin)) / (this.yMax - this.yMin)));
  }
}
