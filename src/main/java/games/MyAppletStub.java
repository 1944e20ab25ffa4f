package games;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * Stands in for the browser page when Pool runs on its own: the parameters come from the command
 * line, each written NAME=VALUE.
 */
class MyAppletStub implements AppletStub {
    String[] argv;
    Applet applet;

    MyAppletStub(String[] argv, Applet applet) {
        this.argv = argv;
        this.applet = applet;
    }

    /**
     * The value after the first '=' of the argument that names it, or null when none does.
     */
    public String getParameter(String name) {
        for (String arg : argv) {
            int eq = arg.indexOf('=');
            if (eq > 0 && arg.substring(0, eq).equals(name)) {
                return arg.substring(eq + 1);
            }
        }
        return null;
    }

    /**
     * Asks for the whole applet's size and packs the window around it. Packing also makes the
     * window displayable, which init() needs before it creates its off-screen image.
     */
    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        SwingUtilities.getWindowAncestor(applet).pack();
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }
}
