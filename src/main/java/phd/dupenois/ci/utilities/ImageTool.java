/*
 * Lazily builds one instance that holds the default screen device's graphics configuration, and
 * routes every static createImage or createVolatileImage call through it so images match that
 * screen's pixel layout. The configuration is read once, on the first call, and kept for the rest
 * of the run; in a headless environment getDefaultScreenDevice throws HeadlessException.
 */
package phd.dupenois.ci.utilities;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

/**
 * This is a simple helper class that we can use to generate images using the
 * formats that are most suited to the default screen device's configuration.
 */
public class ImageTool
{
	private GraphicsEnvironment graphicsEnvironment;
	private GraphicsDevice graphicsDevice;
	private GraphicsConfiguration graphicsConfiguration;
	
	/**
	 * Created on the first get() call and reused for every later one.
	 */
	private static ImageTool instance;
	
	private ImageTool() {
		graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		graphicsDevice = graphicsEnvironment.getDefaultScreenDevice();
		graphicsConfiguration = graphicsDevice.getDefaultConfiguration();
		
	}
	
	private static ImageTool get() {
		if(instance == null)
			instance = new ImageTool();
		
		return instance;
	}
	
	private BufferedImage createCompatibleImage(int width, int height) {
		return graphicsConfiguration.createCompatibleImage(width, height);
	}
	
	/**
	 * transparency takes one of the java.awt.Transparency constants: OPAQUE, BITMASK or
	 * TRANSLUCENT.
	 */
	private BufferedImage createCompatibleImage(int width, int height, int transparency) {
		return graphicsConfiguration.createCompatibleImage(width, height, transparency);
	}
	
	/**
	 * Volatile images can lose their contents at any time, so callers must check them with
	 * validate() and contentsLost() around drawing.
	 */
	private VolatileImage createCompatibleVolatileImage(int width, int height) {
		return graphicsConfiguration.createCompatibleVolatileImage(width, height);
	}
	
	private VolatileImage createCompatibleVolatileImage(int width, int height, int transparency) {
		return graphicsConfiguration.createCompatibleVolatileImage(width, height, transparency);
	}
	
	public static BufferedImage createImage(int width, int height) {
		return get().createCompatibleImage(width, height);
	}
	
	public static BufferedImage createImage(int width, int height, int transparency) {
		return get().createCompatibleImage(width, height, transparency);
	}
	
	public static VolatileImage createVolatileImage(int width, int height) {
		return get().createCompatibleVolatileImage(width, height);
	}
	
	public static VolatileImage createVolatileImage(int width, int height, int transparency) {
		return get().createCompatibleVolatileImage(width, height, transparency);
	}
}
