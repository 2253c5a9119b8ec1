/*
 * Paints the shared frame image Sonnet_2.I at the panel's top-left corner.
 */
package Sonnet;

import java.awt.Graphics;

import javax.swing.JPanel;

class MainCanvas extends JPanel {
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(Sonnet_2.I, 0, 0, null);
    }
}
