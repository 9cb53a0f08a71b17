import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The game's shared state, its drawing helpers and the per-level tables that the actors read,
 * and the start: a 240x320 window that ticks and renders the actors of one game every 40 ms.
 */
public final class GameCore
{
	public static Graphics graphics;
	public static Sprite[] sprites = new Sprite[82];
	// The length of the last tick, in ms.
	public static long frameTime;
	/**
	 * The sum of every elapsed time passed to update, in ms. animationClock returns it.
	 */
	private static long clock;
	public static int state;
	public static int score;
	public static int cameraY;
	public static int gameMode = 4;
	public static int level;
	public static ActorGroup holeGroup = new ActorGroup();
	public static ActorGroup runnerGroup = new ActorGroup();
	public static ActorGroup sceneGroup = new ActorGroup();
	// The groups are ticked and rendered in this order.
	private static final ActorGroup[] groups = new ActorGroup[]{holeGroup, runnerGroup, sceneGroup};
	public static int bottomRowCount;
	public static int[] cardStates = new int[8];
	public static int gridColumns;
	public static int gridRows;
	public static int swapCount;
	public static int detourChance;
	/**
	 * These tables have one row per level, so they hold levels 0 to 99.
	 */
	public static int[][] crossDurations = new int[100][3];
	public static int[][] swapDurations = new int[100][2];
	public static int[][] levelChances = new int[100][4];
	public static int[] holeTaken = new int[4];
	public static int[][] caughtRunners = new int[4][5];
	public static int wantedRunner;
	public static int winningPlayer = -1;
	public static int grabFrame;
	public static int resultTimer;
	public static int activePlayer;
	public static int roundPhase;
	public static int roundResult;
	public static int targetRunner;
	public static long arrowTime;
	public static int overlayAlpha;
	public static int mazeColumns;
	public static int mazeRows;
	public static int cellSize;
	public static int playerFromX;
	public static int playerFromY;
	public static int playerToX;
	public static int playerToY;
	public static int playerStep;
	
	static
	{
		// The crossing times and the swap moves get shorter with the level, and runners seek
		// holes more often. Columns that no rule reads stay 0.
		for(int l=0;l<100;l++)
		{
			// Level 0 gives 4000 and 2000 ms, and level 50 gives 3000 and 1500 ms.
			crossDurations[l][1] = 4000 - 20 * l;
			crossDurations[l][2] = 2000 - 10 * l;
			// Level 50 gives 800 ms, and level 99 gives 408 ms.
			swapDurations[l][1] = 1200 - 8 * l;
			// Integer division makes level 99 give 79 and 19.
			levelChances[l][2] = 30 + l / 2;
			levelChances[l][3] = 10 + l / 10;
		}
	}
	
	public static void loadSprites()
	{
		sprites[33] = new Sprite("/sprites/33.png", 16, 16, 2, 4);
		sprites[50] = new Sprite("/sprites/50.png", 20, 16, 2, 4);
		sprites[52] = new Sprite("/sprites/52.png", 24, 24, 2, 5);
		sprites[61] = new Sprite("/sprites/61.png", 31, 41, 24, 0);
		sprites[64] = new Sprite("/sprites/64.png", 32, 24, 3, 3);
		sprites[65] = new Sprite("/sprites/65.png", 20, 20, 2, 3);
		sprites[66] = new Sprite("/sprites/66.png", 16, 16, 2, 5);
		sprites[67] = new Sprite("/sprites/67.png", 24, 24, 3, 3);
		// A full-screen sheet of one frame with delay 0, so drawEffect always shows its first
		// frame.
		sprites[81] = new Sprite("/sprites/81.png", 240, 320, 1, 0);
	}
	
	// Each frame shows for its delay times 40 ms, and a delay of 0 keeps the first frame.
	public static void drawEffect(int layer, int animation, long time, int x, int y)
	{
		Sprite sprite = sprites[layer];
		int frame = 0;
		int delay = sprite.getFrameDelay(animation, 0);
		// With delay 4 and 2 frames, each frame lasts 160 ms, so time 500 shows frame 500 / 160 %
		// 2 = 1.
		if(delay != 0)
			frame = (int)(time / (delay * 40L) % sprite.getFrameCount(animation));
		sprite.drawAnimation(graphics, animation, frame, x, y, 0);
	}
	
