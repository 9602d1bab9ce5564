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
        // Close operation 3 is EXIT_ON_CLOSE, so closing the window ends the process.
        setDefaultCloseOperation(3);
        setExtendedState(MAXIMIZED_BOTH);
        setTitle("SelsaTec - Plataforma Gráfica Desktop");
        setContentPane(new AppController(this));
        UiUtils.setAppIcons(this);
        // Shown last, after the content and icons are in place.
        setVisible(true);
    }
}
