/*
 * Draws a text dendrogram: each clustering snapshot becomes one centred row of bracketed item
 * indices, placed further down the larger its merge level. The constructor keeps only the clusters
 * that are new in each snapshot. After the first row of singletons, each row therefore shows just
 * the clusters merged at that step. draw sizes the image from all levels, then calls drawSequence
 * row by row, passing each row's y to the next.
 */
package phd.dupenois.ci.analysis;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import phd.dupenois.ci.utilities.ImageTool;

public class Dendrogram {

    /**
     * Layout constants in pixels: one level unit becomes 100 pixels of vertical gap, each item
     * label gets a 20-pixel slot, and clusters sit 20 pixels apart.
     */
    public static class DendrogramStatics {
        static int levelMultiplier = 100;
        static int itemWidth = 20;
        static int minClusterWidthSpacer = 20;
        static int itemHeight = 20;
        static Font itemFont = new Font("Monospaced", Font.BOLD, 12);
    }

    private AgglomerativeClusteringWithImages.Sequence[] sequences;
    private AgglomerativeClusteringWithImages.Sequence[] origSequences;

    private int numberItems;
    private AgglomerativeClusteringWithImages.Cluster finalCluster;


    /**
     * Expects snapshots as produced by clustering, ending in one cluster that holds every item.
     * numberItems comes from the first cluster of the last snapshot, so an empty array or empty
     * last snapshot throws here.
     */
    public Dendrogram(AgglomerativeClusteringWithImages.Sequence[] sequences) {
        AgglomerativeClusteringWithImages.Sequence last = sequences[sequences.length - 1];
        finalCluster = last.clustering[0];
        numberItems = finalCluster.items.length;
        this.sequences = sequences;
        origSequences = sequences;

        cleanSequences();
    }

    // Keeps, for each sequence, only the clusters not already present in the previous sequence
    private void cleanSequences() {
        // Identity comparison against the uncleaned previous snapshot works because clustering
        // carries unmerged clusters over as the same objects.
        AgglomerativeClusteringWithImages.Sequence[] clean = new AgglomerativeClusteringWithImages.Sequence[sequences.length];
        AgglomerativeClusteringWithImages.Cluster[] previous = new AgglomerativeClusteringWithImages.Cluster[0];

        for (int s = 0; s < sequences.length; s++) {
            AgglomerativeClusteringWithImages.Sequence sequence = sequences[s];
            AgglomerativeClusteringWithImages.Sequence cleanSequence = new AgglomerativeClusteringWithImages.Sequence();
            cleanSequence.level = sequence.level;
            cleanSequence.sequence = sequence.sequence;
            ArrayList<AgglomerativeClusteringWithImages.Cluster> newClustering = new ArrayList<AgglomerativeClusteringWithImages.Cluster>();
            for (AgglomerativeClusteringWithImages.Cluster cluster : sequence.clustering) {
                boolean found = false;
                for (int p = 0; p < previous.length && !found; p++) {
                    found = previous[p].equals(cluster);
                }
                if (!found) {
                    newClustering.add(cluster);
                }
            }
            cleanSequence.clustering = newClustering.toArray(new AgglomerativeClusteringWithImages.Cluster[newClustering.size()]);

            clean[s] = cleanSequence;
            previous = sequence.clustering;
        }

        sequences = clean;
    }


    public BufferedImage draw() {

        int totalHeight = 0;
        for (AgglomerativeClusteringWithImages.Sequence seq : sequences) {
            // Each row reserves level * 100 plus 20 pixels, with another 20 at the bottom; e.g.
            // levels 0, 0.5 and 1.2 give 20 + 70 + 140 + 20 = 250. The compound += truncates each
            // running total to int.
            totalHeight += ((seq.level * DendrogramStatics.levelMultiplier) + DendrogramStatics.itemHeight);
        }
        totalHeight += DendrogramStatics.itemHeight;

        // Room for every label plus one spacer per item and a margin on each side: 5 items give
        // 100 + 100 + 40 = 240. That is wider than any row, which has at most n - 1 spacers.
        int width = (numberItems * DendrogramStatics.itemWidth) + (numberItems * DendrogramStatics.minClusterWidthSpacer) + (2 * DendrogramStatics.minClusterWidthSpacer);

        BufferedImage image = ImageTool.createImage(width, totalHeight);
        Graphics2D g = (Graphics2D) image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, totalHeight);

        int previousY = 0;
        // Each call returns its row's y, so the next row is positioned relative to it.
        for (int s = 0; s < sequences.length; s++) {
            previousY = drawSequence(g, sequences[s], width, previousY);
        }
        g.dispose();

        return image;
    }

    private int drawSequence(Graphics g, AgglomerativeClusteringWithImages.Sequence sequence, int totalWidth, int previousY) {
        int sequenceWidth = getSequenceWidth(sequence);
        // Centres the row; e.g. clusters of 2 and 3 items are 40 + 20 + 60 = 120 wide, so on a
        // 240-wide image x starts at 60.
        int x = (totalWidth / 2) - (sequenceWidth / 2);
        // Each row moves down by level*100 and an item's height from the previous row, as
        // draw reserved. drawString treats y as the text baseline, so a row at 0 would draw above
        // the image and is moved to 10.
        int y = previousY + (int) (sequence.level * DendrogramStatics.levelMultiplier) + DendrogramStatics.itemHeight;
        if (y == 0) {
            y = DendrogramStatics.itemHeight / 2;
        }
        for (int c = 0; c < sequence.clustering.length; c++) {
            if (c != 0) {
                x += (DendrogramStatics.minClusterWidthSpacer);
            }
            drawCluster(g, sequence.clustering[c], x, y);
            x += getClusterWidth(sequence.clustering[c]);
        }

        return y;
    }

    /**
     * Writes each index as [i] in consecutive 20-pixel slots from x, on baseline y.
     */
    private void drawCluster(Graphics g, AgglomerativeClusteringWithImages.Cluster cluster, int x, int y) {
        g.setColor(Color.BLACK);
        g.setFont(DendrogramStatics.itemFont);

        for (AgglomerativeClusteringWithImages.Item item : cluster.items) {
            g.drawString("[" + item.index + "]", x, y);
            x += DendrogramStatics.itemWidth;
        }
    }

    private int getClusterWidth(AgglomerativeClusteringWithImages.Cluster cluster) {
        return cluster.items.length * DendrogramStatics.itemWidth;
    }

    /**
     * Sums cluster widths with one 20-pixel spacer between neighbours, the same steps drawSequence
     * takes.
     */
    private int getSequenceWidth(AgglomerativeClusteringWithImages.Sequence sequence) {
        int sequenceWidth = 0;
        for (int i = 0; i < sequence.clustering.length; i++) {
            if (i != 0) {
                sequenceWidth += DendrogramStatics.minClusterWidthSpacer;
            }
            sequenceWidth += getClusterWidth(sequence.clustering[i]);
        }

        return sequenceWidth;
    }

}
