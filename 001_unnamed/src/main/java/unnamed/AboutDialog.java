/*
 * Builds a fixed-size modal about box. Its background is an image drawn once at construction: a
 * vertical light-blue-to-white gradient with a shadowed title. Text labels and an OK button sit on
 * top at absolute positions. The width depends on whether a web context exists, and the image
 * takes the dialog's current size, so sizing must come before drawing. Both Escape and the OK
 * button reach actionPerformed, which only hides the dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

/**
 * Janela de sobre
 */
final class AboutDialog extends AutoSizeDialog implements ActionListener
{
    /**
     * Azul escuro
     */
    private static Color darkBlue = new Color(0x000080);

    /**
     * Azul claro
     */
    private static Color lightBlue = new Color(0xafc3dd);

    /**
     * Fonte (título)
     */
    private Font titleFont;

    /**
     * Fonte (texto)
     */
    private Font textFont;

    /**
     * Construtor padrão
     *
     * @param parent Frame pai desta janela
     */
    AboutDialog(Window parent)
    {
        super(parent);

        this.titleFont = UiUtils.fontFor("Arial", false, 48.0F);
        this.textFont = UiUtils.fontFor("Arial", false, 12.0F);

        setModal(true);
        // With no layout manager, every component below must get explicit bounds or it will not
        // appear.
        setLayout(null);
        setTitle("Sobre");
        setResizable(false);

        // registra o teclado
        getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        String platform;

        // dimensiona a janela (diferente para web e desktop)
        if (AppController.getWebContext() != null)
        {
            setSize(528, 270);
            platform = "Web";
        }
        else
        {
            setSize(548, 270);
            platform = "Desktop";
        }

        // ajusta as margens
        UiUtils.applyMargins(this);

        // The image is sized from getWidth and getHeight, so it follows setSize and the margin
        // adjustment and fills the whole dialog.
        BufferedImage buffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);

        Graphics2D g2D = buffer.createGraphics();

        // define o gradiente e efeito de alias
        g2D.setPaint(new GradientPaint(getWidth() / 2, 0, lightBlue, getWidth() / 2, getHeight(), Color.white));
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // cria o fundo
        g2D.fillRect(0, 0, getWidth() + 10, getHeight() + 10);

        // escreve o título
        g2D.setFont(this.titleFont);
        // The white pass is drawn 2 pixels right and 1 pixel lower than the blue pass on top of
        // it, which leaves a thin white shadow behind the title.
        g2D.setColor(Color.white);
        g2D.drawString("Grafix", 17, 55);
        g2D.setColor(darkBlue);
        g2D.drawString("Grafix", 15, 54);
        g2D.setFont(this.textFont);
        g2D.setColor(Color.black);
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        buffer.flush();

        JLabel icon = new JLabel(new ImageIcon(buffer));
        JButton okButton = new JButton("OK");

        // The label is given the exact image size so the picture covers the client area from the
        // top-left corner.
        icon.setBounds(0, 0, buffer.getWidth(), buffer.getHeight());

        JLabel version = new JLabel(String.format("Versão %s (Java)", "3.0.71"));
        JLabel description = new JLabel(String.format("Plataforma Gráfica %s para visualização de gráficos e cotações do mercado financeiro.", platform));
        // The year is read from the clock at construction, so the text always ends with the
        // current calendar year.
        JLabel copyright = new JLabel(String.format("Copyright © 2011, %d  Quanta Ltda. Todos os direitos reservados.", Calendar.getInstance().get(Calendar.YEAR)));
        JLabel developer = new JLabel("Autor: Paulo Andrade  (Software Developer)");
        JLabel support = new JLabel("Dúvidas, críticas ou sugestões: suporte@grafix.example");

        version.setFont(this.textFont);
        description.setFont(this.textFont);
        copyright.setFont(this.textFont);
        developer.setFont(this.textFont);
        support.setFont(this.textFont);
        // The five text lines are stacked 20 pixels apart, starting at y = 78, just below the
        // title drawn at y = 54.
        version.setBounds(19, 78, 510, 17);
        description.setBounds(19, 98, 510, 17);
        copyright.setBounds(19, 118, 510, 17);
        developer.setBounds(19, 138, 510, 17);
        support.setBounds(19, 158, 510, 17);
        okButton.setBounds(237, 196, 70, 24);
        okButton.addActionListener(this);
        okButton.setFont(UiUtils.getFont());

        add(okButton);
        add(version);
        add(description);
        add(copyright);
        add(developer);
        add(support);
        // The icon is added last because Swing paints lower-index children on top. This keeps the
        // labels and button in front of the background image.
        add(icon);

        Rectangle sz = getBounds();
        Dimension screen = getToolkit().getScreenSize();

        // Centers the dialog on the screen. For example, a 1920x1080 screen and a 548x270 dialog
        // give the location (686, 405).
        setLocation((screen.width - sz.width) / 2, (screen.height - sz.height) / 2);
    }

    // ActionListener

    /**
     * Processa ações em tempo de execução
     *
     * @param evt Evento associado
     */
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // The dialog is hidden rather than disposed, which ends the modal wait in the code that
        // showed it.
        setVisible(false);
    }
}
