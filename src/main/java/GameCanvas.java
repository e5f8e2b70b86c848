import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that owns the game thread and forwards paint and key events to the
 * GameScreen.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
	/**
	 * Desirable time frame to use. Dont draw more than once per <delay> time
	 * frame.
	 */
	private final int frameDelay = 1000 / 25;

	/**
	 * The thread that moves the game engine.
	 */
	private Thread gameThread;

	/**
	 * The game we are running.
	 */
	private GameScreen gameEngine = null;

	/**
	 * Main constructor. Set up the main frame with its thread.
	 */
	public GameCanvas(TheMain midlet)
	{
		this.midlet = midlet;

		assets = new LocalizedStrings();
		assets.initialize();

		gameEngine = new GameScreen(this);

		gameThread = new Thread(this);
		// The thread starts last, so run() never ticks an engine that is not yet assigned.
		gameThread.start();
	}

	/**
	 * Clear the thread reference.
	 */
	public void stopThread()
	{
		// run() checks this field every frame, so clearing it ends the loop after the current
		// frame.
		gameThread = null;
	}
	
    public void shutdown() {
    	stopThread();
    	gameEngine.destroy();
    	midlet.quit();
	}

	/**
	 * Draw the current screen.
	 */
	public void paint(Graphics g)
	{
		// clip to the entire screen
		g.setClip(0, 0, getWidth(), getHeight());

		gameEngine.paint(g);
	}

	/**
	 * Keypresses get received through this method here, not directly by the
	 * menu or the game.
	 */
	public void keyPressed(int keyCode)
	{
		int gameAction = getGameAction(keyCode);

		gameEngine.keyPressed(keyCode, gameAction);
	}

	/**
	 * Same for release.
	 */
	public void keyReleased(int keyCode)
	{
		int gameAction = getGameAction(keyCode);

		gameEngine.keyReleased(keyCode, gameAction);
	}

	private TheMain midlet;
	public LocalizedStrings assets;

	/**
	 * This is the game loop.
	 * 
	 */
	public void run()
	{
		// the game loop: update, draw, then wait for the rest of the frame
		while (gameThread != null)
		{
			// the time at the beginning of the game loop
			long start = System.currentTimeMillis();

			// update the engine, then redraw frame
			tick();
			repaint();
			// Blocking here makes elapsed include the paint time.
			serviceRepaints(); // wait for paint to complete

			// the time taken to process the one cycle.
			long elapsed = System.currentTimeMillis() - start;

			if (elapsed < frameDelay)
			{
				// running too fast, so wait for the rest of the frame
				synchronized (this)
				{
					try
					{
						// frameDelay is 40 ms, so e.g. 15 ms of work waits 25 ms. wait() releases
						// the monitor that tick() uses.
						this.wait(frameDelay - elapsed);
					}
					catch (Exception ex)
					{

					}
				}
			}
			else
			{
				Thread.yield();
			}
		}
	}

	/**
	 * Delegate method that updates the engine.
	 */
	synchronized private void tick()
	{
		gameEngine.updateState();
	}
}
