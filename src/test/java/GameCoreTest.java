/*
 * Drives GameCore through its static state, so every test calls start first: it sets gameMode and
 * level, then startGame empties the three groups and resets the round fields. frames passes a
 * fixed 40 ms to update, so game time never depends on the machine's speed. The sprites load once
 * before any test, and render needs them. The assertions read actor fields, GameCore's shared
 * fields and pixels of the one shared screen, sometimes compared with pixels read straight from a
 * sheet.
 */
import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each game as the program runs it: startGame, then 40 ms ticks each followed by a render into
 * an off-screen image.
 */
public class GameCoreTest
{
	private static final BufferedImage screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
	/**
	 * render stores this in GameCore.graphics, so every drawing helper paints into screen.
	 */
	private static final Graphics screenGraphics = screen.getGraphics();
	
	@BeforeClass
	public static void loadSprites()
	{
		GameCore.loadSprites();
	}
	
	private static void start(int game, int level)
	{
		GameCore.gameMode = game;
		GameCore.level = level;
		GameCore.startGame();
	}
	
	private static void frames(int count)
	{
		for(int i=0;i<count;i++)
		{
			// Each call adds 40 to the animation clock, so 10 frames are 400 ms of game time.
			GameCore.update(40);
			GameCore.render(screenGraphics);
		}
	}
	
	private static Actor scene(int index)
	{
		return GameCore.sceneGroup.getActor(index);
	}
	
	private static int sheetPixel(int sheet, int x, int y) throws Exception
	{
		// Coordinates are sheet pixels: frame column times frame width, variant row times frame
		// height.
		return ImageIO.read(GameCoreTest.class.getResource("/sprites/" + sheet + ".png")).getRGB(x, y);
	}
	
	@Test
	public void stillSpritesShowUnderTheHalfTransparentOverlay() throws Exception
	{
		start(2, 0);
		frames(1);
		// Neither the white fill nor sheet 81's own pixel shows, so the overlay at alpha 128 has
		// been blended over it; (60, 160) is where the first still sprite sits.
		int corner = screen.getRGB(5, 5);
		assertNotEquals(0xffffffff, corner);
		assertNotEquals(sheetPixel(81, 5, 5), corner);
		assertNotEquals(corner, screen.getRGB(60, 160));
	}
	
	@Test
	public void movingSpritesMoveByTheirVelocityEachDrawnFrame()
	{
		start(1, 0);
		frames(10);
		for(int i=0;i<3;i++)
		{
			// From setData(20, 60 + 80i, 1 + i, 1, 0): for i = 2, x goes 20 + 10 * 3 = 50 and y
			// goes 220 + 10 = 230.
			assertEquals(20 + 10 * (1 + i), scene(i).posX);
			assertEquals(60 + 80 * i + 10, scene(i).posY);
		}
	}
	
	@Test
	public void bottomRowCardsAreCentredAndFaceDownCardsShowTheBack() throws Exception
	{
		start(3, 0);
		frames(1);
		for(int i=0;i<5;i++)
			assertEquals(48 + 36 * i, scene(i).posX);
		// The back is column 48 of the card sheet, in the row of the card's variant.
		assertEquals(sheetPixel(61, 48 * 31 + 15, 41 + 20), screen.getRGB(84, 280));
		// Card 0 lies face up, so the back's centre pixel in row 0 (41 / 2 = 20) does not show.
		assertNotEquals(sheetPixel(61, 48 * 31 + 15, 20), screen.getRGB(48, 280));
	}
	
	@Test
	public void gridCardsWrapOntoASecondRowAndShowSumsFromLevel10()
	{
		Actor sum = null;
		// Setups are random, so games are restarted until some card is in phase 1.
		for(int tries=0;tries<500 && sum == null;tries++)
		{
			start(10, 10);
			for(int i=0;i<8;i++)
				if(scene(i).phase == 1)
					sum = scene(i);
		}
		assertEquals(sum.deltaX, sum.holeIndex + sum.lastHoleIndex);
		// The two addends of a sum card are 1 to 9 and add up to its deltaX.
		assertTrue(sum.holeIndex >= 1 && sum.holeIndex <= 9 && sum.lastHoleIndex >= 1 && sum.lastHoleIndex <= 9);
		// The 4 by 2 grid puts card 4 under card 0, on the second row at y 220.
		assertEquals(scene(0).posX, scene(4).posX);
		assertEquals(220, scene(4).posY);
		frames(1);
	}
	
	@Test
	public void orbitingLettersMoveAndKeepTheirRadius()
	{
		start(11, 0);
		int startX = scene(0).posX;
		frames(50);
		assertNotEquals(startX, scene(0).posX);
		for(int i=0;i<6;i++)
		{
			Actor letter = scene(i);
			// The delta 100 is in fixed point, about 0.02 pixels, so the distance to the orbit
			// centre stays at the radius held in phase.
			assertEquals(letter.phase, Math.hypot(letter.posX - GameData.orbitCenterX, letter.posY - GameData.orbitCenterY), 100);
		}
	}
	
	@Test
	public void wanderersStayInsideTheirSpawnArea()
	{
		start(13, 0);
		for(int f=0;f<300;f++)
		{
			frames(1);
			for(int i=0;i<6;i++)
			{
				// Wanderer i keeps to area i % 3, checked in pixels after every one of 300 frames.
				int[] area = GameData.spawnAreas[i % 3];
				int x = MathUtil.fromFixed(scene(i).posX);
				int y = MathUtil.fromFixed(scene(i).posY);
				assertTrue(x >= area[0] && x <= 240 - area[0] && y >= area[1] && y <= area[2]);
			}
		}
	}
	
