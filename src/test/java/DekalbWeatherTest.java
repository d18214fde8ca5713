import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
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
    Map<PImage, String> names = new WeakHashMap<>();
    List<String> drawing = new ArrayList<>();
    volatile List<String> lastFrame = drawing;

    public void draw() {
      drawing = new ArrayList<>();
      super.draw();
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
  }

  static Logged sketch = new Logged();
  static Path observations;
  static int edits;

  @BeforeClass
  public static void start() throws Exception {
    observations = Files.createTempFile("observations", ".txt");
    serve("Fair", "50", "Calm", "Dec 16 2026, 1:53 pm CST");
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    FeedServer.main(new String[] {"" + port, observations.toString()});
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", "" + port);
    PApplet.runSketch(new String[] {"--present", "--bgcolor=#666666", "--stop-color=#cccccc", "DekalbWeatherV3_8_2"}, sketch);
  }

  // Writes one observation for every station, at a new place "Place <edit> <station>"; returns "Place <edit> ".
  static String serve(String condition, String temperature, String wind, String time) throws Exception {
    String place = "Place " + ++edits + " ", lines = "";
    for (String station : PApplet.split(sketch.stations, ' ')) {
      lines += station + "|" + condition + "|" + temperature + "|" + place + station + "|" + wind + "|1012|" + time + "\n";
    }
    Path next = Files.write(Paths.get(observations + ".next"), lines.getBytes());
    Files.move(next, observations, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    return place;
  }

  // The first frame with a text that starts so.
  static List<String> frameShowing(String text) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      List<String> frame = sketch.lastFrame;
      for (String drawn : frame) {
        if (drawn.startsWith("text " + text)) return frame;
      }
    }
    throw new AssertionError("no frame showed " + text);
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
    String place = serve("Fair", "50", "Calm", "Dec 16 2026, 1:53 pm CST");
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
}