	public static long animationClock()
	{
		return clock;
	}
	
	// The text is centred on (x, y). The only anchor in use is 0.
	public static void drawText(String text, int x, int y, int color, int anchor)
	{
		graphics.setColor(new Color(color));
		FontMetrics metrics = graphics.getFontMetrics();
		// Moving the baseline by half of ascent minus descent centres the glyphs vertically on y.
		graphics.drawString(text, x - metrics.stringWidth(text) / 2, y + (metrics.getAscent() - metrics.getDescent()) / 2);
	}
	
	public static int toScreenY(int y)
	{
		// The position is in fixed point and cameraY is in pixels. For example, toFixed(100) with
		// cameraY 20 gives 80.
		return MathUtil.fromFixed(y) - cameraY;
	}
	
	public static void addScore(int points)
	{
		score += points;
	}
	
	// State 11 means the round is over.
	public static void setState(int newState)
	{
		state = newState;
	}
	
	public static void main(String[] args)
	{
		// A non-numeric argument makes parseInt throw NumberFormatException before any window
		// opens.
		if(args.length > 0)
			gameMode = Integer.parseInt(args[0]);
		if(args.length > 1)
			level = Integer.parseInt(args[1]);
		// Drawing reads the sprites array, so it has to be filled before the first render.
		loadSprites();
		startGame();
		// All drawing goes into this image. paintComponent only copies it to the panel.
		final BufferedImage screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		final Graphics screenGraphics = screen.getGraphics();
		final JPanel panel = new JPanel()
		{
			protected void paintComponent(Graphics g)
			{
				g.drawImage(screen, 0, 0, null);
			}
		};
		panel.setPreferredSize(new Dimension(240, 320));
		JFrame frame = new JFrame("Program");
		frame.add(panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The arrow keys choose a hole: left 0, right 1, up 2 and down 3.
		frame.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// VK_LEFT, VK_UP, VK_RIGHT and VK_DOWN are consecutive codes, so key is 0 to 3 in
				// that order. The table maps up to hole 2 and right to hole 1.
				int key = e.getKeyCode() - KeyEvent.VK_LEFT;
				if(key >= 0 && key < 4)
					chooseHole(new int[]{0, 2, 1, 3}[key]);
			}
		});
		frame.setResizable(false);
		frame.pack();
		frame.setVisible(true);
		// A Swing Timer fires on the event dispatch thread, so ticks, rendering and key handling
		// never run at the same time.
		new Timer(40, new ActionListener()
		{
			private long lastTime = System.currentTimeMillis();
			
			public void actionPerformed(ActionEvent e)
			{
				long now = System.currentTimeMillis();
				// The wall-clock gap is passed rather than 40, so a late tick advances the game by
				// more.
				update(now - this.lastTime);
				this.lastTime = now;
				render(screenGraphics);
				panel.repaint();
			}
		}).start();
	}
	
	public static void update(long elapsed)
	{
		// This is set before any actor ticks, so the actors read this tick's length.
		frameTime = elapsed;
		clock += elapsed;
		// Once the state is 11, actors stop ticking, but removal and the result bookkeeping below
		// still run.
		if(state != 11)
		{
			// A runner caught earlier in this tick has stopped moving and does not act again, or
			// it could reserve a hole on its way out.
			for(int g=0;g<groups.length;g++)
				for(int i=0;i<groups[g].actors.size();i++)
					if(groups[g] != runnerGroup || groups[g].getActor(i).moving)
						groups[g].getActor(i).tick();
		}
		// Caught runners and finished crossers stop moving and leave the runner group.
		for(int i=runnerGroup.actors.size()-1;i>=0;i--)
			if(!runnerGroup.getActor(i).moving)
				runnerGroup.actors.removeElementAt(i);
		// Follow the runner: once every runner rests in a hole with no moves left, the arrows
		// show and wait for a choice.
		if(roundPhase >= 3)
			arrowTime += frameTime;
		if(roundPhase == 2)
		{
			boolean resting = true;
			for(int i=0;i<runnerGroup.actors.size();i++)
			{
				Actor runner = runnerGroup.getActor(i);
				// A runner that is still counting down its timer is not resting, even when it sits
				// on its target.
				if(runner.posX != runner.targetX || runner.posY != runner.targetY || runner.timer != 0)
					resting = false;
			}
			if(resting)
			{
				// arrowTime was only advanced above for phase 3 or later, so the arrows start from
				// 0 on the next tick.
				roundPhase = 3;
				arrowTime = 0;
			}
		}
		// Catch: the round is won or lost once the wanted runner is caught, and the marks then
		// show while resultTimer counts.
		if(winningPlayer >= 0)
		{
			// The result is set only once, so a result already set by chooseHole is kept.
			if(roundResult == 0)
				roundResult = winningPlayer == activePlayer ? 1 : -1;
			// This counts ticks, not milliseconds.
			resultTimer++;
		}
	}
	
	// The chosen hole is right when the target runner rests in it.
	public static void chooseHole(int hole)
	{
		// Presses outside phase 3 are ignored, so a second key cannot change a result that is
		// already set.
		if(roundPhase != 3)
			return;
		activePlayer = hole;
		// targetRunner indexes the current runner list, so removing an earlier runner shifts which
		// actor it names.
		roundResult = runnerGroup.getActor(targetRunner).lastHoleIndex == hole ? 1 : -1;
		roundPhase = 4;
	}
	
	public static void render(Graphics g)
	{
		// Actors draw through this static field by way of drawEffect and drawText.
		graphics = g;
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 240, 320);
		for(int j=0;j<groups.length;j++)
			for(int i=0;i<groups[j].actors.size();i++)
				groups[j].getActor(i).render();
	}
	
	private static Actor addActor(ActorGroup group, int mode, int arg1, int arg2, int arg3, int arg4)
	{
		Actor actor = new Actor();
		actor.reset();
		actor.start(mode, arg1, arg2, arg3, arg4);
		// Appending makes the new actor tick and render after those already in its group.
		group.actors.addElement(actor);
		return actor;
	}
	
	// This empties the groups, resets the round and creates the actors of gameMode.
	public static void startGame()
	{
		for(int g=0;g<groups.length;g++)
			groups[g].actors.removeAllElements();
		state = 0;
		score = 0;
		cameraY = 0;
		winningPlayer = -1;
		roundResult = 0;
		resultTimer = 0;
		roundPhase = 0;
		activePlayer = 0;
		for(int i=0;i<4;i++)
		{
			holeTaken[i] = 0;
			Actor.slotCounts[i] = 0;
			for(int j=0;j<5;j++)
				caughtRunners[i][j] = -1;
		}
		if(gameMode == 0 || gameMode == 2)
		{
			for(int i=0;i<3;i++)
			{
				Actor actor = addActor(sceneGroup, 0, 0, 0, 0, 0);
				actor.setFixedAnimation(0, i);
				actor.setPosition(60 + 60 * i, 160);
			}
			if(gameMode == 2)
			{
				addActor(sceneGroup, 2, 0, 0, 0, 0).setAnimation(0);
				overlayAlpha = 128;
			}
		}
		else if(gameMode == 1)
		{
			for(int i=0;i<3;i++)
			{
				Actor actor = addActor(sceneGroup, 1, 0, 0, 0, 0);
				actor.setFixedAnimation(0, i);
				actor.setData(20, 60 + 80 * i, 1 + i, 1, 0);
				actor.direction = 1;
			}
		}
		else if(gameMode == 3)
		{
			// Odd cards lie face down.
			bottomRowCount = 5;
			for(int i=0;i<5;i++)
			{
				addActor(sceneGroup, 3, i, i % 4, MathUtil.randomRange(1, 99), i);
				cardStates[i] = i % 2;
			}
		}
		else if(gameMode == 4)
		{
			// Runner i starts in hole i, and runner 0, the one to follow, has look 1.
			swapCount = 4 + level / 10;
			detourChance = level;
			targetRunner = 0;
			// holePositions[2i] is the x of hole i, and holePositions[2i + 1] is its y.
			for(int i=0;i<4;i++)
				addActor(holeGroup, 5, i, GameData.holePositions[i << 1], GameData.holePositions[(i << 1) + 1], 0);
			for(int i=0;i<3;i++)
			{
				// Without moving set, update would skip this runner and then drop it from the
				// group on the first tick.
				addActor(runnerGroup, 4, i == 0 ? 1 : 0, i, 0, i).moving = true;
				Actor.slotCounts[i]++;
			}
			// Phase 2 is the shuffle. update moves the round to phase 3 once every runner rests.
			roundPhase = 2;
		}
		else if(gameMode == 6)
		{
			// The camera sits so that the actors start 30 pixels above the screen. direction is
			// the acceleration and deltaX the top speed, both in pixels per second.
			cameraY = 8226;
			for(int i=0;i<5;i++)
			{
				Actor actor = addActor(sceneGroup, 6, 0, 0, 0, 0);
				actor.posX = 40 + 40 * i;
				actor.direction = MathUtil.toFixed(100 + 50 * i);
				actor.deltaX = MathUtil.toFixed(60 + 30 * i);
			}
		}
		else if(gameMode == 7)
		{
			for(int i=0;i<4;i++)
				addActor(runnerGroup, 7, i % 3, MathUtil.toFixed(60 + 60 * i), i % 2, 0);
		}
		else if(gameMode == 8)
		{
			for(int p=0;p<4;p++)
				addActor(holeGroup, 8, p, GameData.holePositions[p << 1], GameData.holePositions[(p << 1) + 1], 0);
			// As in mode 4, moving must be set or the runners are dropped on the first tick.
			for(int i=0;i<5;i++)
				addActor(runnerGroup, 9, i, 0, i, 0).moving = true;
			// Both ends are included, so any of the five runners can be wanted.
			wantedRunner = MathUtil.randomRange(0, 4);
		}
		else if(gameMode == 10 || gameMode == 19)
		{
			gridColumns = 4;
			gridRows = 2;
			for(int i=0;i<8;i++)
			{
				addActor(sceneGroup, 10, i, i % 4, MathUtil.randomRange(1, 60), 0);
				cardStates[i] = i % 2;
			}
		}
		else if(gameMode == 11)
		{
			// 'A' + i is widened to an int, giving 65 to 70.
			for(int i=0;i<6;i++)
				addActor(sceneGroup, 11, 'A' + i, 256, i, 6);
		}
		else if(gameMode == 13)
		{
			for(int i=0;i<6;i++)
				addActor(sceneGroup, 13, i % 2, 3 + i % 3, 0, 0);
		}
		else if(gameMode == 14)
		{
			// start() leaves direction and holeIndex, the alpha, at 0, so each drifter rises
			// straight up and fades in from transparent. lastHoleIndex is its wobble angle.
			for(int i=0;i<5;i++)
			{
				Actor actor = addActor(sceneGroup, 14, 0, 0, 0, 0);
				actor.setFixedAnimation(0, i % 3);
				actor.posX = MathUtil.toFixed(40 + 40 * i);
				actor.posY = MathUtil.toFixed(300);
				actor.deltaX = -MathUtil.toFixed(1);
				// 262144 is an eighth of a full turn, so the five wobbles start 45 degrees apart.
				actor.lastHoleIndex = i * 262144;
			}
		}
		else if(gameMode == 12)
		{
			// The player rests in cell (3, 4), and the chaser starts 20 pixels inside the
			// maze box's top-left corner.
			mazeColumns = 7;
			mazeRows = 9;
			cellSize = 24;
			playerFromX = playerToX = 3;
			playerFromY = playerToY = 4;
			playerStep = 0;
			Actor actor = addActor(sceneGroup, 12, 0, 0, 0, 0);
			actor.setFixedAnimation(0, 0);
			// (240 - 168) / 2 + 20 gives 56, and (320 - 216) / 2 + 12 + 20 gives 84.
			actor.setPosition(((240 - mazeColumns * cellSize) >> 1) + 20, ((320 - mazeRows * cellSize) >> 1) + 12 + 20);
		}
	}
}
