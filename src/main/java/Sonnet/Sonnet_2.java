package Sonnet;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.jcodec.api.awt.SequenceEncoder;

class Sonnet_2 {
    static int initialScreenSizeX = 3840;
    static int initialScreenSizeY = 2160;
    static Dimension Dim = new Dimension(initialScreenSizeX, initialScreenSizeY);
    static Dimension DimCheck = new Dimension(initialScreenSizeX, initialScreenSizeY);
    /**
     * Integer division gives (3841/2)-1 = 1919 and (2123/2)-1 = 1060 for the default size; the
     * render loop later overwrites both fields with plain halves of the window size.
     */
    static Dimension HalfedDim = new Dimension(Math.round(((Dim.width + 1) / 2) - 1), Math.round(((Dim.height - 37) / 2) - 1));
    static JFrame f = new JFrame("Sonnet");
    static BufferedImage I = new BufferedImage(Dim.width, Dim.height, BufferedImage.TYPE_INT_RGB);
    static WritableRaster wr = I.getRaster();
    static JFileChooser fileChooser = new JFileChooser();
    /**
     * Preselected in the save dialog and kept as the output file if the dialog is not approved.
     */
    static String path = "C:\\TestVideo.mp4";
    static File selectedFile = new File(path);
    static boolean doneWritingFirstImage = false;
    static SequenceEncoder enc;
    static int borderSizeX = Dim.width / 12;
    static int borderSizeY = Dim.height / 6;
    /**
     * Drives the outer loop: 0 renders the video and exits, 1 steps to 2, and 2 steps to 4, which
     * ends the loop.
     */
    static int choice = 0;
    static final int numberOfColorsInTheRainbow = 7;
    /**
     * Colours are RGB triples in 0 to 255; the rainbow bands blend red, orange, yellow, green,
     * teal, blue and purple in that order.
     */
    static final Color red = new Color(new double[] {193, 0, 0});
    static final Color orange = new Color(new double[] {255, 134, 0});
    static final Color yellow = new Color(new double[] {246, 252, 15});
    static final Color green = new Color(new double[] {0, 133, 50});
    static final Color teal = new Color(new double[] {3, 224, 149});
    static final Color blue = new Color(new double[] {0, 0, 192});
    static final Color purple = new Color(new double[] {122, 0, 178});
    static final Color black = new Color(new double[] {0, 0, 0});
    static final Color white = new Color(new double[] {255, 255, 255});
    static final Color brown = new Color(new double[] {131, 103, 71});
    static final Color bronze = new Color(new double[] {152, 123, 46});
    static final Color silver = new Color(new double[] {193, 192, 192});
    static final Color gold = new Color(new double[] {205, 191, 44});
    static final Color lime = new Color(new double[] {126, 193, 33});
    static final Color pink = new Color(new double[] {255, 64, 143});

    public static void main(String[] args) throws IOException {
        new Sonnet_2();
    }

    Sonnet_2() {
        // Rendering runs on a separate non-daemon thread, so main returns at once while the JVM
        // keeps running until System.exit.
        new Thread(() -> rainbowSystem()).start();
    }

