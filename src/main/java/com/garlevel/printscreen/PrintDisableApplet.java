/*
 * Java applet that repeatedly overwrites the system clipboard with an empty string on a background
 * thread. init gets the browser window and the system clipboard; if getting the clipboard throws,
 * it calls the page's exitdocview function with a message. Page script starts the loop with
 * runMethod or checkAndRunMethod and ends it with stopMethod. stopMethod only clears running when
 * the shared counter reaches zero. getStatus reports whether a clipboard write has happened.
 */
package com.garlevel.printscreen;

import java.applet.Applet;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import netscape.javascript.JSObject;

public class PrintDisableApplet extends Applet implements Runnable, ClipboardOwner {

    /**
     * Counts start requests minus stop requests, so nested starts need the same number of stops
     * before the loop ends.
     */
    int counter = 0;
    boolean running = false;
    boolean status = false;
    private JSObject mainWindow = null;
    Clipboard clipboard = null;
    Thread t = null;

    @Override
    public void init() {
        mainWindow = JSObject.getWindow(this);
        testCertificate();
    }

    @Override
    public void destroy()
    {
        running = false;
        status = false;
    }
    
    public void testCertificate() 
    {
        String str[]=new String[1];
        try {
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        }
        catch(Exception e) 
        {
            str[0] = "Please accept Certificate, Close the browser and login again";
            mainWindow.call("exitdocview",str);
        }   
    }
    
    /**
     * Unlike checkAndRunMethod, this always spawns another loop thread, even when one is already
     * running, and resets status until that thread's first write.
     */
    public void runMethod() {
        counter++;
        running = true;
        status = false;
        executemethod();
    }

    public void checkAndRunMethod() {
        if (!running) {
            counter++;
            running = true;
            status = true;
            executemethod();
        }
    }

    public void stopMethod() {
        counter--;
        if (counter == 0) {
            // the clipboard loop ends on its own once running is false
            running = false;
            status = false;
        }
    }

    public void executemethod() {
        t = new Thread(this);
        t.start();
    }

    // Keeps overwriting the system clipboard with an empty string so captured screenshots cannot be pasted
    @Override
    public void run() {
        while (running) {
            try {
                StringSelection stringSelection = new StringSelection("");
                clipboard.setContents(stringSelection, stringSelection);
                status = true;
                // Repeats roughly every 600 ms; any exception from setContents or sleep is printed
                // and the loop continues.
                Thread.sleep(600);
            } catch (Exception ae) {
                ae.printStackTrace();
            }
        }
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
    
    public boolean getStatus()
    {
        return this.status;
    }
}
