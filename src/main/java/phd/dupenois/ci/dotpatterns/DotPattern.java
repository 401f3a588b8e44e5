/*
 * Holds a pattern of dots on top of CoordinateList, together with a PropertiesHolder for data tied
 * to that set of dots, and adds CSV loading and image rendering. load reads "x,y" lines, adds each
 * through addDot and then finalises; addDot drops dots once isFinalised() reports true, so every
 * dot must be added before finalising. loadAll loads each .csv file in a folder into its own
 * pattern. getImage draws the dots on a white plot, with axes where zero lies in range and a
 * yellow info bar below that shows the origin and scale.
 */
package phd.dupenois.ci.dotpatterns;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import phd.dupenois.ci.geometry.CoordinateList;
import phd.dupenois.ci.utilities.ImageTool;

public class DotPattern extends CoordinateList<Dot> {

    /**
     * clear replaces this with a fresh holder, so nothing held for the old dots survives.
     */
    private PropertiesHolder propertiesHolder;

    public DotPattern() {
        super();
        propertiesHolder = new PropertiesHolder();
    }

    public void addDot(Dot dot) {
        // A finalised pattern silently ignores the dot; no exception is raised.
        if (isFinalised()) {
            return;

        }
        add(dot);
    }

    @Override
    public void clear() {
        super.clear();
        // A new holder is needed because the old one belonged to the dots just removed.
        propertiesHolder = new PropertiesHolder();
    }

    public void finalise() {
        // load calls this after adding its last dot.
        finalise(new Dot[0]);
    }

    public Dot getDot(double x, double y) {
        Dot dot = null;
        Dot[] dotArr = getDots();
        // Every dot is compared for exact equality, so the last match in getDots order wins; null
        // is returned when nothing matches.
        for (Dot d : dotArr) {
            if (d.getX() == x && d.getY() == y) {
                dot = d;
            }
        }
        return dot;
    }

    public Dot[] getDots() {
        return toArray();
    }

    /**
     * Get an array copy of the dots ordered by x.
     *
     * @return the dots ordered by x
     */
    public Dot[] toArray() {
        return toArrayByX();
    }

    /**
     * Load every .csv pattern in the given folder, in file name order
     *
     * @param folder
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static ArrayList<DotPattern> loadAll(String folder) throws FileNotFoundException, IOException {
        ArrayList<DotPattern> patterns = new ArrayList<DotPattern>();
        File dir = new File(folder);
        if (!dir.isDirectory()) {
            throw new FileNotFoundException("Dot patterns location '" + folder + "' is not a directory");
        }
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The extension match ignores case, so "A.CSV" is picked up as well.
                return name.toLowerCase().endsWith(".csv");
            }
        });
        // Sort and load files
        Arrays.sort(files, 0, files.length, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // String.compareTo compares character by character and is case-sensitive, so
                // "10.csv" sorts before "2.csv".
                return o1.getName().compareTo(o2.getName());
            }
        });
        for (File f : files) {
            DotPattern pattern = new DotPattern();
            // An IOException or a bad number in any file ends the whole call, and the patterns
            // already loaded are lost.
            pattern.load(f.getAbsolutePath());
            patterns.add(pattern);
        }
        return patterns;
    }

    /**
     * Load the pattern from the given file
     *
     * @param filename
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void load(String filename) throws FileNotFoundException, IOException {
        File file = new File(filename);
        // A path that is not a regular file adds no dots, but the pattern is still finalised and
        // stays empty.
        if (file.isFile()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                while (line != null) {
                    String[] arr = line.split(",");
                    // Lines without exactly two comma-separated fields, such as a blank line or
                    // "1,2,3", are skipped; a two-field line with a non-numeric field makes
                    // parseDouble throw NumberFormatException.
                    if (arr.length == 2) {
                        double x = Double.parseDouble(arr[0]);
                        double y = Double.parseDouble(arr[1]);
                        Dot dot = new Dot(x, y);
                        addDot(dot);
                    }
                    line = reader.readLine();
                }
            }
        }
        // Because addDot does nothing once the pattern is finalised, calling load a second time on
        // the same pattern adds no dots.
        finalise();
    }

    public PropertiesHolder getPropertiesHolder() {
        return propertiesHolder;
    }

    public BufferedImage getImage(int width, int height) {
        // The view is fitted exactly to the dots' own x and y extent.
        return getImage(width, height, this.getMinXValue(), this.getMinYValue(), this.getMaxXValue(), this.getMaxYValue());
    }
    /**
     * Used to define a common header bar colour
     */
    public static final Color InfoBlue = new Color(13, 56, 184, 255);
    /**
     * Used to define a common font
     */
    public static final Font InfoFont = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    /**
     * Used to define a common header bar colour
     */
    public static final Color InfoYellow = new Color(255, 248, 196, 255);
    /**
     * Used to define a common header bar colour
     */
    public static final Color InfoYellowBorder = InfoYellow.darker().darker();
    /**
     * Used to define a common header size
     */
    public static final int InfoBarHeight = 20;

