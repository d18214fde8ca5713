/*
 * Drives one live instance of the sketch against a local feed and checks what it draws. Each test
 * writes a new observation for every station through serve. The place name in that observation
 * carries a fresh counter, and the test then polls lastFrame until a frame shows that name, so it
 * asserts on a frame built from the data it just wrote. The sketch, observations file and counter
 * are static and shared by every test. start must run first: it writes the file, starts the
 * server, points the HTTP proxy at it and launches the sketch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import processing.core.PApplet;
import processing.core.PImage;

// Runs the sketch as its main does (under Xvfb), fetching through the proxy settings from
// stubs/FeedServer.java, which serves the observations each test writes; reads what a frame drew.
public class DekalbWeatherTest {

  // The sketch, logging what each frame draws: texts, images by file name, rect heights, tints.
  static class Logged extends DekalbWeatherV3_8_2 {
    /**
     * Weak keys map each loaded image to its file name so the image overrides can log it; an image
     * not loaded through loadImage logs as null.
     */
    Map<PImage, String> names = new WeakHashMap<>();
    List<String> drawing = new ArrayList<>();
    volatile List<String> lastFrame = drawing;
    /**
     * Set by the test thread and read by createReader on the sketch's thread, hence volatile.
     */
    volatile boolean endsAtTheZone; // the feed's text ends with the time zone, no words after it

    public BufferedReader createReader(String filename) {
      String feed = join(loadStrings(filename), "\n");
      // Joins the loaded lines with newlines. When endsAtTheZone is set, it turns the stub's " <br
      // />]]>" ending into "]]>", so the description stops right after the time zone.
      return new BufferedReader(new StringReader(endsAtTheZone ? feed.replace(" <br />]]>", "]]>") : feed));
    }

    public void draw() {
      // A fresh list per frame, rather than clearing, leaves the list held in lastFrame untouched
      // while this frame draws.
      drawing = new ArrayList<>();
      super.draw();
      // Published only after super.draw returns, so the polling test thread never reads a
      // half-built frame.
      lastFrame = drawing;
    }

    public PImage loadImage(String filename) {
      PImage img = super.loadImage(filename);
      names.put(img, filename);
      return img;
    }

    public void image(PImage img, float a, float b) {
      drawing.add("image " + names.get(img));
      super.image(img, a, b);
    }

    public void image(PImage img, float a, float b, float c, float d) {
      drawing.add("image " + names.get(img));
      super.image(img, a, b, c, d);
    }

    public void text(String str, float x, float y) {
      drawing.add("text " + str);
      super.text(str, x, y);
    }

    public void rect(float a, float b, float c, float d) {
      // Logs only the height, the fourth argument, e.g. "rect 22.0", which the temperature test
      // expects at 45 F.
      drawing.add("rect " + d);
      super.rect(a, b, c, d);
    }

    public void tint(float gray) {
      drawing.add("tint " + gray);
      super.tint(gray);
    }
  }

  static Logged sketch = new Logged();
  static Path observations;
  /**
   * Counter behind each served place, so every serve produces a name no earlier frame showed.
   */
  static int edits;
  static final String TIME = "Dec 16 2026, 1:53 pm CST";

  @BeforeClass
  public static void start() throws Exception {
    observations = Files.createTempFile("observations", ".txt");
    // Written before the server starts, so the sketch's first fetch already finds an observation
    // for every station.
    serve("Fair", "50", "Calm", TIME);
    int port;
    // Binding port 0 lets the system pick a free port, which is released again so FeedServer can
    // bind it.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    FeedServer.main(new String[] {"" + port, observations.toString()});
    // Set before the sketch starts, so its first HTTP request already goes to the stub, which
    // answers proxied GETs for the feed path.
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", "" + port);
    // Runs the existing Logged instance, so the static sketch field is the one whose frames get
    // logged.
    PApplet.runSketch(new String[] {"--present", "--bgcolor=#666666", "--stop-color=#cccccc", "DekalbWeatherV3_8_2"}, sketch);
  }

  // Writes one observation for every station, at a new place "Place <edit> <station>"; returns "Place <edit> ".
  static String serve(String condition, String temperature, String wind, String time) throws Exception {
    String place = "Place " + ++edits + " ", lines = "";
    for (String station : PApplet.split(sketch.stations, ' ')) {
      // Seven pipe-separated fields, in the order the stub's rss reads them: station, condition,
      // temperature, place, wind, pressure, time.
      lines += station + "|" + condition + "|" + temperature + "|" + place + station + "|" + wind + "|1012|" + time + "\n";
    }
    // Written beside the file and moved over it atomically, so the stub, which rereads the file at
    // each request, never sees half a file.
    Path next = Files.write(Paths.get(observations + ".next"), lines.getBytes());
    Files.move(next, observations, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    return place;
  }

  // The first frame with a text that starts so.
  static List<String> frameShowing(String text) throws InterruptedException {
    // Polls every 20 ms for up to 20 seconds, reading lastFrame once per pass so each check scans
    // one finished frame.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      List<String> frame = sketch.lastFrame;
      for (String drawn : frame) {
        if (drawn.startsWith("text " + text)) return frame;
      }
    }
    throw new AssertionError("no frame showed " + text);
  }

  static List<String> show(String condition, String temperature, String wind, String time) throws Exception {
    return frameShowing(serve(condition, temperature, wind, time));
  }

  @Test
  public void showsTheFirstStationsObservation() throws Exception {
    String place = serve("Fair", "61", "Northwest at 10.4 MPH (9 KT)", "Dec 16 2026, 3:53 pm CST");
    List<String> frame = frameShowing(place);
    assertTrue(frame.toString(), frame.contains("text " + place + "KDKB"));
    assertTrue(frame.toString(), frame.contains("text 61f"));
    assertTrue(frame.toString(), frame.contains("text 10.4MPH"));
    assertTrue(frame.toString(), frame.contains("text Last updated 3:53"));
  }

  // A quick tap, as a user's: press and release both arrive before the next frame.
  static void tap(char key) {
    int code = KeyEvent.getExtendedKeyCodeForChar(key);
    sketch.dispatchEvent(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, key));
    sketch.dispatchEvent(new KeyEvent(sketch, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, key));
  }

  @Test
  public void keysStepOneStationAndWrap() throws Exception {
    // Starts at the first station. The taps then step forward to KDPA, back to KDKB, back again
    // wrapping to KRDU, and forward wrapping to KDKB, leaving the station where
    // showsTheFirstStationsObservation expects it.
    String place = serve("Fair", "50", "Calm", TIME);
    frameShowing(place + "KDKB");
    tap('s');
    frameShowing(place + "KDPA");
    tap('a');
    frameShowing(place + "KDKB");
    tap('a');
    frameShowing(place + "KRDU");
    tap('s');
    frameShowing(place + "KDKB");
  }

  @Test
  public void conditionShowsItsScene() throws Exception {
    assertTrue(show("Fog/Mist", "40", "Calm", TIME).contains("image Overcast.png"));
    assertTrue(show("Fair", "40", "Calm", TIME).contains("image Cloud_nice.png"));
    assertTrue(show("Partly Cloudy", "40", "Calm", TIME).contains("image partly_cloudy.png"));
    assertTrue(show("Mostly Cloudy", "40", "Calm", TIME).contains("image mostlycloudy.png"));
    List<String> snowing = show("Light Snow", "30", "Calm", TIME);
    assertTrue(snowing.toString(), snowing.contains("image Overcast.png") && snowing.contains("image snow.png"));
    List<String> raining = show("Light Rain", "40", "Calm", TIME);
    assertTrue(raining.toString(), raining.contains("image Overcast.png") && raining.contains("image rain.png"));
  }

  @Test
  public void temperatureReadsTheWholeWord() throws Exception {
    // Expected heights are the reading halved and truncated toward zero: 5 gives 2, 45 gives 22,
    // -15 gives -7, so signed and three-digit readings must parse whole.
    String[][] readings = {{"5", "2.0"}, {"45", "22.0"}, {"105", "52.0"}, {"-15", "-7.0"}}; // reading, bar height
    for (String[] reading : readings) {
      List<String> frame = show("Fair", reading[0], "Calm", TIME);
      assertTrue(frame.toString(), frame.contains("text " + reading[0] + "f") && frame.contains("rect " + reading[1]));
    }
  }

  @Test
  public void windShowsItsArrowAndSpeed() throws Exception {
    List<String> frame = show("Fair", "40", "Northwest at 10.4 MPH (9 KT)", TIME);
    assertTrue(frame.toString(), frame.contains("image NorthWestwind.png") && frame.contains("text 10.4MPH"));
    // With "from the" before the direction, the expected arrow points the opposite way, and a
    // whole speed of 10 shows as 10.0.
    frame = show("Fair", "40", "from the Northwest at 10 MPH (9 KT)", TIME);
    assertTrue(frame.toString(), frame.contains("image SouthEastwind.png") && frame.contains("text 10.0MPH"));
    // "MPH" and "at", the sixth and fourth words, are passed over for the fifth.
    frame = show("Fair", "40", "North Northwest at 12 MPH (10 KT)", TIME);
    assertTrue(frame.toString(), frame.contains("image Northwind.png") && frame.contains("text 12.0MPH"));
    frame = show("Fair", "40", "Calm", TIME);
    assertTrue(frame.toString(), frame.contains("text Calm winds"));
    // Checks the whole logged frame, so no drawn text or image name may mention MPH when the wind
    // is calm.
    assertFalse(frame.toString(), frame.toString().contains("MPH"));
  }

  @Test
  public void observationTimeTintsByTimeOfDay() throws Exception {
    String[][] times = {{"9:15 am", "79.2"}, {"3:53 pm", "78.7"}, {"12:30 pm", "98.2"}, {"12:30 am", "25.8"}};
    for (String[] time : times) {
      List<String> frame = show("Fair", "40", "Calm", "Dec 16 2026, " + time[0] + " CST");
      // Only the clock part before the space is expected after "Last updated", e.g. 9:15 for 9:15
      // am.
      assertTrue(frame.toString(), frame.contains("text Last updated " + time[0].split(" ")[0]));
      // Takes the first tint drawn in the frame and compares it within 0.1.
      String tint = frame.stream().filter(drawn -> drawn.startsWith("tint ")).findFirst().get();
      assertEquals(time[0], Float.parseFloat(time[1]), Float.parseFloat(tint.substring(5)), 0.1);
    }
    // Now the feed text ends right at CST; at 12:30 am the tint must still start with 25.7, near
    // the 25.8 expected above.
    sketch.endsAtTheZone = true;
    try {
      List<String> frame = show("Fair", "40", "Calm", "Dec 16 2026, 12:30 am CST");
      assertTrue(frame.toString(), frame.contains("text Last updated 12:30"));
      assertTrue(frame.toString(), frame.stream().anyMatch(drawn -> drawn.startsWith("tint 25.7")));
    } finally {
      // Reset in finally because the sketch is shared; otherwise a failed assertion would leave
      // later tests reading the trimmed feed.
      sketch.endsAtTheZone = false;
    }
  }
}
