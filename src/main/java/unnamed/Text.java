/*
 * The string table and its drawing. The strings come from /strings.txt (UTF-8, one "id=text" a
 * line) and are drawn with a MIDP Font in the colour of the current style, anchored at the top
 * and by align.
 */
package unnamed;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Text {
    // Colour per style: 0 dark for the white splash screens, the others light
    private static final int[] colours = {0x000000, 0xFFFFFF, 0xFFFFFF, 0xFFE080, 0xFFFFFF, 0xFFE080, 0xFFE080};
    private static String[] strings;
    private final Font font;
    public int style;
    /**
     * Horizontal anchor: Graphics.LEFT (4) or Graphics.HCENTER (1).
     */
    public int align = Graphics.LEFT;
    public int lineHeight;
    public int maxWidth;

    public Text(Font font) {
        this.font = font;
        lineHeight = font.getHeight();
        if (strings == null) {
            strings = readStrings("/strings.txt");
        }
    }

    private static String[] readStrings(String path) {
        String[] table = new String[256];
        StringBuffer line = new StringBuffer();
        try {
            Reader in = new InputStreamReader(Text.class.getResourceAsStream(path), "UTF-8");
            for (int c = in.read(); ; c = in.read()) {
                if (c == '\n' || c == -1) {
                    String s = line.toString();
                    int eq = s.indexOf('=');
                    if (eq > 0) {
                        table[Integer.parseInt(s.substring(0, eq).trim())] = s.substring(eq + 1);
                    }
                    line.setLength(0);
                    if (c == -1) {
                        break;
                    }
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    public String getString(int id) {
        return id >= 0 && id < strings.length && strings[id] != null ? strings[id] : "";
    }

    public int stringWidth(int id) {
        return font.stringWidth(getString(id));
    }

    public int textWidth(String s) {
        return font.stringWidth(s);
    }

    public int bufferWidth(StringBuffer sb) {
        return font.stringWidth(sb.toString());
    }

    public void drawStringId(Graphics g, int x, int y, int id) {
        draw(g, getString(id), x, y);
    }

    public void drawBuffer(Graphics g, int x, int y, StringBuffer sb) {
        draw(g, sb.toString(), x, y);
    }

    /**
     * Draws string id broken into lines no wider than width, lineGap pixels apart beyond the
     * line height.
     */
    public void drawWrapped(Graphics g, int x, int y, int width, int id, int lineGap) {
        Vector lines = wrap(getString(id), width);
        for (int i = 0; i < lines.size(); i++) {
            draw(g, (String) lines.elementAt(i), x, y + i * (lineHeight + lineGap));
        }
    }

    public void configure(int style, int layout) {
        this.style = style;
        this.align = layout;
    }

    void draw(Graphics g, String s, int x, int y) {
        g.setFont(font);
        g.setColor(colours[style]);
        g.drawString(s, x, y, Graphics.TOP | align);
    }

    /**
     * Breaks s at spaces and newlines into lines no wider than width.
     */
    Vector wrap(String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        int n = s.length();
        while (start < n) {
            int end = start;
            int lastSpace = -1;
            int w = 0;
            while (end < n && s.charAt(end) != '\n') {
                w += font.charWidth(s.charAt(end));
                if (w > width) {
                    break;
                }
                if (s.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < n && s.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            } else if (end == start && s.charAt(end) != '\n') {
                end++;
            }
            lines.addElement(s.substring(start, end));
            start = end;
            if (start < n && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
                start++;
            }
        }
        return lines;
    }
}
