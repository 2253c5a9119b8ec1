/*
 * Tests the Sonnet program by running Child in a separate JVM through runChild, which sends the
 * combined output to a log, waits up to two minutes and checks the exit code. Child shrinks the
 * frame to 64x48 and swaps in a file chooser whose save dialog answers from its arguments, so no
 * user is needed. The MP4 test matches the number of printed slider values to the frames decoded
 * from the file and checks the first frame for coloured bands. The other tests cover a cancelled
 * dialog, a path that cannot be created, ColorSlider blending and MainCanvas painting.
 */
package Sonnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;

import org.jcodec.api.awt.FrameGrab;
import org.jcodec.api.specific.AVCMP4Adaptor;
import org.jcodec.common.NIOUtils;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SonnetTest {
    /**
     * Each test gets a fresh folder, which holds the child's log and output files and is removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs Sonnet_2.main at 64x48, with the save dialog answering args[0] ("save" selects args[1]). */
    public static class Child {
        public static void main(String[] args) throws Exception {
            Sonnet_2.initialScreenSizeX = 64;
            Sonnet_2.initialScreenSizeY = 48;
            Sonnet_2.I = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Sonnet_2.wr = Sonnet_2.I.getRaster();
            // The override returns at once without opening a window: "cancel" gives CANCEL_OPTION,
            // and any other first argument selects args[1] and approves.
            Sonnet_2.fileChooser = new JFileChooser() {
                @Override
                public int showSaveDialog(Component parent) {
                    if (args[0].equals("cancel")) {
                        return CANCEL_OPTION;
                    }
                    setSelectedFile(new File(args[1]));
                    return APPROVE_OPTION;
                }
            };
            Sonnet_2.main(args);
        }
    }

    private String runChild(File dir, int exitValue, String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The four fixed entries are the java binary, "-cp", the test's own class path and Child's
        // class name, followed by Child's arguments.
        String[] command = new String[4 + args.length];
        command[0] = java;
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = Child.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        File log = new File(tmp.getRoot(), "child.log");
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(log).start();
        boolean exited = process.waitFor(2, TimeUnit.MINUTES);
        // A child that hangs is killed so that the log can still be read and shown in the failure
        // message.
        if (!exited) {
            process.destroyForcibly();
        }
        String output = new String(Files.readAllBytes(log.toPath()));
        assertTrue("child did not exit: " + output, exited);
        assertEquals(output, exitValue, process.exitValue());
        return output;
    }

    @Test
    public void savedFileGetsEveryFrameFromSliderZeroAsMp4() throws Exception {
        File video = new File(tmp.getRoot(), "new/folder/out.mp4");
        String output = runChild(tmp.getRoot(), 0, "save", video.getPath());
        assertTrue(output, output.contains(video.getPath()));
        int slidersFromZero = 0;
        for (String line : output.split("\n")) {
            // Counts lines that parse as non-negative numbers, for example "0.0" or "1.5E2", as
            // slider values; each one should match one frame in the file.
            if (line.matches("-?[0-9.E]+") && Double.parseDouble(line) >= 0) {
                slidersFromZero++;
            }
        }
        assertTrue(output, slidersFromZero > 200);

        // JCodec 0.1.9's FrameGrab(channel) fails on files without a sync sample table, as its
        // own SequenceEncoder writes them, so the grab is built from the demuxer's video track.
        AbstractMP4DemuxerTrack track = new MP4Demuxer(NIOUtils.readableFileChannel(video)).getVideoTrack();
        FrameGrab grab = new FrameGrab(track, new AVCMP4Adaptor(track));
        BufferedImage frame = grab.getFrame();
        assertEquals(64, frame.getWidth());
        assertEquals(48, frame.getHeight());
        boolean reddish = false, greenish = false, bluish = false;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // For example, 0x12ab34 gives r=18, g=171 and b=52.
                int rgb = frame.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                reddish |= r > 150 && g < 80 && b < 80;
                greenish |= g > 100 && r < 80 && b < 100;
                bluish |= b > 150 && r < 80 && g < 80;
            }
        }
        assertTrue("red, green and blue bands", reddish && greenish && bluish);
        // Starts at 1 because the first frame was already taken when the colours were checked.
        int frames = 1;
        while (grab.getFrame() != null) {
            frames++;
        }
        assertEquals(slidersFromZero, frames);
    }

    @Test
    public void cancelKeepsTheDefaultFile() throws Exception {
        String output = runChild(tmp.getRoot(), 0, "cancel");
        // When the dialog is cancelled, the default name must be the first output, and the file is
        // looked for in the child's working directory.
        assertTrue(output, output.startsWith("C:\\TestVideo.mp4"));
        assertTrue(new File(tmp.getRoot(), "C:\\TestVideo.mp4").length() > 0);
    }

    @Test
    public void fileThatCannotBeCreatedIsReportedAndStopsTheProgramBeforeFrameZero() throws Exception {
        // A plain file used as a parent folder makes the output path impossible to create, and the
        // child must exit with code 1.
        File notAFolder = tmp.newFile("plain");
        String output = runChild(tmp.getRoot(), 1, "save", new File(notAFolder, "out.mp4").getPath());
        assertTrue(output, output.contains("Unable to create"));
        // "0.0" at the start of a line would be the first slider value, so it must not appear
        // before the failure.
        assertTrue(output, !output.contains("\n0.0"));
    }

    @Test
    public void colorSliderBlendsAcrossOneBandAndLeavesThePaletteUnchanged() {
        Color from = new Color(new double[] {193, 0, 0});
        Color to = new Color(new double[] {255, 134, 0});
        Color color = new Color(new double[] {0, 0, 0});
        color.ColorSlider(640, 0, from, to);
        assertArrayEquals(new double[] {193, 0, 0}, color.RGB, 1e-9);
        // Halfway along the interval, 320 of 640: 193+(255-193)*0.5=224 and 0+134*0.5=67.
        color.ColorSlider(640, 320, from, to);
        assertArrayEquals(new double[] {224, 67, 0}, color.RGB, 1e-9);
        color.ColorSlider(640, 640, from, to);
        assertArrayEquals(new double[] {255, 134, 0}, color.RGB, 1e-9);
        assertArrayEquals(new double[] {193, 0, 0}, from.RGB, 0);
        assertArrayEquals(new double[] {255, 134, 0}, to.RGB, 0);
    }

    @Test
    public void mainCanvasPaintsTheFrameImage() {
        Sonnet_2.I = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        Sonnet_2.I.setRGB(3, 2, 0x12ab34);
        MainCanvas canvas = new MainCanvas();
        canvas.setSize(8, 6);
        BufferedImage painted = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        canvas.paint(painted.getGraphics());
        assertEquals(0x12ab34, painted.getRGB(3, 2) & 0xffffff);
        assertEquals(0, painted.getRGB(4, 2) & 0xffffff);
    }
}
