/*
 * Checks MathUtil against hand-worked values: fixed-point sign and overflow, the angle scale,
 * random bounds and approach clamping.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MathUtilTest
{
	@Test
	public void fixedPointKeepsSignAndPrecision()
	{
		// -5 << 12 is -20480, and the sign-keeping shift >> 12 returns -5.
		assertEquals(-5, MathUtil.fromFixed(MathUtil.toFixed(-5)));
		// 300 * 20 overflows an int product in fixed point, so the multiply must go through long.
		assertEquals(MathUtil.toFixed(6000), MathUtil.multiplyFixed(MathUtil.toFixed(300), MathUtil.toFixed(20)));
		// 24576000 * 1000 exceeds an int, so the shift must run on the long.
		assertEquals(6000000, MathUtil.fromFixedLong(MathUtil.toFixed(6000) * 1000L));
	}
	
	@Test
	public void sinAndCosUseAFullTurnOf2097152()
	{
		assertEquals(0, MathUtil.sin(0));
		// 524288 is a quarter turn, π/2, whose sine scales to 4096.
		assertEquals(4096, MathUtil.sin(524288));
		assertEquals(-4096, MathUtil.cos(1048576));
		assertEquals(-4096, MathUtil.sin(-524288));
		assertEquals(4096, MathUtil.cos(-2097152));
	}
	
	@Test
	public void randomRangeIncludesMaxAndRandomIntLeavesItOut()
	{
		boolean[] rangeSeen = new boolean[2];
		boolean[] intSeen = new boolean[2];
		for(int i=0;i<1000;i++)
		{
			rangeSeen[MathUtil.randomRange(0, 1)] = true;
			// randomInt(0, 2) yields only 0 or 1.
			intSeen[MathUtil.randomInt(0, 2)] = true;
		}
		assertTrue(rangeSeen[0] && rangeSeen[1]);
		assertTrue(intSeen[0] && intSeen[1]);
	}
	
	@Test
	public void approachStopsOnItsTarget()
	{
		assertEquals(13, MathUtil.approach(10, 3, 15));
		// 10 + 7 would pass 15 and is clamped; 10 - 7 likewise stops at 5.
		assertEquals(15, MathUtil.approach(10, 7, 15));
		assertEquals(5, MathUtil.approach(10, 7, 5));
	}
}
