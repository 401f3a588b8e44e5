/*
 * Holds a list of dots, loads them from two-column CSV files and draws them into an image. Dots
 * come in through addDot or load until finalise copies them into a CoordinateList and freezes the
 * pattern. After that, addDot does nothing until clear lifts the freeze. The default rendering
 * bounds come from that coordinate list, so the pattern must be finalised before rendering.
 * Rendering scales the dots into a plot area above a yellow information bar.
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

import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.CoordinateList;
import phd.dupenois.ci.utilities.ImageTool;

public class DotPatternOld {

    /**
     * Dots in insertion order; size, getDot, toArray and finalise all read from this one list.
     */
    private ArrayList<Dot> dots;
    /**
     * Set by finalise and reset only by clear; while it is true, addDot and further finalise calls
     * return at once.
     */
    private boolean finalised = false;
    /**
     * Snapshot of the dots taken at finalise; it is null until the first finalise, and clear
     * leaves it as it was.
     */
    private CoordinateList list;
    /**
     * Per-pattern key/value store, created once and kept across clear.
     */
    private PropertiesHolder propertiesHolder;

    public DotPatternOld() {
        this.dots = new ArrayList<Dot>();
        this.propertiesHolder = new PropertiesHolder();
    }

    public void finalise() {
        if (isFinalised()) {
            return;
        }
        ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
        coords.addAll(this.dots);
        // The dots are copied into a fresh list, so the coordinate list holds exactly the dots
        // present at this moment; the second argument is an empty array.
        this.list = new CoordinateList(coords, new Coordinate[0]);
        this.finalised = true;
    }

    public void addDot(Dot dot) {
        if (isFinalised()) {
            return;
        }
        this.dots.add(dot);
    }

    public void clear() {
        // Only the dots and the flag are reset; list and the properties keep their values until
        // the next finalise.
        this.dots.clear();
        this.finalised = false;
    }

    public int size() {
        return this.dots.size();
    }

    /**
     * Scans every dot and overwrites the match each time, so with duplicates the last one in
     * insertion order wins; coordinates must be exactly equal as doubles, and null is returned
     * when none match.
     */
    public Dot getDot(double x, double y) {
        Dot dot = null;
        Dot dotArr[] = this.getDots();
        for (Dot d : dotArr) {
            if (d.getX() == x && d.getY() == y) {
                dot = d;
            }
        }
        return dot;
    }

    /**
     * Returns the internal list itself, so changes made through it alter the pattern even after
     * finalise.
     */
    public ArrayList<Dot> getDotsAsVector() {
        return this.dots;
    }

    public Dot[] getDots() {
        return this.toArray();
    }

    public Dot[] toArray() {
        // Builds a new array on each call, so callers can reorder it without touching the pattern.
        return this.dots.toArray(new Dot[dots.size()]);
    }

    public static ArrayList<DotPatternOld> loadAll(String folder)
            throws FileNotFoundException, IOException {
        ArrayList<DotPatternOld> patterns = new ArrayList<DotPatternOld>();
        File dir = new File(folder);
        if (!dir.isDirectory()) {
            throw new FileNotFoundException(
                    "Dot patterns location '" + folder + "' is not a directory");
        }
        // Accepts names whose text from the last dot onward is .csv in any case, so data.CSV
        // passes and a.csv.bak does not.
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                int extensionStart = name.lastIndexOf(".");
                return extensionStart >= 0
                        && name.substring(extensionStart).toLowerCase().equals(".csv");
            }
        });
        // Sorting by name with String.compareTo fixes the load order, which is case-sensitive and
        // compares character by character: p10.csv comes before p2.csv.
        Arrays.sort(files, 0, files.length, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                File f1 = (File) o1;
                File f2 = (File) o2;
                return f1.getName().compareTo(f2.getName());
            }
        });
        for (File f : files) {
            DotPatternOld pattern = new DotPatternOld();
            // Each file becomes its own finalised pattern, added in sorted order.
            pattern.load(f.getAbsolutePath());
            patterns.add(pattern);
        }
        return patterns;
    }

    public void load(String filename) throws FileNotFoundException, IOException {
        File file = new File(filename);
        // A path that is not a regular file is ignored without error, and the pattern is still
        // finalised, possibly empty.
        if (file.isFile()) {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = reader.readLine();
                while (line != null) {
                    // Lines with any other field count are skipped. A two-field line that is not
                    // numeric makes parseDouble throw NumberFormatException, which keeps the dots
                    // read so far but skips finalise.
                    String[] arr = line.split(",");
                    if (arr.length == 2) {
                        double x = Double.parseDouble(arr[0]);
                        double y = Double.parseDouble(arr[1]);
                        Dot dot = new Dot(x, y);
                        this.addDot(dot);
                    }
                    line = reader.readLine();
                }
            } finally {
                reader.close();
            }
        }
        // Because load finalises the pattern, loading a second file into it adds nothing, since
        // addDot ignores dots once finalised.
        this.finalise();
    }

    /**
     * Throws until finalise has run, including again after clear, since the flag guards the list.
     */
    public CoordinateList getList() throws DotPatternNotFinalised {
        if (!isFinalised()) {
            throw new DotPatternNotFinalised("Dot Pattern has not been finalised");
        }
        return this.list;
    }

    public boolean isFinalised() {
        return this.finalised;
    }

    public PropertiesHolder getPropertiesHolder() {
        return this.propertiesHolder;
    }

    ////////////////////
    //// RENDERING /////
    ////////////////////
    public BufferedImage getImage(int width, int height) {
        // The view bounds are the minimum and maximum x and y that the finalised coordinate list
        // reports.
        return this.getImage(width, height, this.list.getMinXValue(),
                this.list.getMinYValue(),
                this.list.getMaxXValue(),
                this.list.getMaxYValue());
    }
    public static final Color InfoBlue = new Color(13, 56, 184, 255);
    public static final Font InfoFont = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    public static final Color InfoYellow = new Color(255, 248, 196, 255);
    /**
     * Two darker steps of the bar colour, used for the borders of the bar and the index badge.
     */
    public static final Color InfoYellowBorder = InfoYellow.darker().darker();
    public final static int InfoBarHeight = 20;

    public BufferedImage getImage(int width, int height,
            double minX, double minY,
            double maxX, double maxY) {
        // An index of -1 means no index badge is drawn.
        return this.getImage(width, height, minX, minY, maxX, maxY, -1);
    }
    public BufferedImage getImage(int width, int height,
            double minX, double minY,
            double maxX, double maxY, int index) {
        // Data units per pixel: x from 0 to 200 across 100 pixels gives 2, so a dot at x=50 is
        // drawn at pixel 25.
        double xPerPixel = (maxX - minX) / (double) width;
        double yPerPixel = (maxY - minY) / (double) height;
        // The image is InfoBarHeight pixels taller than asked for; the plot uses the top height
        // rows and the bar uses the rest.
        BufferedImage image = ImageTool.createImage(width, height + InfoBarHeight);
        Graphics2D g = (Graphics2D) image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height + InfoBarHeight);
        Dot[] allDots = this.getDots();

        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1));

        // Get x axes
        if (minX <= 0 && maxX >= 0) {
            // The vertical axis is drawn at x=0: with minX=-50 and 2 units per pixel it falls at
            // pixel 25.
            double xAxes = Math.abs(minX) / xPerPixel;
            g.draw(new Line2D.Double(xAxes, 0, xAxes, height));
        }

        if (minY <= 0 && maxY >= 0) {
            double yAxes = Math.abs(minY) / yPerPixel;
            // Screen y grows downward, so the line for y=0 is measured up from the bottom of the
            // plot area.
            g.draw(new Line2D.Double(0, height - yAxes, width, height - yAxes));
        }

        double circleDiameter = 6;
        g.setColor(Color.BLUE);
        for (Dot dot : allDots) {
            double dotX = dot.getX();
            double dotY = dot.getY();
            double screenX = (dotX - minX) / xPerPixel;
            // The same flip applies to dots: minY maps to row height and maxY maps to row 0.
            double screenY = height - (dotY - minY) / yPerPixel;
            // Each dot is a 6-pixel disc centred on its screen point, so dots on the plot edges
            // are partly clipped.
            g.fill(new Ellipse2D.Double(
                    screenX - (circleDiameter / 2d),
                    screenY - (circleDiameter / 2d),
                    circleDiameter, circleDiameter));
        }

        /// DRAWING INFORMATION BAR /////
        g.setColor(InfoYellow);
        g.fillRect(0, height, width, InfoBarHeight);
        g.setColor(InfoYellowBorder);
        g.setStroke(new BasicStroke(1));
        // drawRect covers one pixel more than its width and height, hence the minus one that keeps
        // the border inside the image.
        g.drawRect(0, height, width - 1, InfoBarHeight - 1);

        g.setColor(InfoBlue);
        g.setFont(InfoFont);
        // The text baseline sits half a font height plus 7 pixels below the plot, inside the
        // 20-pixel bar.
        int infoStartY = height + ((g.getFontMetrics().getHeight() / 2) + 7);
        // BL shows the bottom-left corner truncated to int; S shows units per pixel rounded to two
        // decimals, so 1.234 prints as 1.23.
        g.drawString("BL: (" + ((int) minX) + ", " + ((int) minY) + ") "
                + "S: (" + ((Math.round(xPerPixel * 100d)) / 100d) + "," + ((Math.round(yPerPixel * 100d)) / 100d) + ")",
                3, infoStartY);


        // The badge is drawn last, so it lies on top of the top-left corner of the plot.
        if (index >= 0) {
            g.setFont(InfoFont);
            int indexWidth = g.getFontMetrics().stringWidth("" + index);
            int indexHeight = g.getFontMetrics().getHeight();
            g.setColor(InfoYellow);
            // The fill is one pixel larger than the border rectangle for the same drawRect reason
            // as the bar.
            g.fillRect(5, 5, indexWidth + 4, indexHeight + 2);
            g.setColor(InfoYellowBorder);
            g.setStroke(new BasicStroke(1));
            g.drawRect(5, 5, indexWidth + 3, indexHeight + 1);
            g.setColor(InfoBlue);
            g.drawString("" + index, 7, 10 + (indexHeight / 2));
        }
        return image;
    }
}