	@Test
	public void driftersRiseAndFadeIn()
	{
		start(14, 0);
		frames(1);
		// alpha belongs to sprite 52, so all five drifters share one fade value.
		assertEquals(10, GameCore.sprites[52].alpha);
		frames(25);
		assertEquals(255, GameCore.sprites[52].alpha);
		// Drifter 0 rose one pixel per frame: 26 frames from y 300 to 274.
		assertEquals(MathUtil.toFixed(300 - 26), scene(0).posY);
	}
	
	@Test
	public void followTheRunnerEndsWithEveryRunnerInAHoleAndMarksTheChoice() throws Exception
	{
		start(4, 0);
		// The runners wait between moves by the wall clock.
		long end = System.currentTimeMillis() + 30000;
		while(GameCore.roundPhase == 2 && System.currentTimeMillis() < end)
		{
			frames(1);
			Thread.sleep(10);
		}
		// update moves to phase 3 once every runner is on its target with timer 0.
		assertEquals(3, GameCore.roundPhase);
		int[] counts = new int[4];
		for(int i=0;i<3;i++)
		{
			Actor runner = GameCore.runnerGroup.getActor(i);
			// lastHoleIndex is an index into holeGroup, whose hole i sits at holePositions entry
			// i.
			Actor hole = GameCore.holeGroup.getActor(runner.lastHoleIndex);
			assertEquals(hole.posX, runner.posX);
			assertEquals(hole.posY, runner.posY);
			counts[runner.lastHoleIndex]++;
		}
		assertArrayEquals(counts, Actor.slotCounts);
		int target = GameCore.runnerGroup.getActor(0).lastHoleIndex;
		// The neighbouring hole is wrong, so roundResult becomes -1 and the phase becomes 4.
		GameCore.chooseHole((target + 1) % 4);
		assertEquals(-1, GameCore.roundResult);
		frames(1);
		// chooseHole does nothing outside phase 3, so the phase is put back before the second
		// choice.
		GameCore.roundPhase = 3;
		GameCore.chooseHole(target);
		assertEquals(1, GameCore.roundResult);
	}
	
	@Test
	public void fallingActorsStartAboveTheScreenAndReachTheirTopSpeed()
	{
		start(6, 0);
		// With cameraY 8226, a screen y of -30 means fromFixed(posY) is 8196.
		assertEquals(-30, GameCore.toScreenY(scene(0).posY));
		frames(100);
		for(int i=0;i<5;i++)
			assertEquals(MathUtil.toFixed(60 + 30 * i), scene(i).velocity);
		assertTrue(GameCore.toScreenY(scene(0).posY) > 0);
	}
	
	@Test
	public void crossersLeaveTheRunnerGroupWithinTheLevelsCrossingTimes()
	{
		start(7, 0);
		// At level 0 the crossings take 2000 to 4000 ms, so 50 to 100 frames: after 49 frames all
		// four remain, and after 100 frames none.
		int shortest = GameCore.crossDurations[0][2] / 40;
		frames(shortest - 1);
		assertEquals(4, GameCore.runnerGroup.actors.size());
		frames(GameCore.crossDurations[0][1] / 40 - shortest + 1);
		assertEquals(0, GameCore.runnerGroup.actors.size());
	}
	
	@Test
	public void catchRoundsEndWithAWinnerAndNoHoleReservedByARunnerOutsideIt()
	{
		// Only some rounds have a runner leave a hole for a random point, so many are played.
		for(int round=0;round<50;round++)
		{
			start(8, 0);
			// Each round runs until resultTimer starts counting, which needs a winner, or 20000
			// frames.
			for(int f=0;f<20000 && GameCore.resultTimer == 0;f++)
			{
				frames(1);
				// After every frame holeTaken[h] must be 1 exactly when a runner still in the
				// group has holeIndex h, and 0 otherwise.
				for(int h=0;h<4;h++)
				{
					int held = 0;
					for(int i=0;i<GameCore.runnerGroup.actors.size();i++)
						if(GameCore.runnerGroup.getActor(i).holeIndex == h)
							held = 1;
					assertEquals(held, GameCore.holeTaken[h]);
				}
			}
			assertTrue(GameCore.winningPlayer >= 0 && GameCore.score >= 20);
			assertEquals(GameCore.winningPlayer == GameCore.activePlayer ? 1 : -1, GameCore.roundResult);
		}
		frames(20);
		boolean recorded = false;
		// Each caughtRunners row starts as five -1 entries, so only a recorded catch can match
		// wantedRunner.
		for(int j=0;j<5;j++)
			recorded |= GameCore.caughtRunners[GameCore.winningPlayer][j] == GameCore.wantedRunner;
		assertTrue(recorded);
	}
	
	@Test
	public void chaserEndsTheRoundWhenItCatchesThePlayer()
	{
		start(12, 0);
		// update skips every tick once state is 11, so the chaser's x stays put over 10 more
		// frames.
		for(int f=0;f<100000 && GameCore.state != 11;f++)
			frames(1);
		assertEquals(11, GameCore.state);
		assertEquals(-1, GameCore.roundResult);
		int x = scene(0).posX;
		frames(10);
		assertEquals(x, scene(0).posX);
	}
}
