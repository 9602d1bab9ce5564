package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

// Desenha o sumário das curvas
final class CostSummaryPanel extends JPanel {
  private Color alternateColor = new Color(222, 222, 222);         // Cor de linha alternada
  private Color borderColor = new Color(171, 173, 179);            // Cor da borda do controle
  private Font font;                                               // Fonte da etiqueta
  private int width = 0;                                           // Largura
  private int height = 0;                                          // Altura
  CurveSeries result = null;                                       // Resultado das curvas
  /**
   * Entries 2 to 7 are rewritten by paint for each seriesId and persist between paints. A type
   * matching no branch shows whatever the previous paint left.
   */
  private String labels[] = { "Custo das operações:",              // Etiqueta #0
                              "Lucro máximo:",                     // Etiqueta #1
                              "", "", "", "", "", "" };            // Etiquetas que dependem do tipo da curva
  private int lineOffset = 0;                                      // Acréscimo da altura de cada linha

  // Construtor
  // -------------------------------------------------------------------------------------------
  CostSummaryPanel() {
    setFontScale(0);
  }

  // Define a escala da fonte
  // -------------------------------------------------------------------------------------------
  final void setFontScale(int scale) {
    font = UiUtils.fontFor("Arial", false, 11);
    if(scale > 0)
      font = UiUtils.deriveSized(font, scale);

    // Acréscimo da altura de cada linha de acordo com a escala
    if(scale == 0)
      lineOffset = 0;
    else if(scale == 1)
      lineOffset = -1;
    else if(scale == 2)
      lineOffset = 2;
    else if(scale == 3)
      lineOffset = 3;
    else if(scale == 4)
      lineOffset = 6;
  }

  // Além do tamanho padrão, aumenta a altura do controle de acordo com a fonte
  @Override public final void setSize(int width, int height) {
    // One gap per 20 px row. Example: height 162 gives (162 - 2) / 20 = 8; at scale 4 (offset 6)
    // the height grows by 48 to 210, and at scale 1 (offset -1) it shrinks by 8.
    int gap = (height - 2) / 20;
    super.setSize(width, height + gap * lineOffset);
  }

  // Pinta a área interna do painel
  @Override public final void paint(Graphics g) {
    try {
      Graphics2D g2 = (Graphics2D) g;
      // One pixel less so the border drawn by drawRect stays inside the component.
      width = getWidth() - 1;
      height = getHeight() - 1;
      int tlines = 8;

      // Apaga a área do painel
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(Color.white);
      g2.fillRect(0, 0, width, height);

      // Desenha a borda
      g2.setColor(borderColor);
      g2.drawRect(0, 0, width, height);

      // Valores do sumário (as etiquetas correspondem ao tipo da curva)
      String values[] = new String[tlines];
      // With no result only the background and border are painted.
      if(result != null) {
        // "%,.2f" adds the default locale's grouping separators, for example 1234.5 as "1,234.50"
        // in an English locale.
        values[0] = String.format("%,.2f", result.xMax);       // Custo das operações
        values[1] = String.format("%,.2f", result.yMax);       // Lucro máximo
        values[2] = String.format("%,.2f", result.scale);
        values[3] = String.format("%,.2f", result.xMin);
        values[4] = String.format("%,.2f", result.yMin);
        // Reset to 4 so that a seriesId matching no branch draws only rows 0 to 3.
        tlines = 4;                // Reseta o índice de linhas

        // Tipos 0 e 1: quatro cenários
        if(result.seriesId == 0 || result.seriesId == 1) {
          labels[2] = "Prejuízo máximo:";
          labels[3] = "Ponto de equilíbrio (BEP):";
          labels[4] = "1º Cenário: Preço <= " + String.format("%,.2f", result.getPoint(0).weight);
          labels[5] = "2º Cenário: Preço entre " + String.format("%,.2f", result.getPoint(0).weight) + " e BEP";
          labels[6] = "3º Cenário: Preço entre BEP e " + String.format("%,.2f", result.getPoint(1).weight);
          labels[7] = "4º Cenário: Preço >= " + String.format("%,.2f", result.getPoint(1).weight);
          tlines = 8;
          // For these types row 4 shows pctB instead of yMin.
          values[4] = String.format("%,.2f %s", result.pctB, "%");
          values[5] = String.format("%,.2f %s", result.pctC, "%");
          values[6] = String.format("%,.2f %s", result.pctD, "%");
          values[7] = String.format("%,.2f %s", result.pctE, "%");
        }

        // Tipos 2 a 5: dois pontos de equilíbrio
        else if(result.seriesId == 2 ||
                result.seriesId == 3 ||
                result.seriesId == 4 ||
                result.seriesId == 5)
        {
          labels[2] = "Prejuízo máximo:";
          labels[3] = "Ponto de equilíbrio 1 (BEP 1):";
          labels[4] = "Ponto de equilíbrio 2 (BEP 2):";
          labels[5] = "1º Cenário: Preço entre BEP 1 e BEP 2";
          labels[6] = "2º Cenário: Preço < BEP 1 ou > BEP 2";
          tlines = 7;
          values[5] = String.format("%,.2f %s", result.pctB, "%");
          values[6] = String.format("%,.2f %s", result.pctC, "%");
        }

        // Tipos 6 e 7: taxa e proteção
        else if(result.seriesId == 6 || result.seriesId == 7) {
          labels[2] = "Ponto de equilíbrio (BEP):";
          labels[3] = "Taxa:";
          labels[4] = "Proteção:";
          labels[5] = "1º Cenário: Preço < BEP";
          labels[6] = "2º Cenário: Preço entre BEP e " + String.format("%,.2f", result.getPoint(1).weight);
          labels[7] = "3º Cenário: Preço >= " + String.format("%,.2f", result.getPoint(1).weight);
          tlines = 8;
          values[2] = String.format("%,.2f", result.xMin);
          // Guarded against division by zero. Example: yMax 50 and xMax -200 give |50 / -200 *
          // 100| = 25.00 %.
          values[3] = String.format("%,.2f %s", (result.xMax != 0 ? Math.abs(result.yMax / result.xMax * 100) : 0), "%");
          values[4] = String.format("%,.2f %s", result.offset, "%");
          values[5] = String.format("%,.2f %s", result.pctB, "%");
          values[6] = String.format("%,.2f %s", result.pctC, "%");
          values[7] = String.format("%,.2f %s", result.pctD, "%");
        }

        g2.setFont(font);
        int y = 0;
        // Each row is 20 px plus the scale offset. y starts at 1 to skip the top border line.
        int hLine = 20 + lineOffset;
        y++;
        // The loop stops before a row would pass the bottom edge, so a short panel draws fewer
        // rows.
        for(int i = 0; i < tlines && y <= height - hLine; i++, y += hLine) {

          // Desenha a cor de fundo alternada da linha
          if(i % 2 == 0)
            g2.setColor(Color.white);
          else
            g2.setColor(alternateColor);
          g2.fillRect(1, y, width - 1, hLine);

          // Desenha a etiqueta e o valor correspondente
          g2.setColor(Color.black);
          if(i < 8) {
            // Labels are drawn from x 6 and values end 5 px before the right edge, on a baseline
            // 14 px plus the offset below the row top.
            int labelSize = UiUtils.stringWidth(values[i], font);
            g2.drawString(labels[i], 6, y + 14 + lineOffset);
            g2.drawString(values[i], width - labelSize - 5, y + 14 + lineOffset);
          }
        }
      }
    }
    catch (Exception ex) {}
  }
}
