import static org.junit.Assert.*;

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
			GameCore.update(40);
			GameCore.render(screen.getGraphics());
		}
	}
	
	private static Actor scene(int index)
	{
		return GameCore.sceneGroup.getActor(index);
	}
	
	private static int sheetPixel(int sheet, int x, int y) throws Exception
	{
		return ImageIO.read(GameCoreTest.class.getResource("/sprites/" + sheet + ".png")).getRGB(x, y);
	}
	
	@Test
	public void stillSpritesShowUnderTheHalfTransparentOverlay() throws Exception
	{
		start(2, 0);
		frames(1);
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
		assertNotEquals(sheetPixel(61, 48 * 31 + 15, 20), screen.getRGB(48, 280));
	}
	
	@Test
	public void gridCardsWrapOntoASecondRowAndShowSumsFromLevel10()
	{
		Actor sum = null;
		for(int tries=0;tries<500 && sum == null;tries++)
		{
			start(10, 10);
			for(int i=0;i<8;i++)
				if(scene(i).phase == 1)
					sum = scene(i);
		}
		assertEquals(sum.deltaX, sum.holeIndex + sum.lastHoleIndex);
		assertTrue(sum.holeIndex >= 1 && sum.holeIndex <= 9 && sum.lastHoleIndex >= 1 && sum.lastHoleIndex <= 9);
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
		assertEquals(10, GameCore.sprites[52].alpha);
		frames(25);
		assertEquals(255, GameCore.sprites[52].alpha);
		assertEquals(MathUtil.toFixed(300 - 26), scene(0).posY);
	}
}
