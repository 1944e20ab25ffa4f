/*
 * Runs a pool table as an applet or as a standalone window, keeping the balls in a hand-built
 * doubly linked list. A background thread waits for the images, then every 50 ms calls updateBalls
 * and repaints. updateBalls splits each tick into sub-steps that end at the next cushion contact
 * or ball collision. The mouse aims and shoots the cue ball; potting the cue ball switches to a
 * mode where the next release places it again. All drawing goes to an off-screen buffer, and the
 * table is reracked when only the cue ball or no ball is left.
 */
package games;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

public final class Pool extends Applet
   implements Runnable, MouseListener, MouseMotionListener
{

  /**
   * Hosts the applet in a Frame; closing the window calls stop, which ends the run loop, then
   * destroy and dispose.
   */
  public static void main(String[] argv) {
    final Applet applet = new Pool();
    final Frame frame = new Frame("Pool");
    frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent event) {
            applet.stop();
            applet.destroy();
            frame.dispose();
        }
    });
    frame.add("Center", applet);
    // The stub must be set before init, because init reads its settings through getParameter,
    // which the Applet asks of its stub.
    applet.setStub(new MyAppletStub(argv, applet));
    applet.init();
    applet.start();
    frame.pack();
    frame.show();
  }

  public void newGame() {
    resetTable();
  }

  public String getAppletInfo() {
    return "Pool Applet - released under the GPL 2001 based on gtkpool.";
  }

  /**
   * Each row holds a parameter name, its accepted values and a description; the names match what
   * init reads.
   */
  public String[][] getParameterInfo() {
    String[][] ret = {
      { "GAME_TYPE",        "\"Eight Ball\", \"Nine Ball\"", "Type of game to play." },
      { "FRICTION", "Double", "Amount of deceleration caused by table surface." },
      { "BUMPER_DRAG", "Double", "Amount of deceleration caused by bouncing on a cushion." },
      { "COLLIDE_DRAG", "Double", "Amount of deceleration caused by hitting another ball." },
    };
    return ret;
  }

  /**
   * The thread running the animation; run keeps looping only while this still refers to it, so
   * clearing it ends the loop.
   */
  private transient Thread kicker = null;

  /**
   * Size of ballImages, which is indexed by ball number, so every Ball number constant must be
   * below 17.
   */
  private static final int NUM_BALLS = 17;

  // doubly linked list of balls

  Ball first = null;
  
  /**
   * Walks from the head each time; returns null when the list is empty.
   */
  Ball lastBall() {
      Ball ball = first;
      if (ball == null) return null;
      while (ball.next != null) {
        ball = ball.next;
      }
      return ball;
  }

  /**
   * Appends at the tail; the cue ball is always appended last, and mousePressed relies on it being
   * the tail.
   */
  void addBall(Ball ball) {
      if (first == null) {
        first = ball;
        ball.prev = null;
      }
      else {
        Ball last = lastBall();
        ball.prev = last;
        last.next = ball;
      }
      ball.next = null;
  }

  /**
   * Unlinks by joining the neighbours; removing the head moves first on to the next ball.
   */
  void removeBall(Ball ball) {
      Ball last = null;
      if (ball.prev == null) {
        first = ball.next;
        if (ball.next != null) ball.next.prev = null;
      }
      else {
          last = ball.prev;
          last.next = ball.next;
      }
      Ball next = ball.next;
      if (next != null) next.prev = last;
  }

  int countBalls() {
      int ret = 0;
      for (Ball b = first; b != null; b = b.next) {
          ret++;
      }
      return ret;
  }

  /**
   * Walks from the head on every call, so the pair loop in updateBalls repeats these walks;
   * returns null past the end.
   */
  Ball getBall(int index) {
      int i = 0;
      for (Ball b = first; b != null; b = b.next) {
          if (i == index) return b;
          i++;
      }
      return null;
  }

  // end of linked list

  private Vector ballsPotted = new Vector();
  /**
   * Ball being aimed, set in mousePressed and cleared on release or when the cue ball is potted.
   */
  private Ball selected = null;
  
  private int sizeX, sizeY;
  /**
   * While true, presses are ignored and mouse motion moves a ghost cue ball until a release inside
   * the placement area.
   */
  private boolean placingCueBall = false;
  /**
   * When true, mousePressed may also select a ball that is still moving.
   */
  private boolean hitMoving;
  private int gameType = GameType.EIGHT_BALL;

  // Table

  private double FRICTION = 0.06;
  /**
   * Passed to Ball.bounce when a ball meets a cushion away from a pocket.
   */
  private double BUMPER_DRAG = 0.8;
  /**
   * Passed to Ball.collide when two balls meet.
   */
  private double COLLIDE_DRAG = 0.95;

  /**
   * The green playing area in applet pixels, offset by the border; the cushion and pocket checks
   * take it.
   */
  private Rectangle table;
  
  // Cue stuff

  private Point shoot = new Point();

  // Graphic stuff

  private Graphics buffer;
  /**
   * Off-screen image; paint draws everything here and then copies it to the screen in one
   * drawImage.
   */
  private Image bufferImage;
  private Image[] ballImages = new Image[NUM_BALLS];
  private Image tableImage;
  
  private MediaTracker tracker = null;
  /**
   * Counts registered images and doubles as the next MediaTracker ID.
   */
  private int numImages = 0;

  /**
   * Raised by run as each tracker ID finishes; paint shows progress until it reaches numImages.
   */
  private int imagesLoaded = 0;

  
  // Where all the green is.
  private static final int TABLE_WIDTH = 550;
  private static final int TABLE_HEIGHT = 350;

  // Where the good stuff starts being drawn, and how thick the brown-ish
  // part is
  private static final int TABLE_BORDER = 25;

  // How high the rack area is drawn
  private static final int RACK_HEIGHT = 20;
  
  // The y-location of the rack
  private static final int RACK_TOP = TABLE_HEIGHT + TABLE_BORDER * 2;

  // The y location for each individual potted ball within the rack
  private static final int ry = RACK_TOP + 3;
  
  /**
   * The order matters: the size is fixed before the buffer is created, parameters are read before
   * the rack is built, and images load before resetTable, because each new ball takes its image
   * from ballImages.
   */
  public void init() {

    // 550 + 50 = 600 wide and 350 + 50 + 20 = 420 high, the rack strip included.
    setSize(TABLE_WIDTH + TABLE_BORDER * 2,
            TABLE_HEIGHT + TABLE_BORDER * 2 + RACK_HEIGHT);

    sizeX = super.getSize().width;
    sizeY = super.getSize().height;
    
    table = new Rectangle(TABLE_BORDER, TABLE_BORDER,
                          TABLE_WIDTH, TABLE_HEIGHT);

    String param;
    
    param = getParameter("FRICTION");
    // A value that isn't a number makes parseDouble throw, and init stops there.
    if (param != null) FRICTION = Double.parseDouble(param);

    param = getParameter("BUMPER_DRAG");
    if (param != null) BUMPER_DRAG = Double.parseDouble(param);

    param = getParameter("COLLIDE_DRAG");
    if (param != null) COLLIDE_DRAG = Double.parseDouble(param);

    param = getParameter("GAME_TYPE");
    if (param != null) {
        // Any other value leaves the eight ball default.
        if (param.equalsIgnoreCase("Eight Ball")) { gameType = GameType.EIGHT_BALL; }
        else if (param.equalsIgnoreCase("Nine Ball")) { gameType = GameType.NINE_BALL; }
    }
    
    bufferImage = createImage(sizeX, sizeY);
    buffer = bufferImage.getGraphics();
    
    loadBallImages();
    resetTable();
    
    addMouseListener(this);
    addMouseMotionListener(this);

  }

  public void destroy() {
    removeMouseMotionListener(this);
  }
  
  /**
   * Time is measured as a fraction of one tick, starting at 1. Each pass finds the earliest
   * cushion contact (ei, ball bnc) and the earliest pair collision (md), moves every ball by the
   * smaller of these and the remaining time, then resolves that event. Synchronized with
   * mouseReleased so that a shot never lands in the middle of a step.
   */
  private synchronized void updateBalls() {
    
    double md = 1; // time until the nearest ball collision
    
    double ei = 1; // time until a cushion is hit
    
    double time = 1;  // time remaining

    do {
      
        Ball collideBall1 = null;
        Ball collideBall2 = null;
        Ball bnc = null;

        // The checker lowers ei to the earliest cushion contact among all balls it is given; its
        // fields are read back after the scan.
        CushionChecker c = new CushionChecker(ei, time, bnc, table);
        Ball b;
        for (b = first; b != null; b = b.next) {
            c.apply(b);
        }
        bnc = c.bnc;
        ei = c.ei;
        time = c.time;

        // Each unordered pair is tested once (jj < ii); a hit counts only if it falls in [0, time)
        // and comes before md.
        for (int ii = 1; ii < countBalls(); ii++) {
          for (int jj = 0; jj < ii; jj++) {
            double collTime = getBall(ii).pathIntercept(getBall(jj));
            if (collTime < md && 0 <= collTime && collTime < time) {
                md = collTime;
                collideBall1 = getBall(ii);
                collideBall2 = getBall(jj);
            }
          }
        }
        
        // dt is the minimum of md, time and ei; for example time 1, ei 0.4 and md 0.7 give dt 0.4,
        // stopping every ball at the cushion contact.
        double dt = (md < time) ? md : time;
        dt = (dt < ei) ? dt : ei;
        
        for (b = first; b != null; b = b.next) b.move(dt);

        // The cushion event wins whenever it falls within dt; PocketChecker decides whether that
        // contact is a pocket.
        if (ei <= dt && bnc != null) {
            PocketChecker checker = new PocketChecker(table, ei);
            if (checker.apply(bnc)) {
              removeBall(bnc);
                // Object balls go to the rack display; the potted cue ball starts placement mode.
                if (!checker.cue) {
                    ballsPotted.addElement(new Integer(bnc.number));
                }
                else {
                    newCueBall();
                }
            } else {
                bnc.bounce(ei, BUMPER_DRAG);
            }
        } else {
            if (md <= time) {
                if (collideBall1 != null) {
                    collideBall1.collide(collideBall2, COLLIDE_DRAG);
                }
            }
        }

        // Uses up dt and limits both searches to what is left; with time 1 and dt 0.4, the next
        // pass starts with time, md and ei all 0.6.
        md = time -= dt;
        ei = time;

    } while (0 < time);
    
    // Friction is applied once per tick, after all sub-steps.
    for (Ball b = first; b != null; b = b.next) {
        b.decelerate(FRICTION);
    }

    // Reracks when only the cue ball remains or the table is empty.
    if ((1 == countBalls() && lastBall().isCueBall) || countBalls() == 0) {
      resetTable();
    }
    
  } // updateBalls

  /**
   * With a 600x420 applet, integer division gives ox = 450 and oy = 200. The column step 7·√3 and
   * row step 7 are the spacing of circles 14 apart packed in a triangle, each with 0.1 added as a
   * gap.
   */
  private void resetTable() {
    double ox = sizeX * 3 / 4;
    double oy = (sizeY - RACK_HEIGHT) / 2;
    double ofx = Math.sqrt(49 * 3) + .1;
    double ofy = 7 + .1;
    // Drops the old list, so the balls are rebuilt from scratch with the cue ball last.
    first = null;
    ballsPotted.removeAllElements();
    // Eight ball racks 15 balls in rows of 1 to 5 with Ball.EIGHT marked special in the middle;
    // nine ball racks a 1-2-3-2-1 diamond with Ball.YELLOW_S special in the centre.
    if (gameType == GameType.EIGHT_BALL) {
        newBall(ox, oy, Ball.PURPLE);
        newBall(ox + ofx, oy - ofy, Ball.RED_S);
        newBall(ox + ofx, oy + ofy + .02, Ball.BLUE);
        newBall(ox + ofx * 2 - .02, oy - ofy*2 -.01, Ball.GREEN_S);
        newBall(ox + ofx * 2, oy, Ball.EIGHT, false, true);
        newBall(ox + ofx * 2, oy + ofy*2, Ball.BROWN_S);
        newBall(ox + ofx * 3 + .03, oy - ofy*3-.02, Ball.ORANGE);
        newBall(ox + ofx * 3, oy - ofy, Ball.YELLOW_S);
        newBall(ox + ofx * 3, oy + ofy, Ball.RED);
        newBall(ox + ofx * 3 + .01, oy + ofy*3, Ball.BLUE_S);
        newBall(ox + ofx * 4, oy - ofy*4-.04, Ball.GREEN);
        newBall(ox + ofx * 4, oy - ofy*2, Ball.PURPLE_S);
        newBall(ox + ofx * 4, oy, Ball.BROWN);
        newBall(ox + ofx * 4 + .02, oy + ofy*2, Ball.ORANGE_S);
        newBall(ox + ofx * 4, oy + ofy*4, Ball.YELLOW);
        // The cue ball starts at a quarter of the width, x = 150, level with the apex ball.
        newBall(sizeX /4, oy, Ball.CUE, true);
    } else if (GameType.NINE_BALL == gameType) {
        newBall(ox, oy, Ball.YELLOW);
        newBall(ox + ofx, oy - ofy, Ball.BLUE);
        newBall(ox + ofx, oy + ofy + .02, Ball.GREEN);
        newBall(ox + ofx * 2 - .02, oy - ofy*2 -.01, Ball.BROWN);
        newBall(ox + ofx * 2, oy, Ball.YELLOW_S, false, true);
        newBall(ox + ofx * 2, oy + ofy*2, Ball.RED);
        newBall(ox + ofx * 3, oy - ofy, Ball.ORANGE);
        newBall(ox + ofx * 3, oy + ofy, Ball.EIGHT);
        newBall(ox + ofx * 4, oy, Ball.PURPLE);
        newBall(sizeX /4, oy, Ball.CUE, true);
    }
    if (placingCueBall) {
      placingCueBall = false;
    }
  }

  /**
   * Skips the default clear of the background, since paint covers the whole area from the buffer.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Until every image is loaded, draws a progress bar instead of the table. Each image adds (sizeX
   * - 160) / (numImages - 1) pixels, which is 440 / 16 = 27 for 17 images.
   */
  public void paint(Graphics g) {
    if (imagesLoaded < numImages) {
      buffer.setColor(Color.black);
      buffer.fillRect(0, 0, sizeX, sizeY);
      buffer.setColor(Color.blue);
      buffer.fillRect(50, sizeY / 2 - 100, sizeX - 100, sizeY - 200);
      buffer.setColor(Color.black);
      buffer.fillRect(80, sizeY / 2 - 30, sizeX - 160, 30);
      buffer.setColor(Color.red);
      buffer.fillRect(80, sizeY / 2 - 30,
                      (sizeX - 160) / (numImages - 1) * imagesLoaded,
                      30);
      buffer.setColor(Color.white);
      buffer.drawRect(80, sizeY / 2 - 30, sizeX - 160, 30);
      buffer.setColor(Color.black);
      // The text is drawn black and then white one pixel lower, giving it a shadow.
      buffer.drawString("Loading Images..." +
                        "(" + (int)((double)imagesLoaded / numImages * 100) +
                        "%)",
                        90, sizeY / 2 - 15);
      buffer.setColor(Color.white);
      buffer.drawString("Loading Images..." +
                        "(" + (int)((double)imagesLoaded / numImages * 100) +
                        "%)",
                        90, sizeY / 2 - 14);
      g.drawImage(bufferImage, 0, 0, this);
      return;
    }
    
    buffer.drawImage(tableImage, 0, 0, this);
    
    for (Ball b = first; b != null; b = b.next) b.draw(this, buffer);
    
    // The aim line runs from the selected ball to the shoot point that mouseDragged clamps.
    if (selected != null) {
      buffer.setColor(Color.black);
      buffer.drawLine((int)selected.x,
                      (int)selected.y,
                      shoot.x, shoot.y);
    }
    if (placingBallImage != null) {
      buffer.drawImage(placingBallImage, placingX, placingY, this);
    }
    drawRack();
    g.drawImage(bufferImage, 0, 0, this);
  }
  
  private Image placingBallImage = null;
  private int placingX, placingY;
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  /**
   * If several balls touch the point, the last one in the list wins. It is selected only if it is
   * the list tail, the cue ball, so a press on an object ball or on empty cloth selects nothing.
   */
  public void mousePressed(MouseEvent e) {
    if (placingCueBall) return;
    int x = e.getX();
    int y = e.getY();
    Ball bb = null;
    
    for (Ball b = first; b != null; b = b.next) {
      if ((!b.isMoving() || hitMoving) && b.touches(x, y)) {
        bb = b;
      }
    }
    if (bb == lastBall()) {
      selected = bb;
      shoot.x = x;
      shoot.y = y;
    }
  }
    
  /**
   * In placement mode the release is accepted only for 32 < x < sizeX/4 - 8 and 32 < y < 367,
   * which is x 33..141 at width 600; elsewhere the mode stays on.
   */
  public synchronized void mouseReleased(MouseEvent e) {
    if (placingCueBall) {
      int x = e.getX();
      int y = e.getY();
      if (32 < x && x < sizeX / 4 - 7 - 1 &&
          32 < y && y < TABLE_HEIGHT + TABLE_BORDER - 7 - 1) {
        placingCueBall = false;
        placingBallImage = null;
        newBall(x, y, Ball.CUE, true);
      }
      return;
    }
    if (selected != null) {
      // Hands the clamped aim point to the ball, which works out the shot from it.
      selected.shoot(shoot);
    }
    selected = null;
  }
  public void mouseMoved(MouseEvent e) {
    if (placingCueBall) {
      // Offset by 7 so the ghost image sits 7 pixels up and left of the pointer.
      placingX = e.getX() - 7;
      placingY = e.getY() - 7;
    }
    e.consume();
  }
  /**
   * Caps the aim at 150 px from the ball: with the ball at (100,100) and a drag to (400,500), v =
   * (-300,-400) with length 500, so k ≈ 3.33, v becomes (-90,-120) and shoot becomes (190,220).
   */
  public void mouseDragged(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    
    if (placingCueBall) {
      placingX = e.getX() - 7;
      placingY = e.getY() - 7;
      e.consume();
      return;
    }
    if (selected != null) {
      Vector2D v = new Vector2D();
      v.setVec(selected.x - x, selected.y - y);
      if (150 >= v.magnitude()) {
        shoot.x = x;
        shoot.y = y;
      } else {
        double k = v.magnitude() / 150;
        v.dx /= k;
        v.dy /= k;
        shoot.x = (int)(selected.x - v.dx);
        shoot.y = (int)(selected.y - v.dy);
      }
    }
    e.consume();
  }

  /**
   * Fills the strip below the table (y 400, height 20) and draws the potted balls left to right in
   * potting order, each Ball.SIZE apart starting at x = 7.
   */
  private void drawRack() {
    int c = 0;
    buffer.setColor(Color.black);
    buffer.fillRect(0, RACK_TOP, sizeX, RACK_HEIGHT);
    Enumeration e = ballsPotted.elements(); 
    while (e.hasMoreElements()) {
      Integer i = (Integer)e.nextElement();
      int rx = c * Ball.SIZE + 4 + 3;
      buffer.drawImage(ballImages[i.intValue()], rx, ry, this);
      c++;
    }
  }

  /**
   * Clears any aim and shows the ghost cue ball at the middle of the left quarter, (150, 200) at
   * the default size.
   */
  private void newCueBall() {
    selected = null;
    placingCueBall = true;
    placingX = sizeX / 4;
    placingY = (sizeY - RACK_HEIGHT) / 2;
    placingBallImage = ballImages[Ball.CUE];
  }

  /**
   * Loads from the images folder beside this class and registers the image with a fresh tracker
   * ID, which run then waits on.
   */
  private Image loadImage(String path) {
      Image ret = new ImageIcon(getClass().getResource(
       "images/" + path)).getImage();
      tracker.addImage(ret, numImages++);
      return ret;
  }

  /**
   * Registers 17 images, 16 balls and the table, each with its own tracker ID.
   */
  private void loadBallImages() {

    tracker = new MediaTracker(this);

    ballImages[Ball.RED] = loadImage("ball-solid-red.gif");
    ballImages[Ball.GREEN] = loadImage("ball-solid-green.gif");    
    ballImages[Ball.ORANGE] = loadImage("ball-solid-orange.gif");
    ballImages[Ball.YELLOW] = loadImage("ball-solid-yellow.gif");
    ballImages[Ball.PURPLE] = loadImage("ball-solid-purple.gif");
    ballImages[Ball.BROWN] = loadImage("ball-solid-brown.gif");
    ballImages[Ball.BLUE] = loadImage("ball-solid-blue.gif");
    ballImages[Ball.EIGHT] = loadImage("ball-eight.gif");
    ballImages[Ball.RED_S] = loadImage("ball-striped-red.gif");
    ballImages[Ball.GREEN_S] = loadImage("ball-striped-green.gif");
    ballImages[Ball.ORANGE_S] = loadImage("ball-striped-orange.gif");
    ballImages[Ball.YELLOW_S] = loadImage("ball-striped-yellow.gif");
    ballImages[Ball.PURPLE_S] = loadImage("ball-striped-purple.gif");
    ballImages[Ball.BROWN_S] = loadImage("ball-striped-brown.gif");
    ballImages[Ball.BLUE_S] = loadImage("ball-striped-blue.gif");
    ballImages[Ball.CUE] = loadImage("ball-cue.gif");
    tableImage = loadImage("table2.jpg");
    
  }

  /**
   * Does not interrupt; run ends after its current sleep and update.
   */
  public void stop() {
    kicker = null;
  }
  
  /**
   * Each start makes a new thread, which takes over from any earlier one.
   */
  public void start() { kicker = new Thread(this); kicker.start(); }

  /**
   * Waits for each tracker ID in turn; an interruption is ignored and that image is still counted.
   * The loop then sleeps 50 ms between updates, so it steps at most about 20 times a second.
   */
  public void run() {
    // Wait for images:
    for (int i = 0; i < numImages; i++) {
      try {
        tracker.waitForID(i);
      } catch (InterruptedException e) {
      }
      imagesLoaded++;
      repaint();
    }
    Thread me = Thread.currentThread();
    while (kicker == me) {
      try { Thread.sleep(50); }
      catch (InterruptedException e) { }
      updateBalls();
      repaint();
    }
  }

  void newBall(double x, double y, int number) {
      newBall(x, y, number, false, false);
  }

  void newBall(double x, double y, int number, boolean isCue) {
      newBall(x, y, number, isCue, false);
  }

  /**
   * Takes the image from ballImages[number], so loadBallImages must already have run; every ball
   * uses diameter Ball.SIZE.
   */
  void newBall(double x, double y, int number, boolean isCue, boolean isSpecial) {
      addBall(new Ball(x, y, Ball.SIZE,
                       number, ballImages[number], isCue, isSpecial));
  }
  
}
