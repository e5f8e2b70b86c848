/*
 * Stand-in for the Nokia UI API's FullCanvas, on top of MIDP 2.0 (no registry
 * serves the Nokia UI API): a Canvas that uses the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
