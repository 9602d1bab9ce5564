/*
 * Applet entry point: init installs an AppController built around this applet as its whole content
 * pane, and getAppConfig returns the shared static config string.
 */
package com.selsatec;

import javax.swing.JApplet;

import unnamed.AppController;

public class MainApplet extends JApplet {

    public static String config = "";

    @Override
    public void init() {
        setContentPane(new AppController(this));
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public String getAppletInfo() {
        return "SelsaTec Applet";
    }

    public String getAppConfig() {
        return config;
    }
}
