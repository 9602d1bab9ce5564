/*
 * Desktop entry point: main builds a maximized window that ends the process on close, puts an
 * AppController in it, sets the application icons and then shows it.
 */
package com.selsatec;

import javax.swing.JFrame;

import unnamed.AppController;
import unnamed.UiUtils;

public class SelsaTec extends JFrame {

    public static void main(String[] args) {
        new SelsaTec();
    }

    SelsaTec() {
        setSize(1024, 800);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setExtendedState(MAXIMIZED_BOTH);
        setTitle("SelsaTec - Plataforma Gráfica Desktop");
        setContentPane(new AppController(this));
        UiUtils.setAppIcons(this);
        setVisible(true);
    }
}
