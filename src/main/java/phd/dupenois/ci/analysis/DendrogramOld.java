/*
 * Draws a dendrogram by walking the merge tree down from the final cluster. Each cluster's labels
 * are drawn, then its two parent clusters recursively below it, split left and right of its
 * midpoint. Vertical gaps come from the level of the snapshot in which each cluster was formed, so
 * the sequences array must be indexed by sequence number. The image is a fixed 1000 pixels wide.
 */
package phd.dupenois.ci.analysis;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import phd.dupenois.ci.utilities.ImageTool;

public class DendrogramOld {

    public static class DendrogramStatics {
        static int levelMultiplier = 100;
        static int itemWidth = 20;
        static int minClusterWidthSpacer = 20;
        static int itemHeight = 20;
        static Font itemFont = new Font("Monospaced", Font.BOLD, 12);
    }

    private AgglomerativeClusteringWithImages.Sequence[] sequences;

    private int numberItems;
    private AgglomerativeClusteringWithImages.Cluster finalCluster;



    public DendrogramOld(AgglomerativeClusteringWithImages.Sequence[] sequences) {
        AgglomerativeClusteringWithImages.Sequence last = sequences[sequences.length-1];
        finalCluster = last.clustering[0];
        numberItems = finalCluster.items.length;
        this.sequences = sequences;
    }

    public BufferedImage draw(){

        int totalHeight = 0;
        for(AgglomerativeClusteringWithImages.Sequence seq: sequences){
            totalHeight += ((seq.level * DendrogramStatics.levelMultiplier) + DendrogramStatics.itemHeight);
        }
        totalHeight += DendrogramStatics.itemHeight;

        int width = 1000;

        BufferedImage image = ImageTool.createImage(width, totalHeight);
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, totalHeight);

        AgglomerativeClusteringWithImages.Cluster current = finalCluster;
        int startX = (width/2)-(getClusterWidth(current)/2);
        // The root row's baseline starts at 10 so its text stays inside the image.
        int startY = DendrogramStatics.itemHeight / 2;

        drawCluster(g, finalCluster, startX, startY);

        return image;
    }

    /**
     * Looks up by array position, which equals the sequence number only for the full, uncleaned
     * snapshot list in round order.
     */
    private double getLevel(int sequence){
        return sequences[sequence].level;
    }

    // Draws the cluster's items, then recursively its two parent clusters below it
    private void drawCluster(Graphics g, AgglomerativeClusteringWithImages.Cluster cluster, int x, int y){
        int startX = x;
        g.setColor(Color.BLACK);
        g.setFont(DendrogramStatics.itemFont);

        for(AgglomerativeClusteringWithImages.Item item: cluster.items){
            g.drawString("[" + item.index + "]", x, y);
            x += DendrogramStatics.itemWidth;
        }

        AgglomerativeClusteringWithImages.Cluster parent1 = cluster.parent1;
        AgglomerativeClusteringWithImages.Cluster parent2 = cluster.parent2;

        // Parents go lower by this cluster's formation level times 100 plus 20 pixels. parent1
        // ends 10 pixels left of the midpoint and parent2 starts 10 pixels right of it. E.g. a
        // 3-item cluster at x = 100 has midpoint 130, so a 2-item parent1 starts at 130 - 10 - 40
        // = 80 and parent2 at 140.
        int midPoint = startX + (getClusterWidth(cluster) / 2);
        int parentsY = y +(int)(getLevel(cluster.sequence) * DendrogramStatics.levelMultiplier) + DendrogramStatics.itemHeight;

        // Singletons have no parents, which ends the recursion; its depth equals the depth of the
        // merge tree.
        if(parent1 != null){
            int pwidth = getClusterWidth(parent1);
            int parent1X = midPoint - (DendrogramStatics.minClusterWidthSpacer / 2) - pwidth;
            drawCluster(g, parent1, parent1X, parentsY);
        }

        if(parent2 != null){
            int parent2X = midPoint + (DendrogramStatics.minClusterWidthSpacer / 2);
            drawCluster(g, parent2, parent2X, parentsY);
        }
    }

    private int getClusterWidth(AgglomerativeClusteringWithImages.Cluster cluster){
        return cluster.items.length * DendrogramStatics.itemWidth;
    }
}
