import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws the menu and table texts
final class TextRenderer {

   static Font font;          // Font of the menus and tables
   static Font defaultFont;   // The phone's default font

   // Set up the fonts
   static final void init() {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      defaultFont = Font.getDefaultFont();
   }

   // Draw the text in the colour and font, horizontally centred on x with its top at y
   static final void drawText(Graphics g, String text, int x, int y, int anchor, int rgb, Font f) {
      g.setColor(rgb);
      g.setFont(f);
      // The anchor argument is not used; the text is always placed with its top centre at x, y.
      g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
   }

}