    public BufferedImage getImage(int width, int height, double minX, double minY, double maxX, double maxY) {
        return getImage(width, height, minX, minY, maxX, maxY, -1);
    }

    public BufferedImage getImage(int width, int height, double minX, double minY, double maxX, double maxY, int index) {
        // A range of no width, such as a single dot's, is widened by one unit on each side.
        if (maxX == minX) { minX -= 1; maxX += 1; }
        if (maxY == minY) { minY -= 1; maxY += 1; }
        // Scale is in data units per pixel; for example, width 200 with minX 0 and maxX 100 gives
        // 0.5. A single dot at x = 5 is first widened to the range 4 to 6.
        double xPerPixel = ((maxX - minX) / (double) width);
        double yPerPixel = ((maxY - minY) / (double) height);
        // The image is InfoBarHeight pixels taller than requested; the plot fills rows 0 to height
        // and the info bar sits below it.
        BufferedImage image = ImageTool.createImage(width, height + InfoBarHeight);
        Graphics2D g = (Graphics2D) image.getGraphics();
        // Draw Background
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height + InfoBarHeight);
        // Draw Dots
        Dot[] allDots = getDots();
        // Draw axes
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1f));
        if (minX <= 0 && maxX >= 0) {
            // The axis lies as many pixels from the left edge as zero is from minX; for example,
            // minX -10 with xPerPixel 0.5 puts it at pixel 20.
            double xAxes = (Math.abs(minX) / xPerPixel);
            g.draw(new Line2D.Double(xAxes, 0, xAxes, height));
        }
        if (minY <= 0 && maxY >= 0) {
            double yAxes = (Math.abs(minY) / yPerPixel);
            g.draw(new Line2D.Double(0, height - yAxes, width, height - yAxes));
        }
        double circleDiameter = 6;
        g.setColor(Color.BLUE);
        for (Dot dot : allDots) {
            double dotX = dot.getX();
            double dotY = dot.getY();
            double screenX = ((dotX - minX) / xPerPixel);
            // Y is flipped so that larger values are drawn higher; with height 100, minY 0 and
            // yPerPixel 1, y = 30 lands on row 70.
            double screenY = (double) height - ((dotY - minY) / yPerPixel);
            // Each dot is a filled circle 6 pixels wide centred on its screen point, so dots on
            // the range edges are partly cut off.
            g.fill(new Ellipse2D.Double(screenX - (circleDiameter / 2d), screenY - (circleDiameter / 2d), circleDiameter, circleDiameter));
        }
        // Show properties
        g.setColor(InfoYellow);
        g.fillRect(0, height, width, InfoBarHeight);
        g.setColor(InfoYellowBorder);
        g.setStroke(new BasicStroke(1f));
        g.drawRect(0, height, width - 1, InfoBarHeight - 1); // Draw a border
        g.setColor(InfoBlue);
        g.setFont(InfoFont);
        // The text baseline is half the font height plus 7 pixels below the top of the info bar.
        int infoStartY = height + g.getFontMetrics().getHeight() / 2 + 7;
        // The bottom-left corner is cast to int, which truncates toward zero, and the scale is
        // rounded to two decimals, so 0.3333 shows as 0.33. A widened range shows its widened
        // bounds.
        g.drawString("BL: (" + (int) minX + ", " + (int) minY + ") S: (" + (Math.round(xPerPixel * 100d) / 100d) + "," + (Math.round(yPerPixel * 100d) / 100d) + ")", 3, infoStartY);
        // The index badge is drawn only when index is 0 or more; the shorter overloads pass -1, so
        // they draw no badge.
        if (index >= 0) {
            g.setFont(InfoFont);
            int indexWidth = g.getFontMetrics().stringWidth("" + index);
            int indexHeight = g.getFontMetrics().getHeight();
            g.setColor(InfoYellow);
            g.fillRect(5, 5, indexWidth + 4, indexHeight + 2);
            g.setColor(InfoYellowBorder);
            g.setStroke(new BasicStroke(1f));
            g.drawRect(5, 5, indexWidth + 3, indexHeight + 1); // Draw a border
            g.setColor(InfoBlue);
            g.drawString("" + index, 7, 10 + indexHeight / 2);
        }
        return image;
    }
}
