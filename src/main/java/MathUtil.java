import java.util.Random;

/**
 * 12-bit fixed point (4096 is 1.0), random numbers and trigonometry. An angle's full turn is
 * 2097152.
 */
public final class MathUtil
{
	private static final Random random = new Random();
	
	public static int toFixed(int value)
	{
		return value << 12;
	}
	
	public static int fromFixed(int value)
	{
		// An arithmetic shift rounds toward minus infinity, so fromFixed(-1) is -1, not 0.
		return value >> 12;
	}
	
	public static int fromFixedLong(long value)
	{
		return (int)(value >> 12);
	}
	
	public static int multiplyFixed(int a, int b)
	{
		// The product goes through long, because two fixed-point values above about 45 overflow an
		// int.
		return (int)(((long)a * b) >> 12);
	}
	
	public static int sin(int angle)
	{
		// Half a turn, 1048576, maps to pi, so 524288 gives 4096.
		return (int)Math.round(Math.sin(angle * Math.PI / 1048576) * 4096);
	}
	
	public static int cos(int angle)
	{
		return (int)Math.round(Math.cos(angle * Math.PI / 1048576) * 4096);
	}
	
	// Both ends are included.
	public static int randomRange(int min, int max)
	{
		// This needs max >= min. randomInt needs max > min, or nextInt throws
		// IllegalArgumentException.
		return min + random.nextInt(max - min + 1);
	}
	
	// The upper end is left out.
	public static int randomInt(int min, int max)
	{
		return min + random.nextInt(max - min);
	}
	
	// The value moves toward the target by step and stops on it, never past it.
	public static int approach(int value, int step, int target)
	{
		if(value < target)
			return Math.min(value + step, target);
		return Math.max(value - step, target);
	}
	
	public static void applyMotion(int[] pos, int dir, int[] vel)
	{
		for(int i=0;i<2;i++)
			pos[i] += vel[i] * dir;
	}
}
