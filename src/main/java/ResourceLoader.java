import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources by numeric id. The file for an id is named by the id's low half
 * (196610 is 3 << 16 | 2, so its file is /res/2.png): images are .png, sounds and the level file
 * .bin. Texts are the lines "id=text" of /res/texts.txt; a written backslash-n in a text breaks the
 * line, and {0} to {3} in a text are replaced by formatText's args.
 */
public final class ResourceLoader {
  private static InputStream openedStream = null;

  private static String fileName(int id, String extension) {
    return "/res/" + (id & 0xFFFF) + extension;
  }

  /** Returns null when the image is not there. */
  public static Image loadImage(int id) {
    try {
      return Image.createImage(fileName(id, ".png"));
    } catch (IOException e) {
      return null;
    }
  }

  public static byte[] loadBytes(int id) {
    InputStream in = ResourceLoader.class.getResourceAsStream(fileName(id, ".bin"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      for (int b = in.read(); b != -1; b = in.read()) out.write(b);
      in.close();
    } catch (IOException e) {
      return null;
    }
    return out.toByteArray();
  }

  /** The stream stays held until release. */
  public static InputStream openStream(int id) {
    // Only one stream is held. A later openStream replaces it, and release closes whichever came
    // last.
    openedStream = ResourceLoader.class.getResourceAsStream(fileName(id, ".bin"));
    return openedStream;
  }

  public static void release() {
    try {
      openedStream.close();
    } catch (IOException e) {
    }
    openedStream = null;
  }

  public static String loadText(int id) {
    // The = keeps id 4 from matching the line of 47.
    String key = id + "=";
    StringBuffer line = new StringBuffer();
    try {
      InputStreamReader in =
          new InputStreamReader(ResourceLoader.class.getResourceAsStream("/res/texts.txt"), "UTF-8");
      // Each call reads the file from its start up to the first matching line.
      for (int c = in.read(); c != -1; c = in.read()) {
        // Only \n ends a line, so a \r before it stays at the end of the text.
        if (c != '\n') {
          line.append((char) c);
        } else if (line.toString().startsWith(key)) {
          break;
        } else {
          line.setLength(0);
        }
      }
      in.close();
    } catch (IOException e) {
      return "";
    }
    String text = line.toString();
    // A last line without \n is checked here. An id that is not found gives "".
    return text.startsWith(key) ? text.substring(key.length()) : "";
  }

  public static String formatText(int id, String[] args) {
    String text = loadText(id);
    for (int i = 0; i < args.length; i++) {
      // Only the first of each placeholder is replaced: "Score {0}" with {"120"} gives "Score
      // 120".
      String holder = "{" + i + "}";
      int at = text.indexOf(holder);
      if (at != -1) {
        text = text.substring(0, at) + args[i] + text.substring(at + holder.length());
      }
    }
    return text;
  }
}
