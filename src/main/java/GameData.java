/**
 * The constant tables. Positions are in 12-bit fixed point unless they say pixels.
 */
public final class GameData
{
	// The four holes, x then y: 0 left, 1 right, 2 top and 3 bottom.
	public static final int[] holePositions = new int[]{
		MathUtil.toFixed(48), MathUtil.toFixed(170), MathUtil.toFixed(192), MathUtil.toFixed(170),
		MathUtil.toFixed(120), MathUtil.toFixed(100), MathUtil.toFixed(120), MathUtil.toFixed(240)};
	// Each area is {minX, minY, maxY} in pixels, and x runs from minX to 240 - minX.
	public static final int[][] spawnAreas = new int[][]{{30, 60, 110}, {50, 130, 190}, {30, 210, 280}};
	// For look d, entry 2d faces right and entry 2d + 1 faces left.
	public static final int[] crossAnimations = new int[]{0, 1, 2, 3, 4, 5};
	/**
	 * The middle of the 240x320 screen, 120 and 160 pixels, converted to fixed point.
	 */
	public static final int orbitCenterX = MathUtil.toFixed(120);
	public static final int orbitCenterY = MathUtil.toFixed(160);
}