    void rainbowSystem() {
        Dim.width = initialScreenSizeX;
        Dim.height = initialScreenSizeY;
        f.setSize(Dim.width, Dim.height);
        f.setPreferredSize(Dim);
        f.setMinimumSize(Dim);
        // Places the frame at x -3000, to the left of the primary display's origin.
        f.setLocation(-3000, 0);
        f.pack();
        f.invalidate();
        f.revalidate();
        f.repaint();
        System.out.println(selectedFile.getName());
        System.out.println(selectedFile.getPath());
        fileChooser.setSelectedFile(selectedFile);
        // Only an approved dialog replaces selectedFile; a cancel keeps the default path.
        int returnValue = fileChooser.showSaveDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            System.out.println(selectedFile.getName());
            System.out.println(selectedFile.getPath());
        }
        if (selectedFile != null) {
            f.setVisible(true);
            f.setResizable(true);
            f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            int x = 0, y = 0, xMinusxSlider = 0, yMinusxSlider = 0, cxMx = 0, ySlider = 0,
                    yMinusySlider = 0, cyMy = 0;
            Color color = new Color(new double[] {0, 0, 0});
            int[] background = {255, 255, 255};
            double colorInterval = 0, a = 0, b = 0, xSlider = 0, xSliderFactor = 10.0,
                    xSliderBackAndFourth = 1, ySliderFactor = Math.round(((Dim.width + 1) / 2) - 1),
                    ySliderBackAndFourth = Math.round(((Dim.height - 60 + 1) / 2) - 1),
                    xSliderZoomFactor = .1;

            double totalAngleUnits = 0;
            boolean TrispectralRainbow = false;

            while (choice != 4) {
                if (choice == 0) {
                    Dim = f.getSize();
                    HalfedDim.width = Math.round(Dim.width / 2);
                    HalfedDim.height = Math.round(Dim.height / 2);
                    // For the default width this gives 3840 / (7 - 1) = 640; the per-frame code
                    // below replaces it with fullAngle / 6.
                    colorInterval = Dim.width / (numberOfColorsInTheRainbow - 1);
                    if (TrispectralRainbow) {
                        colorInterval /= 3f;
                    }

                    double colorDisplacement = 0;
                    // Distance from the centre to a corner: halves of 1920 and 1080 give
                    // sqrt(1921² + 1081²) ≈ 2204.3, so fullAngle ≈ 6924.9 and interval, the slider
                    // step, ≈ 6.24.
                    double radialDistance = Math.pow((Math.pow((HalfedDim.width + 1), 2) + Math.pow((HalfedDim.height + 1), 2)),
                            0.5);
                    double radialVariableDistance = radialDistance;
                    double fullAngle = Math.PI * radialDistance;
                    double angle = 0;
                    double radius = radialVariableDistance * 14.4 + colorDisplacement + angle;
                    double interval = fullAngle / 10.0 / 111.0;

                    // The slider starts two steps below zero. The bound reads fullAngle, which the
                    // body resets to 2π times radialDistance, so after the first frame the bound
                    // doubles, to about 1385 for the size above.
                    for (xSlider = Math.round(colorDisplacement) - 2 * interval; xSlider < fullAngle / 10.0; xSlider += interval) {

                        // One-time setup keyed on the slider equalling exactly zero; it opens the
                        // encoder before the first frame that is encoded.
                        if (xSlider == 0) {
                            selectedFile.getAbsoluteFile().getParentFile().mkdirs();
                            try {
                                if (selectedFile.exists() == false) {
                                    selectedFile.createNewFile();
                                }
                            } catch (IOException ex) {
                                System.out.println("Unable to create " + selectedFile.getPath() + ": "
                                        + ex.getMessage());
                            }
                            try {
                                // The process ends with status 1 if the encoder cannot be created,
                                // since every later encoded frame needs enc.
                                enc = new SequenceEncoder(selectedFile);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                System.exit(1);
                            }
                            f.add("Center", new MainCanvas());
                            Dim.width = initialScreenSizeX;
                            Dim.height = initialScreenSizeY;
                            f.setSize(Dim.width, Dim.height);
                            f.setPreferredSize(Dim);
                            f.setMinimumSize(Dim);
                            f.setLocation(-3000, 0);

                            radialDistance = Math.pow((Math.pow((HalfedDim.width + 1), 2) + Math.pow((HalfedDim.height + 1), 2)),
                                    0.5);
                            radialVariableDistance = radialDistance;
                            fullAngle = Math.PI * radialDistance;
                            angle = 0;
                            radius = radialVariableDistance * 14.4 + colorDisplacement + angle;
                            // The step is recomputed from HalfedDim as it stands now, so a changed
                            // window size changes the step for all later frames.
                            interval = fullAngle / 10.0 / 111.0;
                            f.pack();
                            f.invalidate();
                            f.revalidate();
                            f.repaint();

                        }

                        Dim = f.getSize();
                        HalfedDim.width = Math.round(Dim.width / 2);
                        HalfedDim.height = Math.round(Dim.height / 2);
                        // A fresh interleaved buffer is built each frame, with three ints per
                        // pixel in red, green, blue order.
                        background = new int[Dim.width * Dim.height * 3];

                        radialDistance = Math.pow((Math.pow((HalfedDim.width + 1), 2) + Math.pow((HalfedDim.height + 1), 2)),
                                0.5);
                        fullAngle = 2 * Math.PI * radialDistance;
                        // Six equal bands, one for each adjacent pair of the seven rainbow
                        // colours.
                        colorInterval = fullAngle / 6.0;
                        colorDisplacement = 0;

                        for (x = 0; x < Dim.width; x++) {
                            for (y = 0; y < Dim.height; y++) {
                                radialVariableDistance = Math.pow((Math.pow((x - HalfedDim.width + 1), 2)
                                        + Math.pow((y - HalfedDim.height + 1), 2)), 0.5);

                                // When the row offset is zero, .0002 stands in as the second
                                // argument, so the angle comes out near plus or minus π/2 by the
                                // sign of the column offset.
                                if ((y - HalfedDim.height + 1) != 0) {
                                    angle = Math.atan2((x - HalfedDim.width + 1), (y - HalfedDim.height + 1));
                                } else {
                                    angle = Math.atan2((x - HalfedDim.width + 1), .0002);
                                }

                                // Position along the colour cycle is angle·tan(angle) + π, scaled
                                // by radialDistance over a fixed divisor. Subtracting xSlider
                                // shifts every pixel by the same amount each frame, which makes
                                // the bands move.
                                a = (angle * Math.tan(angle) + Math.PI)
                                        * radialDistance
                                        / 4.46783504
                                        - xSlider;

                                // wrap the radius into one full turn
                                for (radius = a * 10.0; radius < colorDisplacement; radius = radius + fullAngle - colorDisplacement) {
                                }
                                // With colorDisplacement at 0, these loops add or subtract
                                // fullAngle until radius lies in 0 to fullAngle; for example, -100
                                // with fullAngle 13850 becomes 13750.
                                for (; radius > fullAngle; radius = radius - fullAngle - colorDisplacement) {
                                }

                                // A radius exactly equal to fullAngle fails this test, so that
                                // pixel keeps whatever colour the shared color object last held.
                                if (radius >= colorDisplacement && radius < (6 * colorInterval) + colorDisplacement) {
                                    if (radius < colorInterval + colorDisplacement) {
                                        // Each call gets the band width, the offset inside the
                                        // band, and the two colours at its ends. The same color
                                        // object is reused for every pixel and frame, and its RGB
                                        // array is read right after.
                                        color.ColorSlider(colorInterval,
                                                radius - colorDisplacement,
                                                red,
                                                orange);
                                    } else if (radius < (2 * colorInterval) + colorDisplacement) {
                                        color.ColorSlider(colorInterval,
                                                radius - colorInterval
                                                        - colorDisplacement,
                                                orange,
                                                yellow);
                                    } else if (radius < (3 * colorInterval) + colorDisplacement) {
                                        color.ColorSlider(colorInterval,
                                                radius - (2 * colorInterval) - colorDisplacement, yellow, green);
                                    } else if (radius < (4 * colorInterval) + colorDisplacement) {
                                        color.ColorSlider(colorInterval, radius - (3 * colorInterval) - colorDisplacement,
                                                green, teal);
                                    } else if (radius < (5 * colorInterval) + colorDisplacement) {
                                        color.ColorSlider(colorInterval, radius - (4 * colorInterval) - colorDisplacement,
                                                teal, blue);
                                    } else {
                                        color.ColorSlider(colorInterval, radius - (5 * colorInterval) - colorDisplacement,
                                                blue, purple);
                                    }
                                }

                                // Row-major index 3·x + 3·width·y; for x = 2, y = 1 and width 3840
                                // this is 6 + 11520 = 11526.
                                background[3 * x + Dim.width * 3 * y + 0] = (int) color.RGB[0];
                                background[3 * x + Dim.width * 3 * y + 1] = (int) color.RGB[1];
                                background[3 * x + Dim.width * 3 * y + 2] = (int) color.RGB[2];
                                wr.setPixel(x, y, color.RGB);
                                // Packs the channels as r·65536 + g·256 + b, which is the 0xRRGGBB
                                // layout of TYPE_INT_RGB.
                                I.setRGB(x, y,
                                        (int) color.RGB[0] * 65536 + (int) color.RGB[1] * 256
                                                + (int) color.RGB[2]);
                            }
                        }

                        wr.setPixels(0, 0, Dim.width, Dim.height, background);
                        I.setData(wr);
                        // Frames with a negative slider are rendered but not encoded. An encoding
                        // failure is printed, and rendering goes on with the next slider value.
                        if (xSlider >= 0) {

                            try {
                                enc.encodeImage(I);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        System.out.println(xSlider);
                        // Revalidating and repainting lets the window show the frame just built.
                        f.invalidate();
                        f.revalidate();
                        f.repaint();

                    }
                    try {
                        // Flushes the container. If that fails, the exception is printed and the
                        // process still exits.
                        enc.finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The render branch always ends the process here, so the loop never returns to
                    // check choice after choice 0.
                    System.exit(0);

                } else if (choice == 1) {
                    Dim = f.getSize();
                    // Records the current window size, then moves the state machine one step
                    // toward 4.
                    choice = 2;
                } else if (choice == 2) {
                    Dim = f.getSize();
                    choice = 4;
                }
            }
        }
    }

}
