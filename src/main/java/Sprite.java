import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

/**
 * A sprite sheet loaded from the class path. Columns are frames and rows are variants, and
 * animation a is the animationLength columns that start at a * animationLength.
 */
public final class Sprite
{
	/**
	 * Alpha and variant belong to the sheet, so they apply to every later draw from it until
	 * changed.
	 */
	public int alpha = 255;
	private BufferedImage image;
	private int frameWidth;
	private int frameHeight;
	private int animationLength;
	private int frameDelay;
	private int variant;
	
	public Sprite(String file, int frameWidth, int frameHeight, int animationLength, int frameDelay)
	{
		try
		{
			// A missing file gives a null stream, which ImageIO.read rejects. The exception is
			// rethrown with the file name.
			this.image = ImageIO.read(Sprite.class.getResourceAsStream(file));
		}
		catch(Exception e)
		{
			throw new RuntimeException("Cannot load " + file, e);
		}
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.animationLength = animationLength;
		this.frameDelay = frameDelay;
	}
	
	public void setVariant(int variant)
	{
		this.variant = variant;
	}
	
	// The frame is drawn centred on (x, y), mirrored left to right when flags has bit 1 set.
	public void drawImage(Graphics g, int frame, int x, int y, int flags)
	{
		Graphics2D g2 = (Graphics2D)g;
		Composite composite = g2.getComposite();
		// Alpha 128 draws at about 0.5 opacity.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.alpha / 255f));
		int left = x - this.frameWidth / 2;
		int top = y - this.frameHeight / 2;
		int sx = frame * this.frameWidth;
		int sy = this.variant * this.frameHeight;
		if((flags & 1) != 0)
			g2.drawImage(this.image, left + this.frameWidth, top, left, top + this.frameHeight, sx, sy, sx + this.frameWidth, sy + this.frameHeight, null);
		else
			g2.drawImage(this.image, left, top, left + this.frameWidth, top + this.frameHeight, sx, sy, sx + this.frameWidth, sy + this.frameHeight, null);
		// Restoring the composite keeps later draws on this Graphics from being faded.
		g2.setComposite(composite);
	}
	
	public void drawAnimation(Graphics g, int animation, int frame, int x, int y, int flags)
	{
		// With animationLength 3, animation 2 frame 1 is column 7.
		this.drawImage(g, animation * this.animationLength + frame, x, y, flags);
	}
	
	// The delay is counted in drawn frames, and zero freezes the animation.
	public int getFrameDelay(int animation, int frame)
	{
		// The delay is the same for every animation and frame.
		return this.frameDelay;
	}
	
	public int getFrameCount(int animation)
	{
		return this.animationLength;
	}
}
